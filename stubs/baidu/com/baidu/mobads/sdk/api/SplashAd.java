// Stand-in for the Baidu Union SDK (com.baidu.mobads.sdk.api): only what Baidu reaches by reflection.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String pos;
    private final SplashInteractionListener l;
    private boolean ready;

    public SplashAd(Context ctx, String pos, SplashInteractionListener l) { this.pos = pos; this.l = l; }

    public void load() {
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onAdFailed("1001 广告位 id 为空"); return; }
            ready = true;
            l.onADLoaded();
        });
    }

    // 挂进容器，回展示，5 秒后自己关
    public void show(ViewGroup box) {
        if (!ready) return;
        ready = false;
        // The creative is a plain TextView carrying the placement id, unlike the SDK's downloaded
        // splash ad; the tests look for that id.
        TextView v = new TextView(box.getContext());
        v.setText("百度 开屏 " + pos);
        v.setGravity(Gravity.CENTER);
        v.setMinimumHeight((int) (50 * v.getResources().getDisplayMetrics().density));
        box.addView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        h.post(() -> l.onAdPresent());
        h.postDelayed(() -> l.onAdDismissed(), 5000L);
    }
}
