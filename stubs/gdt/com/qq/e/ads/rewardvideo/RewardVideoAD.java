// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    private final String pos;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions ssv;

    public RewardVideoAD(Context c, String pos, RewardVideoADListener l) { this.pos = pos; listener = l; }

    /**
     * The options are kept but never used, so no server callback follows a reward here, unlike
     * GDT, which notifies the app's server for server-side verification.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions o) { ssv = o; }

    // 有代码位：onADLoad、onVideoCached；没有：onError
    public void loadAD() {
        final RewardVideoADListener l = listener;
        if (pos == null || pos.isEmpty()) {
            post(new Runnable() { @Override public void run() { l.onError(new AdError(4001, "代码位为空")); }});
            return;
        }
        post(new Runnable() { @Override public void run() { l.onADLoad(); }});
        post(new Runnable() { @Override public void run() { l.onVideoCached(); }});
    }

    // 按观看顺序：展示、曝光、播完、发奖（只一次）、关闭
    public void showAD(Activity act) {
        final RewardVideoADListener l = listener;
        post(new Runnable() { @Override public void run() { l.onADShow(); }});
        post(new Runnable() { @Override public void run() { l.onADExpose(); }});
        post(new Runnable() { @Override public void run() { l.onVideoComplete(); }});
        post(new Runnable() { @Override public void run() { l.onReward(new HashMap<String, Object>()); }});
        post(new Runnable() { @Override public void run() { l.onADClose(); }});
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
