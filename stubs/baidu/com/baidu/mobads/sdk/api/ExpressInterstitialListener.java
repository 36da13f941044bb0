// Stand-in for the Baidu Union SDK (com.baidu.mobads.sdk.api): only what Baidu reaches by reflection.
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onADLoaded();
    void onAdFailed(String reason);
    void onADExposed();
    void onAdClose();
}
