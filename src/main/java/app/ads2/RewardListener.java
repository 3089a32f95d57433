/*
 * Forwards the ads SDK's user-earned-reward callback to the rewarded-ad manager, together with the
 * activity captured at construction; the reward item itself is ignored.
 */
package app.ads2;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

  public final class RewardListener
    implements OnUserEarnedRewardListener
  {
    public final RewardedAdImpl adManager;
    public final Activity activity;

    public RewardListener(RewardedAdImpl adManager, Activity activity) {
      this.adManager = adManager;
      this.activity = activity;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
      adManager.onUserEarnedReward(activity);
    }
  }
