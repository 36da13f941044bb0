// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    private String userId;
    private String customData;

    private ServerSideVerificationOptions() { }

    public static class Builder {
        private final ServerSideVerificationOptions o = new ServerSideVerificationOptions();
        public Builder setUserId(String v) { o.userId = v; return this; }
        public Builder setCustomData(String v) { o.customData = v; return this; }
        /**
         * Values are stored only; no verification request is made.
         */
        public ServerSideVerificationOptions build() { return o; }
    }
}
