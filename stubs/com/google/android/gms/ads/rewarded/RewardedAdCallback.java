/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: an ad service is not
 * rebuilt here, so this one never has an ad to show. See README.md.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
