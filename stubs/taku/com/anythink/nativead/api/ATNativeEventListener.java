// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.nativead.api;

public interface ATNativeEventListener {
    void onAdImpressed();
}
