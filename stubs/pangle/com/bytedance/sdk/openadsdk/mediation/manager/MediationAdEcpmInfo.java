// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String sdkName, ecpm;
    MediationAdEcpmInfo(String sdkName, String ecpm) { this.sdkName = sdkName; this.ecpm = ecpm; }
    public String getSdkName() { return sdkName; }
    public String getEcpm() { return ecpm; }
}
