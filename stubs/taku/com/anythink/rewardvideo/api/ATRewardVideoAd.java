// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class ATRewardVideoAd {
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String pos;
    private ATRewardVideoListener l;
    private boolean ready;

    public ATRewardVideoAd(Context ctx, String pos) { this.pos = pos; }

    public void setAdListener(ATRewardVideoListener l) { this.l = l; }

    // S2S 参数：桩里没有服务端，收下不用
    public void setLocalExtra(Map<String, Object> extra) { }

    // 稍后在主线程回：有广告位就填充，没有就报错
    public void load() {
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onRewardedVideoAdFailed("4001 广告位 id 为空"); return; }
            ready = true;
            l.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() { return ready; }

    // 按观看顺序：开始播放、发奖（只一次）、关闭
    public void show(Activity act) {
        if (!ready) return;
        ready = false;
        // TAKU plays the video and rewards after it is watched; here start, reward and close are
        // posted at once.
        h.post(() -> l.onRewardedVideoAdPlayStart());
        h.post(() -> l.onReward());
        h.post(() -> l.onRewardedVideoAdClosed());
    }
}
