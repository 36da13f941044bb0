// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.interstitial.api;

// 名字按 Taku 的片段匹配选的：…Loaded / …Fail / …Close / …Show
public interface ATInterstitialListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoadFail(String error);
    void onInterstitialAdShow();
    void onInterstitialAdClose();
}
