// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class KsAdSDK {
    private static SdkConfig config;

    // 记下配置；有 appId 才算成功
    public static boolean init(Context c, SdkConfig cfg) {
        config = cfg;
        // Returns true for any non-empty appId without real setup; start() reuses this stored
        // config.
        return cfg.appId != null && !cfg.appId.isEmpty();
    }

    // 稍后在主线程回配置里的 KsInitCallback
    public static void start() {
        final SdkConfig cfg = config;
        post(new Runnable() { @Override public void run() {
            if (cfg == null || cfg.startCallback == null) return;
            if (cfg.appId != null && !cfg.appId.isEmpty()) cfg.startCallback.onSuccess();
            else cfg.startCallback.onFail(40001, "appId 为空");
        }}, 0);
    }

    public static KsLoadManager getLoadManager() { return new KsLoadManager(); }

    // 本包共用：稍后在主线程跑
    static void post(Runnable r, long ms) { new Handler(Looper.getMainLooper()).postDelayed(r, ms); }

    // 本包共用：朴素 View，写着网络、形式、代码位
    static View view(Context c, String form, long pos) {
        TextView t = new TextView(c);
        t.setText("快手 " + form + " " + pos);
        t.setGravity(Gravity.CENTER);
        t.setMinimumHeight((int) (50 * c.getResources().getDisplayMetrics().density));
        return t;
    }
}
