/*
 * Wraps the ad SDK in mediation mode behind one static facade with no instances. The SDK is set up
 * once by init, and usable() stays false until the asynchronous start succeeds and creates the
 * shared loader. Each load method fetches one ad and stores it, or its rendered view, in static
 * fields, then reports progress through the caller's Cb; the matching show method or drop method
 * uses that cached ad and clears it. Per-kind loading flags drop overlapping loads, and the
 * reward, full-screen and draw loads add a 15 s main-thread watchdog that reports code -910. The
 * eCPM and source queries read the mediation manager of whichever ad is currently cached.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 广告层
 */
public final class Ads {

    /**
     * Tags every Cb callback with its ad format and selects which cache ready(), ecpm(), adnOf()
     * and ecpmText() read.
     */
    public enum Kind { SPLASH, REWARD, FULL, BANNER, FEED, DRAW }

    /**
     * Caller's listener, always called through a null check. onReady means something is showable:
     * splash after render, reward and full after load, express kinds once render yields a view.
     * onFinish follows a close or dismiss, onState carries progress text for the reward and full
     * flows, and onReward fires only after a verified reward.
     */
    public interface Cb {
        void onReward(long coins, boolean serverVerified);
        void onFinish(Kind kind);
        void onError(Kind kind, String msg);
        void onReady(Kind kind);
        void onState(String text);
    }

    private static final String TAG = "Ads";

    /**
     * Loader built on the application context, set only in the start() success callback; usable()
     * requires it and nativeFor falls back to it.
     */
    private static TTAdNative adNative;

    /**
     * Set by the load paths and read by the show methods, ready() and ecpmInfo(); reward, full and
     * splash are cleared when their ad closes, the three express ads only by the drop methods.
     */
    private static TTRewardVideoAd   cachedReward;
    private static TTFullScreenVideoAd cachedFull;
    private static CSJSplashAd       cachedSplash;
    private static TTNativeExpressAd cachedBanner;
    private static TTNativeExpressAd cachedFeed;
    private static TTNativeExpressAd cachedDraw;

    /**
     * ready() for BANNER, FEED and DRAW checks these views rather than the ads, so a loaded ad
     * whose render has not succeeded does not count as ready.
     */
    private static View bannerView;
    private static View feedView;
    private static View drawView;

    /**
     * inited is set before any SDK call, so a second init returns at once even after a failure;
     * initErr stays empty until some step fails; srcAdn is the source key handed to AdCfg.
     */
    private static boolean inited = false;
    private static String  initErr = "";
    private static String  srcAdn = "gromore";

    /**
     * A null or empty argument keeps the current source; init reads srcAdn for the appId once, so
     * a later change only affects code ids of later loads.
     */
    public static void useAdn(String adn) {
        if (adn != null && !adn.isEmpty()) srcAdn = adn;
    }

    public static String srcAdn() { return srcAdn; }

    /**
     * Looks up the code position for a kind string such as "reward" under the current source;
     * loadDraw treats a null or empty result as not configured.
     */
    private static String codeId(String kind) {
        return AdCfg.pos(srcAdn, kind);
    }

