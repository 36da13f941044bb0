// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoSkipToEnd(long skipTime);
        void onVideoPlayStart();
        void onRewardVerify();
        void onRewardVerify(Map<String, Object> data);
        void onRewardStepVerify(int taskType, int currentTaskStatus);
        void onExtraRewardVerify(int extraRewardType);
    }

    private RewardAdInteractionListener listener;

    KsRewardVideoAd() { }

    public boolean isAdEnable() { return true; }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) { listener = l; }

    // 按观看顺序：开播、播完、发奖（只回带 map 的那个）、关页
    public void showRewardVideoAd(Activity act, KsVideoPlayConfig cfg) {
        final RewardAdInteractionListener l = listener;
        // No video is played here.
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onVideoPlayStart(); }}, 0);
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onVideoPlayEnd(); }}, 0);
        // Reward is always granted with an empty map; onRewardStepVerify and onExtraRewardVerify
        // never fire.
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onRewardVerify(new HashMap<String, Object>()); }}, 0);
        KsAdSDK.post(new Runnable() { @Override public void run() { l.onPageDismiss(); }}, 0);
    }
}
