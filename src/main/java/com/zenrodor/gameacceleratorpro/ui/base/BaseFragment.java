/*
 * A fragment that shows the fragment_base layout, inflated with attachToRoot false so that the
 * fragment framework, not the inflater, adds the view to the container.
 */
package com.zenrodor.gameacceleratorpro.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrodor.gameacceleratorpro.R;

public class BaseFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }
}
