// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsSplashScreenAd {
    public interface SplashScreenAdInteractionListener {
        void onAdShowError(int code, String msg);
        void onAdClicked();
        void onSkippedAd();
        void onAdShowStart();
        void onAdShowEnd();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
        void onDownloadTipsDialogCancel();
    }

    private final long pos;

    KsSplashScreenAd(long pos) { this.pos = pos; }

    public boolean isAdEnable() { return true; }

    // 第一次挂上窗口算展示：onAdShowStart，5 秒后 onAdShowEnd
    public View getView(Context c, final SplashScreenAdInteractionListener l) {
        View v = KsAdSDK.view(c, "开屏", pos);
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean shown;
            @Override public void onViewAttachedToWindow(View x) {
                if (shown) return;
                shown = true;
                KsAdSDK.post(new Runnable() { @Override public void run() { l.onAdShowStart(); }}, 0);
                // Ends after a fixed 5 s; skip, click and download-dialog callbacks never fire.
                KsAdSDK.post(new Runnable() { @Override public void run() { l.onAdShowEnd(); }}, 5000L);
            }
            @Override public void onViewDetachedFromWindow(View x) { }
        });
        return v;
    }
}
