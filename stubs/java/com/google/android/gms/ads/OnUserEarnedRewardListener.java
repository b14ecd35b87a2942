// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Hears the user earning the reward of a rewarded ad.
 */
public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
