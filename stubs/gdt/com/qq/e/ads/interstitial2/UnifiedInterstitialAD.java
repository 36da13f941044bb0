// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String pos;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity act, String pos, UnifiedInterstitialADListener l) { this.pos = pos; listener = l; }

    public void loadFullScreenAD() { load(); }
    public void loadAD() { load(); }
    public void showFullScreenAD(Activity act) { show(); }
    public void show(Activity act) { show(); }

    // 有代码位：onADReceive、onVideoCached；没有：onNoAD
    private void load() {
        final UnifiedInterstitialADListener l = listener;
        if (pos == null || pos.isEmpty()) {
            post(new Runnable() { @Override public void run() { l.onNoAD(new AdError(4001, "代码位为空")); }});
            return;
        }
        post(new Runnable() { @Override public void run() { l.onADReceive(); }});
        post(new Runnable() { @Override public void run() { l.onVideoCached(); }});
    }

    // 打开、曝光、关闭
    private void show() {
        // Nothing appears on screen and the Activity is ignored, unlike the SDK; the three
        // callbacks simply follow in order.
        final UnifiedInterstitialADListener l = listener;
        post(new Runnable() { @Override public void run() { l.onADOpened(); }});
        post(new Runnable() { @Override public void run() { l.onADExposure(); }});
        post(new Runnable() { @Override public void run() { l.onADClosed(); }});
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
