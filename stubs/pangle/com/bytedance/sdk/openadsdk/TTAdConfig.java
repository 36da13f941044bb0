// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    /**
     * Only appId is read, by TTAdSdk.start; the rest are ignored.
     */
    String appId, appName;
    boolean useMediation, debug;

    public static class Builder {
        private final TTAdConfig c = new TTAdConfig();
        public Builder appId(String v) { c.appId = v; return this; }
        public Builder appName(String v) { c.appName = v; return this; }
        public Builder useMediation(boolean v) { c.useMediation = v; return this; }
        public Builder debug(boolean v) { c.debug = v; return this; }
        public TTAdConfig build() { return c; }
    }
}
