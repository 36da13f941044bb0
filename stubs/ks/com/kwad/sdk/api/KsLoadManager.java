// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

// 每个加载稍后（ks.delay 毫秒后）在主线程回：代码位 > 0 给一条广告，否则 onError
public class KsLoadManager {
    public interface SplashScreenAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }
    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoResult(List<KsRewardVideoAd> list);
        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }
    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);
        void onFullScreenVideoResult(List<KsFullScreenVideoAd> list);
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }
    public interface BannerAdListener {
        void onError(int code, String msg);
        void onBannerAdLoad(KsBannerAd ad);
    }
    public interface FeedAdListener {
        void onError(int code, String msg);
        void onFeedAdLoad(List<KsFeedAd> list);
    }
    public interface DrawAdListener {
        void onError(int code, String msg);
        void onDrawAdLoad(List<KsDrawAd> list);
    }

    private static final int NO_POS = 40003;
    private static final String NO_POS_MSG = "代码位为空";

    KsLoadManager() { }

    // 出货要多久：系统属性 ks.delay（毫秒），不设就是马上
    private static long delay() { return Long.getLong("ks.delay", 0L); }

    public void loadSplashScreenAd(final KsScene s, final SplashScreenAdListener l) {
        KsAdSDK.post(new Runnable() { @Override public void run() {
            // Never calls onRequestResult, which the real SDK uses to report the ad count.
            if (s.posId <= 0) l.onError(NO_POS, NO_POS_MSG); else l.onSplashScreenAdLoad(new KsSplashScreenAd(s.posId));
        }}, delay());
    }

    // 只回 ...AdLoad，不回 ...Result（免得出两次货）
    public void loadRewardVideoAd(final KsScene s, final RewardVideoAdListener l) {
        KsAdSDK.post(new Runnable() { @Override public void run() {
            // Every positive position yields exactly one ad, so no-fill is never simulated.
            if (s.posId <= 0) l.onError(NO_POS, NO_POS_MSG); else l.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd()));
        }}, delay());
    }

    public void loadFullScreenVideoAd(final KsScene s, final FullScreenVideoAdListener l) {
        KsAdSDK.post(new Runnable() { @Override public void run() {
            if (s.posId <= 0) l.onError(NO_POS, NO_POS_MSG); else l.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd()));
        }}, delay());
    }

    public void loadBannerAd(final KsScene s, final BannerAdListener l) {
        KsAdSDK.post(new Runnable() { @Override public void run() {
            if (s.posId <= 0) l.onError(NO_POS, NO_POS_MSG); else l.onBannerAdLoad(new KsBannerAd(s.posId));
        }}, delay());
    }

    public void loadFeedAd(final KsScene s, final FeedAdListener l) {
        KsAdSDK.post(new Runnable() { @Override public void run() {
            if (s.posId <= 0) l.onError(NO_POS, NO_POS_MSG); else l.onFeedAdLoad(Collections.singletonList(new KsFeedAd(s.posId)));
        }}, delay());
    }

    public void loadDrawAd(final KsScene s, final DrawAdListener l) {
        KsAdSDK.post(new Runnable() { @Override public void run() {
            if (s.posId <= 0) l.onError(NO_POS, NO_POS_MSG); else l.onDrawAdLoad(Collections.singletonList(new KsDrawAd(s.posId)));
        }}, delay());
    }
}
