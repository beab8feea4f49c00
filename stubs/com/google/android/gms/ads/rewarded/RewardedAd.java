/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: an ad service is not
 * rebuilt here, so this one never has an ad to show. See README.md.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    /** The service has no ad, so a load never completes. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
    }

    /** Holds no ad, so nothing shows and no reward is earned. */
    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
