// Stand-in for the Baidu Union SDK (com.baidu.mobads.sdk.api): only what Baidu reaches by reflection.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onADLoaded();
    void onAdFailed(String reason);
    void onAdPresent();
    void onAdDismissed();
}
