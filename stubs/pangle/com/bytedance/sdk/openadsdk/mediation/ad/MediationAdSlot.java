// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

public class MediationAdSlot {
    MediationNativeToBannerListener nativeToBanner;
    boolean muted;
    float volume;
    String rewardName;
    int rewardAmount;
    final Map<String, Object> extra = new HashMap<>();

    public MediationNativeToBannerListener getMediationNativeToBannerListener() { return nativeToBanner; }

    public static class Builder {
        private final MediationAdSlot s = new MediationAdSlot();
        public Builder setMediationNativeToBannerListener(MediationNativeToBannerListener l) { s.nativeToBanner = l; return this; }
        public Builder setMuted(boolean v) { s.muted = v; return this; }
        public Builder setVolume(float v) { s.volume = v; return this; }
        public Builder setRewardName(String v) { s.rewardName = v; return this; }
        public Builder setRewardAmount(int v) { s.rewardAmount = v; return this; }
        public Builder setExtraObject(String k, Object v) { s.extra.put(k, v); return this; }
        public MediationAdSlot build() { return s; }
    }
}
