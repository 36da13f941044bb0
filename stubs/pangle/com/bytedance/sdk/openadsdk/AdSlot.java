// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    /**
     * Of these fields the stubs read only codeId, the reward pair, expW/expH and mSlot; adCount
     * never changes the one-ad result.
     */
    String codeId, rewardName, userId;
    int rewardAmount, imgW, imgH, orientation, adCount;
    float expW, expH;
    boolean deepLink;
    MediationAdSlot mSlot;

    public static class Builder {
        private final AdSlot s = new AdSlot();
        public Builder setCodeId(String v) { s.codeId = v; return this; }
        public Builder setImageAcceptedSize(int w, int h) { s.imgW = w; s.imgH = h; return this; }
        public Builder setSupportDeepLink(boolean v) { s.deepLink = v; return this; }
        public Builder setRewardName(String v) { s.rewardName = v; return this; }
        public Builder setRewardAmount(int v) { s.rewardAmount = v; return this; }
        public Builder setUserID(String v) { s.userId = v; return this; }
        public Builder setOrientation(int v) { s.orientation = v; return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { s.expW = w; s.expH = h; return this; }
        public Builder setAdCount(int v) { s.adCount = v; return this; }
        public Builder setMediationAdSlot(MediationAdSlot v) { s.mSlot = v; return this; }
        public AdSlot build() { return s; }
    }
}
