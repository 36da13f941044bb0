// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    private boolean sound;

    private KsAdVideoPlayConfig() { }

    public static class Builder {
        private final KsAdVideoPlayConfig c = new KsAdVideoPlayConfig();
        public Builder videoSoundEnable(boolean v) { c.sound = v; return this; }
        public KsAdVideoPlayConfig build() { return c; }
    }
}
