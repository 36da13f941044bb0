// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);
        void onSplashLoadFail(CSJAdError e);
        void onSplashRenderSuccess(CSJSplashAd ad);
        void onSplashRenderFail(CSJSplashAd ad, CSJAdError e);
    }
    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
        void onRewardVideoCached(TTRewardVideoAd ad);
    }
    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }
    public interface NativeExpressAdListener {
        void onError(int code, String msg);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> list);
    }

    static final int NO_CODE = 40001;
    static final String NO_CODE_MSG = "code id is empty";

    private final Context ctx;
    TTAdNative(Context ctx) { this.ctx = ctx; }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * Any non-empty id succeeds with no network request, so bad ids and no-fill are never
     * simulated.
     */
    static boolean ok(AdSlot s) { return s.codeId != null && !s.codeId.isEmpty(); }

    // 纯文字 View：网络 + 形式 + 代码位，最小高 50dp
    static View plainView(Context c, String form, String codeId) {
        TextView tv = new TextView(c);
        tv.setText("pangle " + form + " " + codeId);
        tv.setMinimumHeight((int) (50 * c.getResources().getDisplayMetrics().density));
        return tv;
    }

    /**
     * timeoutMs is ignored; results are posted at once.
     */
    public void loadSplashAd(final AdSlot s, final CSJSplashAdListener l, int timeoutMs) {
        if (!ok(s)) {
            post(new Runnable() { @Override public void run() {
                l.onSplashLoadFail(new CSJAdError(NO_CODE, NO_CODE_MSG)); }});
            return;
        }
        final CSJSplashAd ad = new CSJSplashAd(plainView(ctx, "splash", s.codeId));
        post(new Runnable() { @Override public void run() { l.onSplashLoadSuccess(ad); }});
        // Load and render success are posted back to back; render failure never occurs.
        post(new Runnable() { @Override public void run() { l.onSplashRenderSuccess(ad); }});
    }

    public void loadRewardVideoAd(final AdSlot s, final RewardVideoAdListener l) {
        if (!ok(s)) {
            post(new Runnable() { @Override public void run() { l.onError(NO_CODE, NO_CODE_MSG); }});
            return;
        }
        final TTRewardVideoAd ad = new TTRewardVideoAd(s.rewardAmount, s.rewardName);
        post(new Runnable() { @Override public void run() { l.onRewardVideoAdLoad(ad); }});
        post(new Runnable() { @Override public void run() { l.onRewardVideoCached(ad); }});
    }

    public void loadFullScreenVideoAd(final AdSlot s, final FullScreenVideoAdListener l) {
        if (!ok(s)) {
            post(new Runnable() { @Override public void run() { l.onError(NO_CODE, NO_CODE_MSG); }});
            return;
        }
        final TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        post(new Runnable() { @Override public void run() { l.onFullScreenVideoAdLoad(ad); }});
        post(new Runnable() { @Override public void run() { l.onFullScreenVideoCached(ad); }});
    }

    public void loadBannerExpressAd(AdSlot s, NativeExpressAdListener l) { express(s, l, "banner"); }
    public void loadNativeExpressAd(AdSlot s, NativeExpressAdListener l) { express(s, l, "feed"); }
    public void loadExpressDrawFeedAd(AdSlot s, NativeExpressAdListener l) { express(s, l, "draw"); }

    private void express(final AdSlot s, final NativeExpressAdListener l, String form) {
        // adCount is ignored; a request gives at most one ad.
        final TTNativeExpressAd ad = ok(s) ? new TTNativeExpressAd(ctx, s, form) : null;
        post(new Runnable() { @Override public void run() {
            if (ad == null) l.onError(NO_CODE, NO_CODE_MSG);
            else l.onNativeExpressAdLoad(Collections.singletonList(ad));
        }});
    }
}
