/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: an ad service is not
 * rebuilt here, so this one never has an ad to show. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    /** The code that a load gets when the service has no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** Never serves an ad: every load ends in the listener's onAdFailedToLoad. */
    public void loadAd(AdRequest request) {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public static class Builder {
        private AdListener listener = new AdListener();

        public Builder(Context context, String adUnitId) {
        }

        /**
         * Drops the listener; the SDK keeps it to deliver loaded ads.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
