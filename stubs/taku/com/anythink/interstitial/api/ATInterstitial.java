// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ATInterstitial {
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String pos;
    private ATInterstitialListener l;
    private boolean ready;

    public ATInterstitial(Context ctx, String pos) { this.pos = pos; }

    public void setAdListener(ATInterstitialListener l) { this.l = l; }

    public void loadAd() {
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onInterstitialAdLoadFail("4001 广告位 id 为空"); return; }
            ready = true;
            l.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() { return ready; }

    // 展示、关闭
    public void show(Activity act) {
        if (!ready) return;
        ready = false;
        // TAKU shows a full-screen ad until the user closes it; here close follows show at once.
        h.post(() -> l.onInterstitialAdShow());
        h.post(() -> l.onInterstitialAdClose());
    }
}
