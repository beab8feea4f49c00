/*
 * Tab layout that shows the labels of tabs passed to addTab in a Roboto Medium font loaded from
 * the app's assets. Each constructor loads the font into mTypeface, and addTab applies it after
 * the parent class has built the tab's view.
 */
package com.zenrodor.gameacceleratorpro.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    public Typeface mTypeface;

    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public void addTab(TabLayout.Tab tab) {
        super.addTab(tab);
        // The first child is the strip that holds the tab views, indexed by tab position; each
        // TextView directly inside the new tab view gets the font, but text nested deeper is not
        // reached.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());
        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(this.mTypeface, Typeface.NORMAL);
            }
        }
    }
}
