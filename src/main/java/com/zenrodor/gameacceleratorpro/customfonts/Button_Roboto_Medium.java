package com.zenrodor.gameacceleratorpro.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that shows its text in the Roboto-Medium asset font.
 */
public class Button_Roboto_Medium extends AppCompatButton {

    /**
     * Every constructor ends in init, so the font is set whether the button is built in code or
     * inflated from XML.
     */
    public Button_Roboto_Medium(Context context) {
        super(context);
        init();
    }

    public Button_Roboto_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Button_Roboto_Medium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // createFromAsset throws if the asset is missing.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
    }
}
