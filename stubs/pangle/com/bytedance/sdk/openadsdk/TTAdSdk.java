// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public interface Callback {
        void success();
        void fail(int code, String msg);
    }

    private static TTAdConfig cfg;
    private static boolean ready;
    private static final TTAdManager MGR = new TTAdManager();

    /**
     * Always true and never validates the config; only start() checks appId.
     */
    public static boolean init(Context ctx, TTAdConfig c) { cfg = c; return true; }

    // 稍后在主线程回调：appId 非空成功，否则失败
    public static void start(final Callback cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            String id = cfg == null ? null : cfg.appId;
            if (id != null && !id.isEmpty()) { ready = true; cb.success(); }
            else cb.fail(4000, "appId is empty");
        }});
    }

    public static boolean isSdkReady() { return ready; }

    public static TTAdManager getAdManager() { return MGR; }
}
