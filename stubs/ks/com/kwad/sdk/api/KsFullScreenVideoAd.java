// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd() { }

    /**
     * Always true here, with no expiry check.
     */
    public boolean isAdEnable() { return true; }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) { listener = l; }

    // 开播、播完、关页
    public void showFullScreenVideoAd(Activity act, KsVideoPlayConfig cfg) {
        final FullScreenVideoAdInteractionListener l = listener;
        // Plays nothing; the three callbacks fire back to back.
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onVideoPlayStart(); }}, 0);
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onVideoPlayEnd(); }}, 0);
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onPageDismiss(); }}, 0);
    }
}
