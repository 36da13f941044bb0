// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private boolean sound;

    private KsVideoPlayConfig() { }

    public static class Builder {
        private final KsVideoPlayConfig c = new KsVideoPlayConfig();
        public Builder videoSoundEnable(boolean v) { c.sound = v; return this; }
        public KsVideoPlayConfig build() { return c; }
    }
}
