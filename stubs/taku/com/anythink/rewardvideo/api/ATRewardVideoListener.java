// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.rewardvideo.api;

public interface ATRewardVideoListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdFailed(String error);
    void onRewardedVideoAdPlayStart();
    void onReward();
    void onRewardedVideoAdClosed();
}
