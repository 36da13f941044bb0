// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import java.util.Map;

public class KsScene {
    final long posId;
    Map<String, String> rewardExtra;

    private KsScene(long posId) { this.posId = posId; }

    public static class Builder {
        private final KsScene s;
        public Builder(long posId) { s = new KsScene(posId); }
        public Builder rewardCallbackExtraData(Map<String, String> v) { s.rewardExtra = v; return this; }
        public KsScene build() { return s; }
    }
}
