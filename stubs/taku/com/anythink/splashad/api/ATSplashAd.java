// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ATSplashAd {
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String pos;
    private final ATSplashAdListener l;
    private boolean ready;

    public ATSplashAd(Context ctx, String pos, ATSplashAdListener l) { this.pos = pos; this.l = l; }

    public void loadAd() {
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onNoAdError("4001 广告位 id 为空"); return; }
            ready = true;
            l.onAdLoaded();
        });
    }

    public boolean isAdReady() { return ready; }

    // 挂进容器，回展示，5 秒后自己关
    public void show(Activity act, ViewGroup box) {
        if (!ready) return;
        ready = false;
        TextView v = new TextView(box.getContext());
        v.setText("TAKU 开屏 " + pos);
        v.setGravity(Gravity.CENTER);
        v.setMinimumHeight((int) (50 * v.getResources().getDisplayMetrics().density));
        box.addView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        h.post(() -> l.onAdShow());
        // TAKU closes the splash when the user skips or its countdown ends; this stub ignores act
        // and always dismisses after five seconds.
        h.postDelayed(() -> l.onAdDismiss(), 5000L);
    }
}
