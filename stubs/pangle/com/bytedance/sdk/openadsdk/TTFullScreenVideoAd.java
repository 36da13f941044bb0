// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {}

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) { listener = l; }

    // 展示、播完、关闭
    public void showFullScreenVideoAd(Activity act) {
        final FullScreenVideoAdInteractionListener l = listener;
        // Without a listener nothing is shown, unlike the real SDK, which opens a video page
        // regardless.
        if (l == null) return;
        TTAdNative.post(new Runnable() { @Override public void run() { l.onAdShow(); }});
        TTAdNative.post(new Runnable() { @Override public void run() { l.onVideoComplete(); }});
        TTAdNative.post(new Runnable() { @Override public void run() { l.onAdClose(); }});
    }

    public MediationBaseManager getMediationManager() { return new MediationBaseManager(); }
}
