package com.zenrodor.gameacceleratorpro.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.customfonts.CustomTabLayout;
import com.zenrodor.gameacceleratorpro.ui.device.DeviceFragment;
import com.zenrodor.gameacceleratorpro.ui.home.HomeFragment;

/**
 * Main screen: the Home and Device tabs, each showing its fragment in the one container.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CustomTabLayout tabs = findViewById(R.id.tabs);
        // The listener goes on first: adding the first tab selects it, which shows Home.
        tabs.addOnTabSelectedListener(this);
        tabs.addTab(tabs.newTab().setText("Home"));
        tabs.addTab(tabs.newTab().setText("Device"));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 is Home and any other position is Device. Every selection builds a new
        // fragment and replaces whatever the container holds.
        Fragment fragment = tab.getPosition() == 0 ? new HomeFragment() : new DeviceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Nothing to undo here: the next selection replaces the fragment.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting keeps the fragment already shown.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
