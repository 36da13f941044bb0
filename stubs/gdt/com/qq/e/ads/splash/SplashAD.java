// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Context ctx;
    private final String pos;
    private final SplashADListener listener;

    // 构造即开始拉取：有代码位就 onADLoaded、onADPresent，没有就 onNoAD
    public SplashAD(Context c, String pos, final SplashADListener l, int fetchDelay) {
        ctx = c; this.pos = pos; listener = l;
        if (pos == null || pos.isEmpty()) {
            post(new Runnable() { @Override public void run() { l.onNoAD(new AdError(4001, "代码位为空")); }}, 0);
            return;
        }
        // No network request is made; onADLoaded reports an expiry 1,800,000 ms (30 minutes) from
        // now.
        post(new Runnable() { @Override public void run() { l.onADLoaded(SystemClock.elapsedRealtime() + 1800000L); }}, 0);
        post(new Runnable() { @Override public void run() { l.onADPresent(); }}, 0);
    }

    // 把开屏 View 放进容器，曝光，5 秒后自己关
    public void showAd(ViewGroup container) {
        TextView v = new TextView(ctx);
        v.setText("优量汇 开屏 " + pos);
        v.setGravity(Gravity.CENTER);
        v.setMinimumHeight((int) (50 * ctx.getResources().getDisplayMetrics().density));
        container.addView(v, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(new Runnable() { @Override public void run() { listener.onADExposure(); }}, 0);
        // Dismisses after a fixed 5 s, with no onADTick or click callbacks.
        post(new Runnable() { @Override public void run() { listener.onADDismissed(); }}, 5000L);
    }

    private static void post(Runnable r, long ms) { new Handler(Looper.getMainLooper()).postDelayed(r, ms); }
}
