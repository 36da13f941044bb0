// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.banner.api;

public interface ATBannerListener {
    void onBannerLoaded();
    void onBannerFailed(String error);
}
