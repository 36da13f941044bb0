// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    // 价格是替身的设置：系统属性 pangle.ecpm，调用时读取，没设就是 "0"
    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo("pangle", System.getProperty("pangle.ecpm", "0"));
    }
}
