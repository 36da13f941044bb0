// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.splashad.api;

// 名字按 Taku 的片段匹配选的：…Loaded / …Error / …Dismiss / …Show
public interface ATSplashAdListener {
    void onAdLoaded();
    void onNoAdError(String error);
    void onAdShow();
    void onAdDismiss();
}
