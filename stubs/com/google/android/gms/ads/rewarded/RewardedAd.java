// Stand-in for Google Mobile Ads' RewardedAd (play-services-ads, not served here): it loads at
// once, nothing is fetched, shows as a plain full-screen placeholder, and grants its reward when
// the user closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderAd;

public final class RewardedAd {
    private FullScreenContentCallback callback;

    public interface LoadCallback {
        void onAdLoaded(RewardedAd ad);
    }

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, LoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        PlaceholderAd.show(activity, "Rewarded ad", () -> {
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