    public static void init(Context ctx, boolean debug) {
        if (inited) return;
        inited = true;
        try {
            String appId = AdCfg.appId(srcAdn);
            // useMediation(true) 等于告诉 SDK"走聚合"
            TTAdConfig cfg = new TTAdConfig.Builder()
                .appId(appId)
                .appName("智乐秘境（金币盒子）")
                .useMediation(true)
                .debug(debug)
                .build();
            // init returns synchronously, but the loader is only created later in start()'s
            // success callback, so usable() can be false for a while after this returns true.
            boolean ok = TTAdSdk.init(ctx.getApplicationContext(), cfg);
            Log.i(TAG, "SDK init=" + ok + " appId=" + appId + " src=" + srcAdn);
            if (ok) {
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override public void success() {
                        Log.i(TAG, "SDK start 成功");
                        // Built from App.I()'s application context rather than the ctx passed to
                        // init.
                        adNative = TTAdSdk.getAdManager()
                            .createAdNative(App.I().getApplicationContext());
                    }
                    @Override public void fail(int code, String msg) {
                        initErr = "SDK 启动失败（" + code + "）" + msg;
                        Log.e(TAG, initErr);
                    }
                });
            } else {
                initErr = "SDK init 返回 false，检查 appId / 包名";
            }
        } catch (Throwable t) {
            initErr = "SDK 初始化异常 " + t;
            Log.e(TAG, initErr, t);
        }
    }

    public static String initError() { return initErr; }

    /**
     * Both the SDK's readiness and the loader are required; any Throwable from the SDK check
     * yields false.
     */
    public static boolean usable() {
        try { return TTAdSdk.isSdkReady() && adNative != null; }
        catch (Throwable t) { return false; }
    }

    /**
     * An Activity gets its own loader bound to it; any other context, or a failed creation, falls
     * back to the shared loader, which callers have already checked through usable().
     */
    private static TTAdNative nativeFor(Context ctx) {
        if (ctx instanceof Activity) {
            try { return TTAdSdk.getAdManager().createAdNative(ctx); }
            catch (Throwable t) {
                Log.w(TAG, "用 Activity 建 AdNative 失败，退回 Application 版 " + t);
            }
        }
        return adNative;
    }

    /**
     * Prefers the view delivered by onRenderSuccess and falls back to the ad's own express view; a
     * null result reports onError and returns null, so callers skip onReady.
     */
    private static View pickExpressView(TTNativeExpressAd ad, View fast,
                                        float wDp, float hDp,
                                        Kind k, Cb cb) {
        View v = (fast != null) ? fast : (ad == null ? null : ad.getExpressAdView());
        if (v == null) {
            Log.w(TAG, k + " 渲染完还是拿不到 View");
            if (cb != null) cb.onError(k, k + " 渲染完拿不到 View");
            return null;
        }
        if (wDp <= 0 || hDp <= 0) {
            // 只打 log 不拒收，由容器复核高度
            Log.w(TAG, k + " 渲染尺寸是布局常量 " + wDp + "x" + hDp
                + "（还没 layout），先挂上去，由容器复核高度");
        }
        return v;
    }

    /**
     * Mediation slot attached to the banner, feed and draw requests; when mediation returns a
     * self-rendered native ad, the SDK asks this listener to turn it into a banner-style view.
     */
    private static MediationAdSlot nativeToBannerSlot() {
        return new MediationAdSlot.Builder()
            .setMediationNativeToBannerListener(new MediationNativeToBannerListener() {
                @Override public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo info) {
                    return nativeBannerView(info);
                }
            })
            .build();
    }

    /**
     * Builds that view on the foreground Activity from App.top(); a null info, no Activity or any
     * exception during inflate, fill or register returns null, which the SDK gets as no view.
     */
    private static View nativeBannerView(IMediationNativeAdInfo info) {
        if (info == null) return null;
        Activity act = App.top();
        if (act == null) {
            Log.w(TAG, "自渲染转 banner：没有前台 Activity，跳过");
            return null;
        }
        try {
            ViewGroup root = (ViewGroup) LayoutInflater.from(act)
                .inflate(R.layout.ad_native_banner, null);
            ImageView icon  = root.findViewById(R.id.ad_icon);
            ImageView image = root.findViewById(R.id.ad_image);
            TextView  title = root.findViewById(R.id.ad_title);
            TextView  desc  = root.findViewById(R.id.ad_desc);
            TextView  src   = root.findViewById(R.id.ad_source);
            TextView  cta   = root.findViewById(R.id.ad_cta);

            title.setText(info.getTitle());
            desc.setText(info.getDescription());
            // An empty source becomes "" and empty action text gets a default label, so no null
            // reaches the text views.
            src.setText(TextUtils.isEmpty(info.getSource()) ? "" : info.getSource());
            String actionText = info.getActionText();
            cta.setText(TextUtils.isEmpty(actionText) ? "查看详情" : actionText);

            loadImg(icon, info.getIconUrl());
            String img = info.getImageUrl();
            // The main image view is made visible and loaded only when an image URL is present;
            // otherwise its layout visibility is left as is.
            if (!TextUtils.isEmpty(img)) {
                image.setVisibility(View.VISIBLE);
                loadImg(image, img);
            }

            // Every id here must exist in ad_native_banner; ad_logo is only passed to the binder
            // and is not filled by this method.
            MediationViewBinder binder = new MediationViewBinder.Builder(R.layout.ad_native_banner)
                .titleId(R.id.ad_title)
                .descriptionTextId(R.id.ad_desc)
                .sourceId(R.id.ad_source)
                .iconImageId(R.id.ad_icon)
                .mainImageId(R.id.ad_image)
                .callToActionId(R.id.ad_cta)
                .logoLayoutId(R.id.ad_logo)
                .build();

            // The root is a click view, so a tap anywhere on the card counts as a creative click;
            // the image joins only when visible, and the call-to-action button goes in a separate
            // list.
            List<View> clk = new ArrayList<>();
            clk.add(root); clk.add(title); clk.add(desc); clk.add(src); clk.add(icon);
            if (image.getVisibility() == View.VISIBLE) clk.add(image);
            List<View> ctaViews = new ArrayList<>();
            ctaViews.add(cta);
            // Registration uses act, so click handling is tied to the Activity the view was
            // inflated in.
            info.registerView(act, root, clk, ctaViews, null, binder);

            Log.i(TAG, "自渲染转 banner 成功：" + info.getTitle());
            return root;
        } catch (Throwable t) {
            Log.w(TAG, "自渲染转 banner 失败 " + t);
            return null;
        }
    }

    /**
     * Starts one thread per image with a blocking HTTP fetch (5 s connect, 8 s read), decodes off
     * the main thread and posts setImageBitmap to the main looper. A null view or empty URL
     * returns without a thread; a network failure or a null decode leaves the image unchanged.
     */
    private static void loadImg(final ImageView iv, final String url) {
        if (iv == null || TextUtils.isEmpty(url)) return;
        final Handler h = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() { @Override public void run() {
            Bitmap bmp = null;
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000); c.setReadTimeout(8000);
                c.setInstanceFollowRedirects(true);
                InputStream in = c.getInputStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Throwable t) {
                Log.w(TAG, "广告图片加载失败 " + t);
            } finally { if (c != null) try { c.disconnect(); } catch (Throwable ig) {} }
            final Bitmap b = bmp;
            if (b != null) h.post(new Runnable() { @Override public void run() {
                try { iv.setImageBitmap(b); } catch (Throwable ig) {}
            }});
        }}).start();
    }

    /**
     * Splash, reward and full are ready once their ad is cached; the express kinds only once a
     * rendered view is held.
     */
    public static boolean ready(Kind k) {
        switch (k) {
            case SPLASH: return cachedSplash != null;
            case REWARD: return cachedReward != null;
            case FULL:   return cachedFull   != null;
            case BANNER: return bannerView   != null;
            case FEED:   return feedView     != null;
            case DRAW:   return drawView     != null;
            default:     return false;
        }
    }

    // ========== 开屏 ==========
    public static void loadSplash(Context ctx, int widthPx, int heightPx, final Cb cb) {
        // Splash loads are single-flight through loadingSplash, which is cleared on load success
        // or load failure; the ad is cached and onReady sent only at render success, and 4000 is
        // the timeout in milliseconds given to loadSplashAd.
        if (!usable()) { if (cb != null) cb.onError(Kind.SPLASH, "SDK 还没初始化好"); return; }
        if (loadingSplash) return;
        loadingSplash = true;
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(codeId("splash"))
            .setImageAcceptedSize(widthPx, heightPx)
            .setSupportDeepLink(true)
            .build();
        nativeFor(ctx).loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override public void onSplashLoadSuccess(CSJSplashAd ad) {
                loadingSplash = false; Log.i(TAG, "开屏加载成功"); }
            @Override public void onSplashLoadFail(CSJAdError e) {
                loadingSplash = false;
                // A null error becomes code -1 with an empty message; whyOf(-1, "") returns "", so
                // the caller sees the message ending in "（-1）" with nothing after it.
                int code = e == null ? -1 : e.getCode();
                String msg = e == null ? "" : e.getMsg();
                Log.w(TAG, "开屏加载失败 " + code + " " + msg);
                if (cb != null) cb.onError(Kind.SPLASH,
                    "开屏加载失败（" + code + "）" + whyOf(code, msg)); }
            @Override public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.i(TAG, "开屏渲染成功"); cachedSplash = ad;
                if (cb != null) cb.onReady(Kind.SPLASH); }
            @Override public void onSplashRenderFail(CSJSplashAd ad, CSJAdError e) {
                int code = e == null ? -1 : e.getCode();
                Log.w(TAG, "开屏渲染失败 " + code);
                if (cb != null) cb.onError(Kind.SPLASH,
                    "开屏渲染失败（" + code + "）" + whyOf(code, e == null ? "" : e.getMsg())); }
        }, 4000);
    }

    /**
     * volatile makes a write from any thread visible to the next load call's check.
     */
    private static volatile boolean loadingSplash = false;

    /**
     * Reads the cache once into ad and installs a fresh listener each call; closing clears the
     * cache and sends onFinish, so each show needs a new loadSplash first.
     */
    public static void showSplash(ViewGroup container, final Cb cb) {
        final CSJSplashAd ad = cachedSplash;
        if (ad == null) {
            if (cb != null) cb.onError(Kind.SPLASH, "开屏还没加载好"); return;
        }
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override public void onSplashAdShow(CSJSplashAd a)  { Log.i(TAG, "开屏展示了"); }
            @Override public void onSplashAdClick(CSJSplashAd a) { Log.i(TAG, "开屏被点了"); }
            @Override public void onSplashAdClose(CSJSplashAd a, int type) {
                Log.i(TAG, "开屏关掉了 type=" + type);
                cachedSplash = null;
                if (cb != null) cb.onFinish(Kind.SPLASH);
            }
        });
        ad.showSplashView(container);
    }

    // ========== 激励 ==========
    public static void loadReward(Context ctx, String userId, final Cb cb) {
        // Guarded like the other loads, then single-flight through loadingReward; the reward name
        // and 20 coins are set on both the mediation slot and the AdSlot, with orientation 1.
        if (!usable()) { if (cb != null) cb.onError(Kind.REWARD, "SDK 还没初始化好"); return; }
        if (loadingReward) {
            Log.d(TAG, "正在加载中，忽略本次请求");
            return;
        }
        loadingReward = true;
        state(cb, "正在加载广告…");
        MediationAdSlot.Builder mb = new MediationAdSlot.Builder()
            .setMuted(false)
            .setVolume(1f)
            .setRewardName("金币")
            .setRewardAmount(20);
        try {
            // For userId "u1" the extra is {"uid":"u1","dev":…,"pkg":…}, with the Bind.devId value
            // and package name spliced in as raw text; a failure is only logged and the slot is
            // still built.
            mb.setExtraObject("gromoreExtra",
                "{\"uid\":\"" + userId + "\",\"dev\":\"" + Bind.devId(ctx) +
                "\",\"pkg\":\"" + ctx.getPackageName() + "\"}");
        } catch (Throwable t) {
            Log.w(TAG, "透传 customData 失败 " + t);
        }
        MediationAdSlot mSlot = mb.build();
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(codeId("reward"))
            .setRewardName("金币")
            .setRewardAmount(20)
            .setUserID(userId)
            .setOrientation(1)
            .setMediationAdSlot(mSlot)
            .build();
        // wdone is a one-element array so the listener and the watchdog Runnable share one mutable
        // flag; whichever of SDK callback or timeout arrives first proceeds and the other returns.
        final Handler wh = new Handler(Looper.getMainLooper());
        final boolean[] wdone = {false};
        final TTAdNative.RewardVideoAdListener rl = new TTAdNative.RewardVideoAdListener() {
            // finish() marks the load done, allows the next load and removes the pending watchdog;
            // wh is created for this load only, so removing all its callbacks cancels just this
            // watchdog.
            private void finish() { wdone[0] = true; loadingReward = false; wh.removeCallbacksAndMessages(null); }
            @Override public void onError(int code, String msg) {
                if (wdone[0]) return; finish();
                Log.w(TAG, "加载失败 " + code + " " + msg);
                if (cb != null) cb.onError(Kind.REWARD,
                    "加载失败（" + code + "）" + whyOf(code, msg)); }
            @Override public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (wdone[0]) return; finish();
                Log.i(TAG, "广告加载成功"); cachedReward = ad;
                if (cb != null) cb.onReady(Kind.REWARD); }
            // Only logged; readiness is already reported at onRewardVideoAdLoad, before the video
            // is cached.
            @Override public void onRewardVideoCached() {
                Log.i(TAG, "视频缓存好了"); }
            @Override public void onRewardVideoCached(TTRewardVideoAd ad) {
                onRewardVideoCached(); }
        };
        // 看门狗：15s 没回调就按失败处理，触发 onError(-910)，由调用方转下一家
        wh.postDelayed(new Runnable() { @Override public void run() {
            if (wdone[0]) return;
            Log.w(TAG, "激励拉取超时（SDK 15s 没回调），转下一家");
            // The timeout takes the normal error path, so finish() runs and the caller sees
            // "加载失败（-910）SDK 看门狗超时" because whyOf falls through to the message for -910.
            rl.onError(-910, "SDK 看门狗超时");
        }}, 15000L);
        // The load starts after the watchdog is posted, so a callback delivered during this call
        // can still cancel it through finish().
        nativeFor(ctx).loadRewardVideoAd(slot, rl);
    }

    private static volatile boolean loadingReward = false;

    /**
     * The listener is installed before showing; closing clears the cache and sends onFinish, while
     * a playback error reports onError without clearing the cached ad.
     */
    public static void showReward(Activity act, final Cb cb) {
        final TTRewardVideoAd ad = cachedReward;
        if (ad == null) { if (cb != null) cb.onError(Kind.REWARD, "还没加载好"); return; }
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override public void onAdShow() { Log.i(TAG, "广告展示了"); state(cb, "广告播放中"); }
            @Override public void onAdVideoBarClick() { Log.i(TAG, "点了广告"); }
            @Override public void onAdClose() {
                Log.i(TAG, "广告关掉了"); cachedReward = null;
                if (cb != null) cb.onFinish(Kind.REWARD); }
            @Override public void onVideoComplete() { Log.i(TAG, "视频播放完成"); }
            @Override public void onVideoError() {
                Log.w(TAG, "视频播放出错");
                if (cb != null) cb.onError(Kind.REWARD, "视频播放出错"); }
            @Override public void onSkippedVideo() { Log.i(TAG, "用户跳过了"); }
            @Override public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                                 String rewardName, int code, String msg) {
                Log.i(TAG, "奖励回调 verify=" + rewardVerify + " amount=" + rewardAmount
                        + " name=" + rewardName + " code=" + code + " msg=" + msg);
                // No onReward when the SDK does not verify; a non-positive amount falls back to
                // 20, so amount 0 pays 20 and amount 50 pays 50, with the server-verify flag read
                // from the ad's extra info.
                if (!rewardVerify) return;
                long n = rewardAmount > 0 ? rewardAmount : 20L;
                boolean s2s = serverVerify(ad);
                if (cb != null) cb.onReward(n, s2s);
            }
            @Override public void onRewardArrived(boolean isTimeout, int type, Bundle extra) {
                Log.i(TAG, "奖励到达 timeout=" + isTimeout + " type=" + type);
            }
        });
        ad.showRewardVideoAd(act);
        state(cb, "打开广告…");
    }

    // ========== 插屏 ==========
    public static void loadFull(Context ctx, final Cb cb) {
        // Same flow as loadReward without reward fields: loadingFull gives single-flight, and
        // fh/fdone form the 15 s watchdog that reports -910.
        if (!usable()) { if (cb != null) cb.onError(Kind.FULL, "SDK 还没初始化好"); return; }
        if (loadingFull) {
            Log.d(TAG, "插屏正在加载中，忽略本次请求"); return; }
        loadingFull = true;
        state(cb, "正在加载插屏…");
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(codeId("full"))
            .setOrientation(1)
            .setSupportDeepLink(true)
            .build();
        final Handler fh = new Handler(Looper.getMainLooper());
        final boolean[] fdone = {false};
        final TTAdNative.FullScreenVideoAdListener fl = new TTAdNative.FullScreenVideoAdListener() {
            private void finish() { fdone[0] = true; loadingFull = false; fh.removeCallbacksAndMessages(null); }
            @Override public void onError(int code, String msg) {
                if (fdone[0]) return; finish();
                Log.w(TAG, "插屏加载失败 " + code + " " + msg);
                if (cb != null) cb.onError(Kind.FULL,
                    "插屏加载失败（" + code + "）" + whyOf(code, msg)); }
            @Override public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (fdone[0]) return; finish();
                Log.i(TAG, "插屏加载成功"); cachedFull = ad;
                if (cb != null) cb.onReady(Kind.FULL); }
            @Override public void onFullScreenVideoCached() {
                Log.i(TAG, "插屏缓存好了"); }
            @Override public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                onFullScreenVideoCached(); }
        };
        fh.postDelayed(new Runnable() { @Override public void run() {
            if (fdone[0]) return;
            Log.w(TAG, "插屏拉取超时（SDK 15s 没回调），转下一家");
            fl.onError(-910, "SDK 看门狗超时");
        }}, 15000L);
        nativeFor(ctx).loadFullScreenVideoAd(slot, fl);
    }

    private static volatile boolean loadingFull = false;

    /**
     * Closing clears cachedFull and sends onFinish; this format never calls onReward.
     */
    public static void showFull(Activity act, final Cb cb) {
        final TTFullScreenVideoAd ad = cachedFull;
        if (ad == null) { if (cb != null) cb.onError(Kind.FULL, "插屏还没加载好"); return; }
        ad.setFullScreenVideoAdInteractionListener(
                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override public void onAdShow() { Log.i(TAG, "插屏展示了"); state(cb, "插屏播放中"); }
            @Override public void onAdVideoBarClick() { Log.i(TAG, "插屏被点了"); }
            @Override public void onAdClose() {
                Log.i(TAG, "插屏关掉了"); cachedFull = null;
                if (cb != null) cb.onFinish(Kind.FULL); }
            @Override public void onVideoComplete() { Log.i(TAG, "插屏播放完成"); }
            @Override public void onSkippedVideo() { Log.i(TAG, "插屏被跳过"); }
        });
        ad.showFullScreenVideoAd(act);
    }

    // ========== Banner / 信息流 / Draw ==========
    public static void loadBanner(Context ctx, float wDp, float hDp, final Cb cb) {
        // A null posId makes loadBannerPos use the configured banner code.
        loadBannerPos(ctx, wDp, hDp, cb, null);
    }

    public static void loadBannerPos(Context ctx, float wDp, float hDp, final Cb cb,
                                     String posId) {
        // A non-empty posId overrides the configured code; loadingBanner is cleared when the load
        // callback arrives, before rendering, and this path has no watchdog.
        if (!usable()) { if (cb != null) cb.onError(Kind.BANNER, "SDK 还没初始化好"); return; }
        if (loadingBanner) return;
        loadingBanner = true;
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(posId != null && !posId.isEmpty() ? posId : codeId("banner"))
            .setExpressViewAcceptedSize(wDp, hDp)
            .setAdCount(1)
            .setMediationAdSlot(nativeToBannerSlot())
            .build();
        nativeFor(ctx).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override public void onError(int code, String msg) {
                loadingBanner = false;
                Log.w(TAG, "Banner 加载失败 " + code + " " + msg);
                if (cb != null) cb.onError(Kind.BANNER,
                    "Banner 加载失败（" + code + "）" + whyOf(code, msg)); }
            @Override public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loadingBanner = false;
                if (list == null || list.isEmpty()) {
                    if (cb != null) cb.onError(Kind.BANNER, "Banner 没有返回素材");
                    return; }
                // Only the first returned ad is kept, since the slot asks for one; the listener is
                // set before render() so the render result reaches it.
                cachedBanner = list.get(0);
                cachedBanner.setExpressInteractionListener(
                        new TTNativeExpressAd.AdInteractionListener() {
                    @Override public void onAdClicked(View v, int type) {
                        Log.i(TAG, "Banner 被点了"); }
                    @Override public void onAdShow(View v, int type) {
                        Log.i(TAG, "Banner 展示了"); }
                    @Override public void onRenderFail(View v, String msg, int code) {
                        Log.w(TAG, "Banner 渲染失败 " + code + " " + msg);
                        if (cb != null) cb.onError(Kind.BANNER,
                            "Banner 渲染失败（" + code + "）" + msg); }
                    @Override public void onRenderSuccess(View v, float wDpR, float hDpR) {
                        Log.i(TAG, "Banner 渲染成功 " + wDpR + "x" + hDpR);
                        // onReady is sent only when pickExpressView yields a view; on null it has
                        // already reported onError.
                        bannerView = pickExpressView(cachedBanner, v, wDpR, hDpR, Kind.BANNER, cb);
                        if (bannerView == null) return;
                        if (cb != null) cb.onReady(Kind.BANNER); }
                    // dropBanner runs before onFinish, so ready(BANNER) is already false inside
                    // the callback.
                    @Override public void onAdDismiss() {
                        Log.i(TAG, "Banner 被关掉了"); dropBanner();
                        if (cb != null) cb.onFinish(Kind.BANNER); }
                });
                cachedBanner.render();
            }
        });
    }
    private static volatile boolean loadingBanner = false;

    public static void loadFeed(Context ctx, float wDp, final Cb cb) {
        loadFeedPos(ctx, wDp, cb, null);
    }

    /**
     * Requests the given width with height 0 and otherwise follows the banner flow, including the
     * optional posId override and no watchdog.
     */
    public static void loadFeedPos(Context ctx, float wDp, final Cb cb, String posId) {
        if (!usable()) { if (cb != null) cb.onError(Kind.FEED, "SDK 还没初始化好"); return; }
        if (loadingFeed) return;
        loadingFeed = true;
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(posId != null && !posId.isEmpty() ? posId : codeId("feed"))
            .setExpressViewAcceptedSize(wDp, 0)
            .setAdCount(1)
            .setMediationAdSlot(nativeToBannerSlot())
            .build();
        nativeFor(ctx).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override public void onError(int code, String msg) {
                loadingFeed = false;
                Log.w(TAG, "信息流加载失败 " + code + " " + msg);
                if (cb != null) cb.onError(Kind.FEED,
                    "信息流加载失败（" + code + "）" + whyOf(code, msg)); }
            @Override public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loadingFeed = false;
                if (list == null || list.isEmpty()) {
                    if (cb != null) cb.onError(Kind.FEED, "信息流没有返回素材");
                    return; }
                cachedFeed = list.get(0);
                cachedFeed.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override public void onAdClicked(View v, int type) {
                        Log.i(TAG, "信息流被点了"); }
                    @Override public void onAdShow(View v, int type) {
                        Log.i(TAG, "信息流展示了"); }
                    @Override public void onRenderFail(View v, String msg, int code) {
                        Log.w(TAG, "信息流渲染失败 " + code + " " + msg);
                        if (cb != null) cb.onError(Kind.FEED,
                            "信息流渲染失败（" + code + "）" + msg); }
                    @Override public void onRenderSuccess(View v, float wDpR, float hDpR) {
                        Log.i(TAG, "信息流渲染成功 " + wDpR + "x" + hDpR);
                        feedView = pickExpressView(cachedFeed, v, wDpR, hDpR, Kind.FEED, cb);
                        if (feedView == null) return;
                        if (cb != null) cb.onReady(Kind.FEED); }
                    @Override public void onAdDismiss() {
                        Log.i(TAG, "信息流被关掉了"); dropFeed();
                        if (cb != null) cb.onFinish(Kind.FEED); }
                });
                cachedFeed.render();
            }
        });
    }
    private static volatile boolean loadingFeed = false;

    public static void loadDraw(Context ctx, float wDp, float hDp, final Cb cb) {
        if (!usable()) { if (cb != null) cb.onError(Kind.DRAW, "SDK 还没初始化好"); return; }
        // The code id is checked before the loading flag, so a missing id clears loadingDraw and
        // reports an error even during a load in progress.
        String id = codeId("draw");
        if (id == null || id.isEmpty()) {
            loadingDraw = false;
            if (cb != null) cb.onError(Kind.DRAW, "没配 Draw 代码位（后台广告位设置里填）"); return;
        }
        if (loadingDraw) return;
        loadingDraw = true;
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(id)
            .setExpressViewAcceptedSize(wDp, hDp)
            .setAdCount(1)
            .setMediationAdSlot(nativeToBannerSlot())
            .build();
        // Same watchdog pattern as loadReward: h and done belong to this load, and a timeout
        // enters onError with -910.
        final Handler h = new Handler(Looper.getMainLooper());
        final boolean[] done = {false};
        final TTAdNative.NativeExpressAdListener l = new TTAdNative.NativeExpressAdListener() {
            private void finish() { done[0] = true; loadingDraw = false; h.removeCallbacksAndMessages(null); }
            @Override public void onError(int code, String msg) {
                if (done[0]) return; finish();
                Log.w(TAG, "Draw 加载失败 " + code + " " + msg);
                if (cb != null) cb.onError(Kind.DRAW,
                    "Draw 加载失败（" + code + "）" + whyOf(code, msg)); }
            @Override public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // finish() runs before the list is inspected, so an empty result also cancels the
                // watchdog and frees loadingDraw.
                if (done[0]) return; finish();
                if (list == null || list.isEmpty()) {
                    if (cb != null) cb.onError(Kind.DRAW, "Draw 没有返回素材"); return; }
                cachedDraw = list.get(0);
                cachedDraw.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override public void onAdClicked(View v, int type) {
                        Log.i(TAG, "Draw 被点了"); }
                    @Override public void onAdShow(View v, int type) {
                        Log.i(TAG, "Draw 展示了"); }
                    @Override public void onRenderFail(View v, String msg, int code) {
                        Log.w(TAG, "Draw 渲染失败 " + code + " " + msg);
                        if (cb != null) cb.onError(Kind.DRAW,
                            "Draw 渲染失败（" + code + "）" + msg); }
                    @Override public void onRenderSuccess(View v, float wDpR, float hDpR) {
                        Log.i(TAG, "Draw 渲染成功 " + wDpR + "x" + hDpR);
                        drawView = pickExpressView(cachedDraw, v, wDpR, hDpR, Kind.DRAW, cb);
                        if (drawView == null) return;
                        if (cb != null) cb.onReady(Kind.DRAW); }
                    @Override public void onAdDismiss() {
                        Log.i(TAG, "Draw 被关掉了"); dropDraw();
                        if (cb != null) cb.onFinish(Kind.DRAW); }
                });
                cachedDraw.render();
            }
        };
        h.postDelayed(new Runnable() { @Override public void run() {
            if (done[0]) return;
            Log.w(TAG, "Draw 拉取超时（SDK 15s 没回调），转下一家");
            l.onError(-910, "SDK 看门狗超时");
        }}, 15000L);
        nativeFor(ctx).loadExpressDrawFeedAd(slot, l);
    }
    private static volatile boolean loadingDraw = false;

    /**
     * Each returns null until its render succeeds and again after the matching drop.
     */
    public static View bannerView() { return bannerView; }
    public static View feedView()   { return feedView; }
    public static View drawView()   { return drawView; }

    /**
     * destroy errors are only logged; both fields are cleared either way, so ready(BANNER) is
     * false afterwards.
     */
    public static void dropBanner() {
        try { if (cachedBanner != null) cachedBanner.destroy(); }
        catch (Throwable t) { Log.w(TAG, "销毁 Banner 出错 " + t); }
        cachedBanner = null; bannerView = null;
    }

    /**
     * Same as dropBanner for the feed ad and its view.
     */
    public static void dropFeed() {
        try { if (cachedFeed != null) cachedFeed.destroy(); }
        catch (Throwable t) { Log.w(TAG, "销毁信息流出错 " + t); }
        cachedFeed = null; feedView = null;
    }

    /**
     * Same as dropBanner for the draw ad and its view.
     */
    public static void dropDraw() {
        try { if (cachedDraw != null) cachedDraw.destroy(); }
        catch (Throwable t) { Log.w(TAG, "销毁 Draw 出错 " + t); }
        cachedDraw = null; drawView = null;
    }

    /**
     * Returns 0 when no ad is cached, no eCPM info exists, the text does not parse or anything
     * throws; DRAW always gives 0 because ecpmInfo has no case for it.
     */
    public static double ecpm(Kind k) {
        try {
            MediationAdEcpmInfo e = ecpmInfo(k);
            return e == null ? 0d : parseDoubleSafe(e.getEcpm());
        } catch (Throwable t) { return 0d; }
    }

    public static String adnOf(Kind k) {
        try {
            MediationAdEcpmInfo e = ecpmInfo(k);
            return e == null ? "" : adnKey(e.getSdkName());
        } catch (Throwable t) { return ""; }
    }

    /**
     * Trims and parses first; on failure it takes the first signed decimal in the text. " 35.20 "
     * gives 35.2, "ecpm:120.5" gives 120.5, and "abc" gives 0.
     */
    static double parseDoubleSafe(String s) {
        if (s == null) return 0d;
        try { return Double.parseDouble(s.trim()); }
        catch (Throwable t) {
            try {
                Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(s);
                if (m.find()) return Double.parseDouble(m.group());
            } catch (Throwable ig) {}
            return 0d;
        }
    }

    /**
     * Lower-cases the name and checks substrings in order, first match winning, so a name with
     * both "csj" and "ks" maps to "pangle"; an unmatched name comes back lower-cased, and null
     * gives "".
     */
    static String adnKey(String sdkName) {
        if (sdkName == null) return "";
        String v = sdkName.toLowerCase();
        if (v.contains("pangle") || v.contains("csj"))       return "pangle";
        if (v.contains("gdt") || v.contains("ylh"))          return "gdt";
        if (v.contains("baidu"))                              return "baidu";
        if (v.contains("ks") || v.contains("kwai"))           return "ks";
        return v;
    }

    /**
     * Reads the mediation manager of the cached ad of kind k; a missing ad, DRAW, a manager that
     * is not a MediationBaseManager (null included) or any exception gives null.
     */
    private static MediationAdEcpmInfo ecpmInfo(Kind k) {
        try {
            Object mgr = null;
            switch (k) {
                case SPLASH: if (cachedSplash == null) return null;
                             mgr = cachedSplash.getMediationManager(); break;
                case REWARD: if (cachedReward == null) return null;
                             mgr = cachedReward.getMediationManager(); break;
                case FULL:   if (cachedFull == null)   return null;
                             mgr = cachedFull.getMediationManager(); break;
                case BANNER: if (cachedBanner == null) return null;
                             mgr = cachedBanner.getMediationManager(); break;
                case FEED:   if (cachedFeed == null)   return null;
                             mgr = cachedFeed.getMediationManager(); break;
                default: return null;
            }
            if (!(mgr instanceof MediationBaseManager)) return null;
            return ((MediationBaseManager) mgr).getShowEcpm();
        } catch (Throwable t) { return null; }
    }

    /**
     * Uses the raw eCPM string, not the parsed number; e.g. sdkName "csj" with eCPM "12.5" gives
     * "广告源 穿山甲 / eCPM 12.5".
     */
    public static String ecpmText(Kind k) {
        try {
            MediationAdEcpmInfo e = ecpmInfo(k);
            if (e == null) return "";
            return "广告源 " + adnName(e.getSdkName()) + " / eCPM " + e.getEcpm();
        } catch (Throwable t) { return ""; }
    }

    /**
     * Same substring order as adnKey but returns display labels; null gives "?", and an unmatched
     * name keeps its original casing.
     */
    private static String adnName(String sdkName) {
        if (sdkName == null) return "?";
        String v = sdkName.toLowerCase();
        if (v.contains("pangle")  || v.contains("csj")) return "穿山甲";
        if (v.contains("gdt")    || v.contains("ylh")) return "优量汇";
        if (v.contains("baidu"))                        return "百度";
        if (v.contains("ks")     || v.contains("kwai")) return "快手";
        return sdkName;
    }

    /**
     * True when the extra value is Boolean.TRUE or prints as "true"; a missing key prints as
     * "null", so it and any exception give false.
     */
    private static boolean serverVerify(TTRewardVideoAd ad) {
        try {
            Map<String, Object> m = ad.getMediaExtraInfo();
            if (m == null) return false;
            Object v = m.get("reward_extra_key_is_server_verify");
            return Boolean.TRUE.equals(v) || "true".equals(String.valueOf(v));
        } catch (Throwable t) { return false; }
    }

    /**
     * Progress text goes out only when a callback is present.
     */
    private static void state(Cb cb, String s) { if (cb != null) cb.onState(s); }

    /** 给加载失败的错误码配一句人话 */
    private static String whyOf(int code, String msg) {
        // Exact codes are checked before the ranges, so 40006 gets its own text while 40020 gives
        // "请求被拒" and 50001 "服务端问题"; codes below 40000 such as -910 return the SDK message, or a
        // fixed fallback when it is null.
        if (code == 42003) {
            return "账号或广告位被停用了";
        }
        if (code == 40001 || code == 40000) {
            return "参数错，检查广告位 ID";
        }
        if (code == 40006) {
            return "包名和后台登记的不一致 —— 平台校验没过";
        }
        if (code == 40017 || code == 44800) {
            return "广告位刚建的，要等 30 分钟才生效";
        }
        if (code >= 40000 && code < 50000) {
            return "请求被拒";
        }
        if (code >= 50000) {
            return "服务端问题";
        }
        return msg == null ? "网络或配置问题" : msg;
    }

    /**
     * Only static members are used, so construction is blocked.
     */
    private Ads() {}
}
