// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationViewBinder {
    int layoutId, titleId, descId, sourceId, iconId, mainImageId, ctaId, logoId;

    public static class Builder {
        private final MediationViewBinder b = new MediationViewBinder();
        public Builder(int layoutId) { b.layoutId = layoutId; }
        public Builder titleId(int v) { b.titleId = v; return this; }
        public Builder descriptionTextId(int v) { b.descId = v; return this; }
        public Builder sourceId(int v) { b.sourceId = v; return this; }
        public Builder iconImageId(int v) { b.iconId = v; return this; }
        public Builder mainImageId(int v) { b.mainImageId = v; return this; }
        public Builder callToActionId(int v) { b.ctaId = v; return this; }
        public Builder logoLayoutId(int v) { b.logoId = v; return this; }
        public MediationViewBinder build() { return b; }
    }
}
