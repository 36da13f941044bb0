// Stand-in for the Baidu Union SDK (com.baidu.mobads.sdk.api): only what Baidu reaches by reflection.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    public static class Builder {
        public Builder setAppsid(String appsid) { return this; }
        public Builder setAppName(String name) { return this; }
        public BDAdConfig build(Context ctx) { return new BDAdConfig(); }
    }

    BDAdConfig() { }

    // 桩里没有要初始化的东西
    public void preInit() { }
    public void init() { }
}
