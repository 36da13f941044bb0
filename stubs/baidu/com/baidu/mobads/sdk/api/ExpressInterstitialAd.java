// Stand-in for the Baidu Union SDK (com.baidu.mobads.sdk.api): only what Baidu reaches by reflection.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ExpressInterstitialAd {
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String pos;
    private ExpressInterstitialListener l;
    private boolean ready;

    public ExpressInterstitialAd(Context ctx, String pos) { this.pos = pos; }

    public void setLoadListener(ExpressInterstitialListener l) { this.l = l; }

    public void load() {
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onAdFailed("1001 广告位 id 为空"); return; }
            ready = true;
            l.onADLoaded();
        });
    }

    // 展示、关闭
    public void show(Activity act) {
        // Nothing is shown and the Activity is ignored, unlike the SDK, which puts the ad on
        // screen; only the callbacks are posted.
        if (!ready) return;
        ready = false;
        h.post(() -> l.onADExposed());
        h.post(() -> l.onAdClose());
    }

    public void destroy() { ready = false; }
}
