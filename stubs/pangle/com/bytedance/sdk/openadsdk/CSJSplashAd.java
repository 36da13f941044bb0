// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);
        void onSplashAdClick(CSJSplashAd ad);
        void onSplashAdClose(CSJSplashAd ad, int type);
    }

    private final View view;
    private SplashAdListener listener;

    CSJSplashAd(View view) { this.view = view; }

    public void setSplashAdListener(SplashAdListener l) { listener = l; }

    // 挂到容器里，展示回调，5 秒后自己关（type 2 = 倒计时结束）
    public void showSplashView(ViewGroup container) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final CSJSplashAd me = this;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() { @Override public void run() {
            if (listener != null) listener.onSplashAdShow(me); }});
        h.postDelayed(new Runnable() { @Override public void run() {
            // No countdown, skip button or click is simulated; closing always comes after the
            // fixed 5 s.
            if (listener != null) listener.onSplashAdClose(me, 2); }}, 5000L);
    }

    public MediationBaseManager getMediationManager() { return new MediationBaseManager(); }
}
