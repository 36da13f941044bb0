// Stand-in for the Baidu Union SDK (com.baidu.mobads.sdk.api): only what Baidu reaches by reflection.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdLoaded();
        void onAdFailed(String reason);
        void onAdShow();
        void playCompletion();
        void onRewardVerify(boolean rewardVerify);
        void onAdClose();
    }

    private final Handler h = new Handler(Looper.getMainLooper());
    private final String pos;
    private final RewardVideoAdListener l;
    private boolean ready;

    public RewardVideoAd(Context ctx, String pos, RewardVideoAdListener l) { this.pos = pos; this.l = l; }

    // 服务端验奖参数：桩里没有服务端，收下不用
    public void setUserId(String userId) { }
    public void setExtraInfo(String extra) { }

    // 稍后在主线程回：有广告位就填充，没有就报错
    public void load() {
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onAdFailed("1001 广告位 id 为空"); return; }
            ready = true;
            l.onAdLoaded();
        });
    }

    public boolean isReady() { return ready; }

    // 按观看顺序：展示、播完、验奖（桩里没有服务端，验奖总是通过）、关闭
    public void show() {
        // No video plays: the four callbacks are posted at once, unlike the SDK, which plays the
        // ad and reports completion when it ends.
        if (!ready) return;
        ready = false;
        h.post(() -> l.onAdShow());
        h.post(() -> l.playCompletion());
        h.post(() -> l.onRewardVerify(true));
        h.post(() -> l.onAdClose());
    }
}
