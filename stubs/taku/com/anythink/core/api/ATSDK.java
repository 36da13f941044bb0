// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    // 桩里没有要初始化的东西
    public static void init(Context ctx, String appId, String appKey) { }
}
