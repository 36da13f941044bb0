// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.HashMap;
import java.util.Map;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onSkippedVideo();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);
        void onRewardArrived(boolean isTimeout, int type, Bundle extra);
    }

    private final int amount;
    private final String name;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(int amount, String name) { this.amount = amount; this.name = name; }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) { listener = l; }

    // 按观看顺序：展示、播完、发奖（只一次）、关闭
    public void showRewardVideoAd(Activity act) {
        final RewardAdInteractionListener l = listener;
        // Without a listener nothing is shown.
        if (l == null) return;
        TTAdNative.post(new Runnable() { @Override public void run() { l.onAdShow(); }});
        TTAdNative.post(new Runnable() { @Override public void run() { l.onVideoComplete(); }});
        TTAdNative.post(new Runnable() { @Override public void run() {
            // Reward is always verified with the slot's amount and name and code 0;
            // onRewardArrived, onVideoError and onSkippedVideo never fire.
            l.onRewardVerify(true, amount, name, 0, ""); }});
        TTAdNative.post(new Runnable() { @Override public void run() { l.onAdClose(); }});
    }

    // 客户端验奖：不带服务端验证标记
    public Map<String, Object> getMediaExtraInfo() { return new HashMap<>(); }

    public MediationBaseManager getMediationManager() { return new MediationBaseManager(); }
}
