/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: an ad service is not
 * rebuilt here, so this one never has an ad to show. See README.md.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
