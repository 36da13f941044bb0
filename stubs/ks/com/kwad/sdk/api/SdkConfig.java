// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

public class SdkConfig {
    String appId;
    /**
     * appName and debug are stored yet never read here.
     */
    String appName;
    boolean debug;
    KsInitCallback startCallback;

    private SdkConfig() { }

    public static class Builder {
        private final SdkConfig c = new SdkConfig();
        public Builder appId(String v) { c.appId = v; return this; }
        public Builder appName(String v) { c.appName = v; return this; }
        public Builder debug(boolean v) { c.debug = v; return this; }
        public Builder setStartCallback(KsInitCallback v) { c.startCallback = v; return this; }
        public SdkConfig build() { return c; }
    }
}
