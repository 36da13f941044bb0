/*
 * Bridges the app to the TAKU ad SDK through reflection alone, so the app builds without linking
 * the SDK and reports errors when the SDK is absent. present() probes the classpath once, and
 * init() must succeed before any load call does real work. Each ad format follows one path: build
 * the SDK object with make(), attach a dynamic-proxy listener that forwards events to a Cb, store
 * the object in a static field, then call its load method. The ready, show and drop methods act on
 * that stored object. All state is static, so each format holds one ad at a time; native ads hold
 * one per slot.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * TAKU 的“Java 胶水层”——【反射版】，不在编译期链接 SDK。
 *
 * <p>只用 {@link Class#forName} 去认：有 SDK 就走 SDK，没 SDK 就静默降级，回调里报错。</p>
 */
public final class Taku {

    /**
     * Log tag used by every message this class writes.
     */
    private static final String TAG = "TakuBridge";

    // —— 关键类名（TAKU 官方包名；写错一个字 = 永远加载不成功） ——
    private static final String C_RV         = "com.anythink.rewardvideo.api.ATRewardVideoAd";
    /**
     * Rewarded-video listener interface; it has no candidate list, so if the class is missing
     * loadReward reaches its catch block and reports onError.
     */
    private static final String C_RV_L       = "com.anythink.rewardvideo.api.ATRewardVideoListener";
    /**
     * present() must load this class together with C_RV before the SDK counts as present.
     */
    private static final String C_ATSDK      = "com.anythink.core.api.ATSDK";
    /**
     * Used only by the second init path, when no three-argument init overload matches.
     */
    private static final String C_ATSDK_CONFIG = "com.anythink.core.api.ATSDKConfig";
    /**
     * Interstitial ad class; loadFull builds it from (ctx, pos) and attaches the listener
     * afterwards through a setter.
     */
    private static final String C_INTER      = "com.anythink.interstitial.api.ATInterstitial";
    /** 插屏监听接口候选：按顺序取第一个在类路径上的。 */
    private static final String[] C_INTER_L = {
        "com.anythink.interstitial.api.ATInterstitialListener",
        "com.anythink.interstitial.api.ATInterstitialExListener",
    };
    /**
     * Native loader; renderNative calls getNativeAd on it once its network listener reports a
     * load.
     */
    private static final String C_NATIVE     = "com.anythink.nativead.api.ATNative";
    /**
     * Splash ad class; its listener goes in through the constructor pool, not through a setter.
     */
    private static final String C_SP         = "com.anythink.splashad.api.ATSplashAd";
    /**
     * 开屏监听接口候选：按顺序取第一个在类路径上的，用它做代理。
     */
    private static final String[] C_SP_L = {
        "com.anythink.splashad.api.ATSplashAdListener",
        "com.anythink.splashad.api.ATSplashAdExListener",
        "com.anythink.splashad.api.ATSplashAdEZListener",
    };
    // 横幅 / 原生相关类名；横幅监听接口同样按顺序取第一个在类路径上的，一个都不在就不挂监听。
    private static final String C_BANNER     = "com.anythink.banner.api.ATBannerView";
    /**
     * If none of these banner listener names loads, the banner still loads, but the SDK's load,
     * failure and close events never reach the Cb.
     */
    private static final String[] C_BANNER_L = {
        "com.anythink.banner.api.ATBannerListener",
        "com.anythink.banner.api.ATBannerExListener",
    };
    /**
     * Of this listener's methods, only onNativeAdLoaded and onNativeAdLoadFail are acted on.
     */
    private static final String C_NATIVE_L   = "com.anythink.nativead.api.ATNativeNetworkListener";
    /**
     * Event listener that hookEvents attaches; it only logs impressions and clicks.
     */
    private static final String C_NATIVE_EV  = "com.anythink.nativead.api.ATNativeEventListener";
    /**
     * Container view that renderNative builds and stores in the slot, returned by feedView and
     * drawNativeView.
     */
    private static final String C_NATIVE_VIEW = "com.anythink.nativead.api.ATNativeAdView";
    /**
     * Built with an empty constructor pool in prepareFeed, so only a no-argument public
     * constructor can produce it.
     */
    private static final String C_PREPARE    = "com.anythink.nativead.api.ATNativePrepareInfo";

    /**
     * probed marks that the classpath check has run, and present holds its result; only the
     * synchronized present() touches them, so the probe runs once per process.
     */
    private static boolean probed, present;
    /**
     * Reason text, set only when the probe fails and then logged.
     */
    private static String why = "";

    /** 包里到底有没有 TAKU——一行类探测，有没有接一目了然。 */
    public static synchronized boolean present() {
        // After the first call the cached answer comes back without asking the class loader again.
        if (probed) return present;
        probed = true;
        try {
            // Loading these two classes is the whole test; any Throwable, such as
            // ClassNotFoundException or a linkage error, counts as absent.
            Class.forName(C_RV);
            Class.forName(C_ATSDK);
            present = true;
        } catch (Throwable t) {
            present = false;
            why = "包里没有 TAKU SDK（" + t.getClass().getSimpleName() + "）";
            Log.i(TAG, "SDK 未接入：" + why);
        }
        return present;
    }

    // =====================  初始化  =====================

    private static boolean inited;
    /**
     * Written only on failure; the load methods add this text to their "not initialized" error.
     */
    private static String initErr = "";

    /**
     * True only after one init path returned normally.
     */
    public static boolean inited() { return inited; }

    public static String initError() { return initErr; }

    /**
     * 初始化 TAKU SDK：先试 {@code ATSDK.init(ctx, appId, appKey)}，
     * 再试用 {@code ATSDKConfig} 造出配置后 {@code ATSDK.init(ctx, config)}。
     */
    public static synchronized void init(Context ctx, String appId, String appKey) {
        // Without the SDK this returns at once and inited stays false; load calls still report
        // "SDK absent", because they check present() first.
        if (!present()) return;
        // A successful init makes repeat calls no-ops, while a failed one leaves inited false, so
        // init can be tried again.
        if (inited) return;
        try {
            Class<?> sdk = Class.forName(C_ATSDK);
            // Path A: a public init whose three parameters accept (Context, String, String); match
            // also accepts it when appId or appKey is null, because a null argument fits any
            // parameter.
            Method m = match(sdk, "init", new Object[]{ctx, appId, appKey});
            if (m != null) {
                m.invoke(null, ctx, appId, appKey);
                inited = true;
                Log.i(TAG, "TAKU init(appId,appKey) 成功");
                return;
            }
            // B 路：ATSDKConfig.newBuilder().setAppId().setAppKey().build() → ATSDK.init(ctx, config)
            Class<?> cfgCls = Class.forName(C_ATSDK_CONFIG);
            Object builder = null;
            // The first public method named newBuilder or builder is invoked statically with no
            // arguments; if it takes parameters or is an instance method, the call throws into the
            // catch block.
            for (Method mm : cfgCls.getMethods()) {
                if ("newBuilder".equals(mm.getName()) || "builder".equals(mm.getName())) {
                    builder = mm.invoke(null);
                    break;
                }
            }
            if (builder == null) {
                // Fallback: the config class's own no-argument constructor, public or not,
                // supplies the builder object.
                for (Constructor<?> k : cfgCls.getDeclaredConstructors()) {
                    if (k.getParameterTypes().length == 0) {
                        k.setAccessible(true);
                        builder = k.newInstance();
                        break;
                    }
                }
            }
            if (builder != null) {
                Class<?> b = builder.getClass();
                // Both setters are optional; a missing one is skipped silently and the config is
                // built without that value.
                Method ma = match(b, "setAppId", new Object[]{appId});
                if (ma != null) ma.invoke(builder, appId);
                Method mk = match(b, "setAppKey", new Object[]{appKey});
                if (mk != null) mk.invoke(builder, appKey);
                Object cfg = null;
                // With no zero-argument build method, cfg stays null and execution falls through
                // to the "no usable init overload" error.
                Method build = match(b, "build", new Object[]{});
                if (build != null) cfg = build.invoke(builder);
                if (cfg != null) {
                    // The two-argument init is chosen by the runtime type of cfg, so any overload
                    // whose second parameter accepts that object qualifies.
                    Method m2 = match(sdk, "init", new Object[]{ctx, cfg});
                    if (m2 != null) {
                        m2.invoke(null, ctx, cfg);
                        inited = true;
                        Log.i(TAG, "TAKU init(ATSDKConfig) 成功");
                        return;
                    }
                }
            }
            // Reached when neither path found a usable method; inited stays false.
            initErr = "找不到可用的 ATSDK.init 重载";
        } catch (Throwable t) {
            // Any exception from either path, including one thrown inside the SDK's own init, ends
            // here, and its full text becomes initErr.
            initErr = "TAKU 初始化失败 " + t;
            Log.e(TAG, initErr, t);
        }
    }

    // =====================  激励视频  =====================

    /** 当前激励广告对象。 */
    private static Object rvAd;
    /** 加载时有没有把 S2S 参数塞进去；onReward 时原样带给回调。 */
    private static boolean rvSsv;

    /**
     * False until loadReward stores an ad and the SDK answers isAdReady with true; boolCall turns
     * a missing method, an exception or a non-Boolean result into false.
     */
    public static boolean rewardReady() {
        return rvAd != null && boolCall(rvAd, "isAdReady");
    }

    /** 真的去平台“拿一条”（异步、回调式）。 */
    public static void loadReward(final Context ctx, String pos,
                                  String userId, String extra, final Cb cb) {
        // Presence is checked before init; each failed check reports one onError and creates no
        // SDK object.
        if (!present()) {
            if (cb != null) cb.onError("TAKU SDK 未接入");
            return;
        }
        if (!inited) {
            if (cb != null) cb.onError("TAKU SDK 没初始化（" + initErr + "）");
            return;
        }
        try {
            Class<?> cls = Class.forName(C_RV);
            Class<?> lis = Class.forName(C_RV_L);

            // make fills the public constructor with the most parameters it can supply from (ctx,
            // pos); a (Context, String) constructor would receive ctx and pos.
            Object ad = make(cls, new Object[]{ctx, pos});
            if (ad == null) {
                if (cb != null) cb.onError("ATRewardVideoAd 构造不出来");
                return;
            }

            // 用动态代理实现 ATRewardVideoListener，只处理关心的几个方法，其余返回 null
            Object listener = Proxy.newProxyInstance(lis.getClassLoader(), new Class[]{lis},
                    new InvocationHandler() {
                        // Every listener method lands here and returns null. Names other than the
                        // five below are ignored, and exceptions thrown by the Cb are logged here,
                        // so they never reach the SDK.
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String n = method.getName();
                            try {
                                if ("onRewardedVideoAdLoaded".equals(n)) {
                                    Log.i(TAG, "TAKU 激励加载成功");
                                    if (cb != null) cb.onReady();
                                } else if ("onRewardedVideoAdFailed".equals(n)
                                        || "onRewardedVideoAdPlayFailed".equals(n)) {
                                    // Load failures and play failures both go to onError; rvAd
                                    // stays stored in both cases.
                                    String e = errText(args);
                                    Log.w(TAG, "TAKU 激励失败 " + e);
                                    if (cb != null) cb.onError(e);
                                } else if ("onRewardedVideoAdPlayStart".equals(n)) {
                                    if (cb != null) cb.onState("开始播放");
                                } else if ("onRewardedVideoAdClosed".equals(n)) {
                                    Log.i(TAG, "TAKU 激励关掉了");
                                    // Clearing rvAd before onFinish makes rewardReady false and
                                    // showReward a no-op until the next load.
                                    rvAd = null;
                                    if (cb != null) cb.onFinish();
                                } else if ("onReward".equals(n)) {
                                    Log.i(TAG, "TAKU 激励发奖 ssv=" + rvSsv);
                                    // rvSsv is static and reset by each loadReward, so this
                                    // reports the flag set by the most recent load call.
                                    if (cb != null) cb.onReward(rvSsv);
                                }
                            } catch (Throwable t) {
                                Log.w(TAG, "TAKU 回调 " + n + " 抛了 " + t);
                            }
                            return null;
                        }
                    });
            // If no setAdListener accepts the proxy, the load still goes ahead, but the SDK sends
            // no events to the Cb.
            Method setLis = match(ad.getClass(), "setAdListener", new Object[]{listener});
            if (setLis != null) setLis.invoke(ad, listener);

            // S2S：优先 setLocalExtra(map)，没有就 setUserData(userId, extra)；都没有只走客户端回调。
            // map 的 key 取 ATAdConst.KEY 里的常量，取不到用默认名。
            rvSsv = false;
            // rvSsv is reset before this block, so it stays false if the block throws; the inner
            // try keeps such a throw from stopping the load.
            try {
                Map<String, Object> mp = new HashMap<>();
                // The keys are the SDK's constants when they can be read, otherwise the fallback
                // names; userId and extra are stored as given, null included.
                mp.put(userIdKey(), userId);
                mp.put(customKey(), extra);
                Method setExtra = match(ad.getClass(), "setLocalExtra", new Object[]{mp});
                // The flag becomes true only after a setter call returns without throwing.
                if (setExtra != null) { setExtra.invoke(ad, mp); rvSsv = true; }
                else {
                    // Fallback: a two-argument setUserData receives userId and extra directly.
                    Method setUser = match(ad.getClass(), "setUserData", new Object[]{userId, extra});
                    if (setUser != null) { setUser.invoke(ad, userId, extra); rvSsv = true; }
                }
                Log.i(TAG, "TAKU 激励 S2S 透传=" + rvSsv + "（userId=" + userId + "）");
            } catch (Throwable t) {
                Log.w(TAG, "TAKU 激励：塞 S2S 参数失败 " + t);  // 失败也继续加载
            }

            // 加载方法按 load / loadAd 依次找
            Method load = match(ad.getClass(), "load", new Object[]{});
            if (load == null) load = match(ad.getClass(), "loadAd", new Object[]{});
            if (load == null) { if (cb != null) cb.onError("找不到 load 方法"); return; }
            // The ad is stored before load runs, so rewardReady can query it as soon as onReady
            // fires; if the invoke throws, the catch block clears it again.
            rvAd = ad;
            load.invoke(ad);
        } catch (Throwable t) {
            // Any failure ends here, including a missing class, and no partly built ad stays
            // stored.
            rvAd = null;   // 任何一步失败都清掉，不留半成品
            if (cb != null) cb.onError("创建失败 " + t);
        }
    }

    /**
     * Does nothing when no ad is stored. Tries show(Activity), then showAd(Activity); errors are
     * only logged and the Cb hears nothing, and rvAd is cleared only by the close callback.
     */
    public static void showReward(Activity act) {
        if (rvAd == null) return;
        try {
            Method m = match(rvAd.getClass(), "show", new Object[]{act});
            if (m == null) m = match(rvAd.getClass(), "showAd", new Object[]{act});
            if (m == null) { Log.w(TAG, "TAKU 激励找不到 show(Activity)"); return; }
            m.invoke(rvAd, act);
        } catch (Throwable t) {
            Log.e(TAG, "TAKU 激励展示失败 " + t);
        }
    }

    // =====================  插屏（中插）  =====================

    private static Object itAd;

    /**
     * Same rule as rewardReady, applied to the stored interstitial.
     */
    public static boolean fullReady() {
        return itAd != null && boolCall(itAd, "isAdReady");
    }

    /** 真的去平台“拿一条”插屏（异步、回调式）——ATInterstitial，先挂监听再 loadAd。 */
    public static void loadFull(final Context ctx, String pos, final Cb cb) {
        // Both precondition failures are reported through the Cb without touching the SDK.
        if (!present()) { if (cb != null) cb.onError("TAKU SDK 未接入"); return; }
        if (!inited) { if (cb != null) cb.onError("TAKU SDK 没初始化（" + initErr + "）"); return; }
        try {
            Class<?> cls = Class.forName(C_INTER);
            Class<?> lis = null;
            // The first name that loads wins: break runs only after forName succeeds, and a
            // failure moves on to the next candidate.
            for (String n : C_INTER_L) {
                try { lis = Class.forName(n); break; } catch (Throwable ignore) {}
            }
            Object listener = null;
            if (lis != null) {
                listener = Proxy.newProxyInstance(lis.getClassLoader(), new Class[]{lis},
                        new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String n = method.getName();
                        try {
                            // The checks run in order on name fragments. A method named
                            // onInterstitialAdLoadFail does not end with "Loaded" but contains
                            // "Fail", so it goes to onError; a name containing both "Show" and
                            // "Fail" would also count as a failure.
                            if (n.endsWith("Loaded") || "onAdLoaded".equals(n)) {
                                Log.i(TAG, "TAKU 插屏加载成功");
                                if (cb != null) cb.onReady();
                            } else if (n.contains("Fail") || n.contains("Error")
                                    || n.contains("Timeout")) {
                                String e = errText(args);
                                Log.w(TAG, "TAKU 插屏失败 " + e);
                                // Unlike the rewarded path, a failure here also drops the stored
                                // ad, so fullReady turns false.
                                itAd = null;
                                if (cb != null) cb.onError(e);
                            } else if (n.contains("Dismiss") || n.contains("Close")) {
                                Log.i(TAG, "TAKU 插屏关掉了");
                                // Closing clears the ad, so a fresh loadFull is needed before the
                                // next show.
                                itAd = null;
                                if (cb != null) cb.onFinish();
                            } else if (n.contains("Show")) {
                                if (cb != null) cb.onState("TAKU 插屏已展示");
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "TAKU 插屏回调 " + n + " 抛了 " + t);
                        }
                        return null;
                    }
                });
            }
            // The constructor pool holds only ctx and pos, so the listener can only be attached by
            // the setter below.
            Object ad = make(cls, new Object[]{ctx, pos});
            if (ad == null) { if (cb != null) cb.onError("ATInterstitial 构造不出来"); return; }
            if (listener != null) {
                // Tries setInterstitialListener first, then setAdListener; if neither matches, the
                // ad loads with no Cb events.
                Method sl = match(ad.getClass(), "setInterstitialListener", new Object[]{listener});
                if (sl == null) sl = match(ad.getClass(), "setAdListener", new Object[]{listener});
                if (sl != null) sl.invoke(ad, listener);
            }
            // This tries loadAd before load, the reverse of the rewarded order.
            Method load = match(ad.getClass(), "loadAd", new Object[]{});
            if (load == null) load = match(ad.getClass(), "load", new Object[]{});
            if (load == null) { if (cb != null) cb.onError("找不到 loadAd 方法"); return; }
            // Stored before load runs, for the same reason as rvAd; the catch block clears it on
            // failure.
            itAd = ad;
            load.invoke(ad);
        } catch (Throwable t) {
            itAd = null;   // 任何一步失败都清掉，不留半成品
            if (cb != null) cb.onError("TAKU 插屏创建失败 " + t);
        }
    }

    /**
     * Mirrors showReward: show(Activity), then showAd(Activity), with errors only logged.
     */
    public static void showFull(Activity act) {
        if (itAd == null) return;
        try {
            Method m = match(itAd.getClass(), "show", new Object[]{act});
            if (m == null) m = match(itAd.getClass(), "showAd", new Object[]{act});
            if (m == null) { Log.w(TAG, "TAKU 插屏找不到 show(Activity)"); return; }
            m.invoke(itAd, act);
        } catch (Throwable t) {
            Log.e(TAG, "TAKU 插屏展示失败 " + t);
        }
    }

    /** 丢掉缓存的插屏。 */
    public static void dropFull() { itAd = null; }

    // =====================  开屏  =====================

    private static Object spAd;
    /**
     * spBox, spAd and spAct are cleared together by dropSplash, so showSplash never pairs an old
     * container with a new ad.
     */
    private static ViewGroup spBox;   // 加载时给的容器，展示时没传容器就用它
    /**
     * Set only when loadSplash received an Activity as its context, otherwise null.
     */
    private static Activity spAct;

    /** 真的去平台“拿一条开屏”（异步、回调式）。 */
    public static void loadSplash(final Context ctx, final ViewGroup container, String pos,
                                  int timeoutMs, final Cb cb) {
        // Same precondition order as the other formats.
        if (!present()) { if (cb != null) cb.onError("TAKU SDK 未接入"); return; }
        if (!inited) { if (cb != null) cb.onError("TAKU SDK 没初始化（" + initErr + "）"); return; }
        try {
            Class<?> cls = Class.forName(C_SP);
            Class<?> lis = null;
            // 开屏监听接口按顺序取第一个在类路径上的
            for (String n : C_SP_L) {
                // First loadable listener name wins; if none loads, listener stays null and is
                // left out of the constructor pool.
                try { lis = Class.forName(n); break; } catch (Throwable ignore) { }
            }
            Object listener = null;
            if (lis != null) {
                listener = Proxy.newProxyInstance(lis.getClassLoader(), new Class[]{lis},
                        new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // 各版本方法名不同，按名字片段匹配
                        String n = method.getName();
                        try {
                            // Same fragment order as the interstitial. Both failure and close call
                            // dropSplash, so splashReady turns false and showSplash turns into a
                            // no-op until the next load.
                            if (n.endsWith("Loaded") || "onAdLoaded".equals(n)) {
                                Log.i(TAG, "TAKU 开屏加载成功");
                                if (cb != null) cb.onReady();
                            } else if (n.contains("Fail") || n.contains("Error")
                                    || n.contains("Timeout")) {
                                // A failure drops the splash, so no finished Activity or
                                // container stays held.
                                dropSplash();
                                if (cb != null) cb.onError(errText(args));
                            } else if (n.contains("Dismiss") || n.contains("Close")) {
                                dropSplash();
                                if (cb != null) cb.onFinish();
                            } else if (n.contains("Show")) {
                                if (cb != null) cb.onState("开屏已展示");
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "TAKU 开屏回调 " + n + " 抛了 " + t);
                        }
                        return null;
                    }
                });
            }
            // 按类型从候选参数里凑 ATSplashAd 的构造器，不硬编码签名
            Object ad = make(cls, new Object[]{ctx, container, pos, timeoutMs, listener});
            // make matches by type from (ctx, container, pos, timeoutMs, listener). timeoutMs fits
            // an int parameter through wrap, and a null container or listener is skipped, so a
            // constructor that needs that type cannot be picked.
            if (ad == null) { if (cb != null) cb.onError("ATSplashAd 构造不出来"); return; }
            // 加载方法按 loadAd / load 依次找
            Method load = match(ad.getClass(), "loadAd", new Object[]{});
            if (load == null) load = match(ad.getClass(), "load", new Object[]{});
            if (load == null) { if (cb != null) cb.onError("找不到 loadAd 方法"); return; }
            // The splash fields are set only once a load method exists, right before it runs;
            // container may be null here and is then supplied at show time.
            spAd = ad; spBox = container; spAct = (ctx instanceof Activity) ? (Activity) ctx : null;
            load.invoke(ad);
        } catch (Throwable t) {
            // Clears all three splash fields on any failure.
            dropSplash();   // 任何一步失败都清掉，不留半成品
            if (cb != null) cb.onError("创建失败 " + t);
        }
    }

    /** isAdReady 或 isReady 任一为真就算就绪。 */
    public static boolean splashReady() {
        // Either method name counts as ready; a missing method counts as false.
        return spAd != null && (boolCall(spAd, "isAdReady") || boolCall(spAd, "isReady"));
    }

    /** 展示开屏；act / container 为空时用加载时记下的。 */
    public static void showSplash(Activity act, ViewGroup container) {
        // Without a stored ad this is a no-op, even when both arguments are given.
        if (spAd == null) return;
        // Each argument falls back on its own: showSplash(null, box) uses the stored Activity with
        // the given box.
        Activity a = act != null ? act : spAct;
        ViewGroup box = container != null ? container : spBox;
        // Both values are needed because the show call below takes (Activity, ViewGroup).
        if (a == null || box == null) {
            // 缺 Activity 或容器就不展示，只打日志
            Log.w(TAG, "TAKU 开屏展示缺 Activity 或容器（act=" + a + " box=" + box + "）");
            return;
        }
        try {
            // show(Activity, ViewGroup)——开屏要传容器进去
            Method m = match(spAd.getClass(), "show", new Object[]{a, box});
            if (m == null) m = match(spAd.getClass(), "showAd", new Object[]{a, box});
            if (m == null) { Log.w(TAG, "TAKU 开屏找不到 show(Activity, ViewGroup)"); return; }
            m.invoke(spAd, a, box);
        } catch (Throwable t) {
            Log.e(TAG, "TAKU 开屏展示失败 " + t);
        }
    }

    /**
     * Only drops references; the SDK object gets no destroy call. The splash listener also calls
     * this on failure and close.
     */
    public static void dropSplash() {
        spAd = null; spBox = null; spAct = null;
    }

    // =====================  横幅 Banner  =====================

    private static View bvAd;   // 横幅 View（ATBannerView 本身）

    /** 拿一条横幅——异步、回调式，宽高按 dp 传进去。
     *  setPlacementId + setLocalExtra(宽高) + 监听 + loadAd。 */
    public static void loadBanner(final Context ctx, String pos, float widthDp, float heightDp, final Cb cb) {
        // Unlike the other formats, each early failure here is logged as well as reported.
        if (!present()) {
            Log.w(TAG, "TAKU 横幅：SDK 未接入");
            if (cb != null) cb.onError("TAKU SDK 未接入");
            return;
        }
        if (!inited) {
            Log.w(TAG, "TAKU 横幅：SDK 没初始化（" + initErr + "）");
            if (cb != null) cb.onError("TAKU SDK 没初始化（" + initErr + "）");
            return;
        }
        // Sizes are logged rounded; 320.4 x 50.6 dp shows as 321... no: 320 x 51 dp.
        Log.i(TAG, "TAKU 横幅请求 pos=" + pos + " 尺寸=" + Math.round(widthDp) + "x" + Math.round(heightDp) + "dp");
        try {
            Class<?> cls = Class.forName(C_BANNER);
            // With a pool of just ctx, a (Context) constructor beats a no-argument one, because
            // the constructor with more parameters wins.
            Object v = make(cls, new Object[]{ctx});
            if (v == null) { if (cb != null) cb.onError("ATBannerView 构造不出来"); return; }

            // setPlacementId(String)——找不到就直接报错
            Method sp = match(v.getClass(), "setPlacementId", new Object[]{pos});
            // Without a placement there is nothing to load, so this is a hard failure, unlike the
            // optional size and listener steps.
            if (sp == null) { if (cb != null) cb.onError("找不到 setPlacementId"); return; }
            sp.invoke(v, pos);

            // 宽高经 setLocalExtra 传入，key 取 ATAdConst.KEY 的常量
            setBannerSize(v, widthDp, heightDp);

            // 监听：先 setBannerAdListener，找不到再 setAdListener
            Class<?> lis = null;
            // First loadable banner listener name wins.
            for (String n : C_BANNER_L) {
                try { lis = Class.forName(n); break; } catch (Throwable ignore) { }
            }
            if (lis != null) {
                Object listener = Proxy.newProxyInstance(lis.getClassLoader(), new Class[]{lis},
                        new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String n = method.getName();
                        try {
                            // An auto-refresh success is reported as another onReady, so one
                            // loadBanner can produce several onReady calls.
                            if ("onBannerLoaded".equals(n) || "onBannerAutoRefreshed".equals(n)) {
                                Log.i(TAG, "TAKU 横幅加载成功");
                                if (cb != null) cb.onReady();
                            } else if ("onBannerFailed".equals(n) || "onBannerAutoRefreshFail".equals(n)) {
                                // Failures, including failed auto-refreshes, leave bvAd in place,
                                // so bannerView keeps returning the view.
                                Log.w(TAG, "TAKU 横幅失败：" + errText(args));
                                if (cb != null) cb.onError(errText(args));
                            } else if ("onBannerClose".equals(n)) {
                                // Only a close clears the stored banner before onFinish.
                                bvAd = null;
                                if (cb != null) cb.onFinish();
                            } else if ("onBannerShow".equals(n)) {
                                if (cb != null) cb.onState("TAKU 横幅已展示");
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "TAKU 横幅回调 " + n + " 抛了 " + t);
                        }
                        return null;
                    }
                });
                // Tries setBannerAdListener first, then setAdListener.
                Method sl = match(v.getClass(), "setBannerAdListener", new Object[]{listener});
                if (sl == null) sl = match(v.getClass(), "setAdListener", new Object[]{listener});
                if (sl != null) sl.invoke(v, listener);
            }

            // Only loadAd is tried here; there is no fallback to load.
            Method load = match(v.getClass(), "loadAd", new Object[]{});
            if (load == null) { if (cb != null) cb.onError("找不到 loadAd"); return; }
            // If the SDK object is not a View, the cast throws into the catch block, which leaves
            // bvAd null.
            bvAd = (View) v;
            load.invoke(v);
        } catch (Throwable t) {   // 任何一步失败都清掉，不留半成品
            bvAd = null;
            if (cb != null) cb.onError("TAKU 横幅创建失败 " + t);
        }
    }

    /**
     * Both key constants must be readable; if the KEY class or either field is missing, the
     * exception is only logged and loadBanner goes on without a size. For example, 320.6 x 50.2 dp
     * gives 321 and 50.
     */
    private static void setBannerSize(Object bannerView, float widthDp, float heightDp) {
        try {
            Class<?> keyCls = Class.forName("com.anythink.core.api.ATAdConst$KEY");
            String kW = (String) keyCls.getField("AD_WIDTH").get(null);
            String kH = (String) keyCls.getField("AD_HEIGHT").get(null);
            // The size values go in as Integer, boxed from Math.round(float).
            Map extra = new HashMap();
            extra.put(kW, Math.round(widthDp));   // 按 dp 传，不乘 density
            extra.put(kH, Math.round(heightDp));
            // match checks the runtime type HashMap, which fits a Map parameter.
            Method sle = match(bannerView.getClass(), "setLocalExtra", new Object[]{extra});
            if (sle != null) {
                sle.invoke(bannerView, extra);
                Log.i(TAG, "TAKU 横幅尺寸已设 " + Math.round(widthDp) + "x" + Math.round(heightDp) + "dp");
            } else {
                Log.w(TAG, "TAKU 横幅：找不到 setLocalExtra，尺寸没设上");
            }
        } catch (Throwable t) {
            Log.w(TAG, "TAKU 横幅设尺寸失败 " + t);
        }
    }

    /** 横幅 View（没有就 null）。 */
    public static View bannerView() { return bvAd; }

    /** 只清引用。 */
    public static void dropBanner() { bvAd = null; }

    // =====================  原生 Native（信息流 / draw）  =====================

    /**
     * 一个原生广告槽——feed / drawNative 各一个，互不覆盖。
     */
    private static final class NativeSlot {
        /**
         * Set by renderNative before the view is built, so dropSlot can release it even if
         * rendering fails partway.
         */
        Object ad;       // getNativeAd() 拿到的广告对象，丢槽时 destory
        /**
         * Set just before the request is made; renderNative treats a null here as a dropped slot.
         */
        Object handle;   // ATNative 加载器
        /**
         * Set only at the end of a successful render.
         */
        View view;       // 承载 View（ATNativeAdView）
    }

    /**
     * Feed and draw each have their own slot and never overwrite each other; a second load into
     * the same slot releases the first.
     */
    private static final NativeSlot SLOT_FEED = new NativeSlot();
    private static final NativeSlot SLOT_DRAW = new NativeSlot();

    /** 加载信息流广告。 */
    public static void loadFeed(Context ctx, String pos, final Cb cb) {
        // Loads into the feed slot; the result is read through feedView.
        loadNative(ctx, pos, SLOT_FEED, cb);
    }

    /** 加载 draw 原生广告。 */
    public static void loadDrawNative(Context ctx, String pos, final Cb cb) {
        // Loads into the draw slot; the result is read through drawNativeView.
        loadNative(ctx, pos, SLOT_DRAW, cb);
    }

    /**
     * 原生加载：构造 ATNative(ctx, pos, ATNativeNetworkListener) 后 makeAdRequest；
     * 加载成功后在 {@link #renderNative} 里渲染。
     */
    private static void loadNative(Context ctx, String pos, NativeSlot slot, final Cb cb) {
        // Precondition failures return before the old slot is dropped, so a previously rendered ad
        // survives them.
        if (!present()) { if (cb != null) cb.onError("TAKU SDK 未接入"); return; }
        if (!inited) { if (cb != null) cb.onError("TAKU SDK 没初始化（" + initErr + "）"); return; }
        // The old ad is destroyed before the new request, so the slot's view reads null until the
        // new render succeeds.
        dropSlot(slot);   // 先清旧的
        try {
            Class<?> cls = Class.forName(C_NATIVE);
            Class<?> lis = Class.forName(C_NATIVE_L);
            // The proxy captures ctx, slot and cb, so the render uses the same slot and context as
            // the request.
            Object listener = Proxy.newProxyInstance(lis.getClassLoader(), new Class[]{lis},
                    new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String n = method.getName();
                    try {
                        // A successful load does not call onReady directly; renderNative calls it
                        // after building the view, or calls onError instead.
                        if ("onNativeAdLoaded".equals(n)) {
                            renderNative(ctx, slot, cb);
                        } else if ("onNativeAdLoadFail".equals(n)) {
                            String e = errText(args);
                            Log.w(TAG, "TAKU 原生加载失败 " + e);
                            if (cb != null) cb.onError(e);
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "TAKU 原生回调 " + n + " 抛了 " + t);
                    }
                    return null;
                }
            });
            // 请求方法按 makeAdRequest / loadAd 依次找
            Object at = make(cls, new Object[]{ctx, pos, listener});
            // The loader is built by type from (ctx, pos, listener); a missing match means no
            // request is made.
            if (at == null) { if (cb != null) cb.onError("ATNative 构造不出来"); return; }
            Method load = match(at.getClass(), "makeAdRequest", new Object[]{});
            if (load == null) load = match(at.getClass(), "loadAd", new Object[]{});
            if (load == null) { if (cb != null) cb.onError("找不到 makeAdRequest"); return; }
            // The loader is stored before the request so renderNative can read it from the slot.
            slot.handle = at;
            load.invoke(at);
        } catch (Throwable t) {
            if (cb != null) cb.onError("TAKU 原生创建失败 " + t);
        }
    }

    // 广告已加载——构造 adView + 填素材 + 注册点击区，完成后回调 onReady。
    private static void renderNative(Context ctx, NativeSlot slot, Cb cb) {
        try {
            // A null loader means the slot was dropped, for example by dropFeed or a newer load,
            // between request and callback.
            if (slot.handle == null) { if (cb != null) cb.onError("ATNative 没了"); return; }
            Method g = match(slot.handle.getClass(), "getNativeAd", new Object[]{});
            // A missing getNativeAd is treated like a null result.
            Object ad = (g != null) ? g.invoke(slot.handle) : null;
            if (ad == null) { if (cb != null) cb.onError("getNativeAd 返回空"); return; }
            // Stored before any view work, so a later failure still leaves an ad that dropSlot
            // will destroy.
            slot.ad = ad;
            // Event hooks are best effort; hookEvents swallows its own errors.
            hookEvents(ad);   // 挂曝光/点击日志，失败不影响渲染

            Class<?> viewCls = Class.forName(C_NATIVE_VIEW);
            // A failed construction leaves slot.ad set and slot.view null.
            View adView = (View) make(viewCls, new Object[]{ctx});
            if (adView == null) { if (cb != null) cb.onError("ATNativeAdView 构造不出来"); return; }

            // 非模板（自渲染）广告才用本地布局
            View self = null;
            // boolCall returns false when isNativeExpress is missing, so such an ad gets the local
            // layout.
            boolean express = boolCall(ad, "isNativeExpress");
            if (!express) {
                // Inflated without a parent, so the layout has no parent until it is added below.
                self = LayoutInflater.from(ctx).inflate(R.layout.taku_native_feed, null);
            }
            Log.i(TAG, "TAKU 原生到货 express=" + express
                    + " self=" + (self == null ? "null" : "自渲染布局"));

            // For express ads self is null, which match accepts for any parameter type; a missing
            // renderAdContainer is skipped.
            Method r = match(ad.getClass(), "renderAdContainer", new Object[]{adView, self});
            if (r != null) r.invoke(ad, adView, self);

            if (self != null) {
                // Materials are filled before the click views are registered.
                fillMaterial(ad, self);
                prepareFeed(ad, adView, self);
                // 自渲染布局还没挂上就加进 adView
                if (adView instanceof ViewGroup && self.getParent() == null) {
                    ((ViewGroup) adView).addView(self, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // Stored last, so feedView and drawNativeView return a view only after rendering
            // succeeded.
            slot.view = adView;
            Log.i(TAG, "TAKU 原生已就绪 child=" + (adView instanceof ViewGroup
                    ? ((ViewGroup) adView).getChildCount() : -1));
            if (cb != null) cb.onReady();
        } catch (Throwable t) {
            if (cb != null) cb.onError("TAKU 原生渲染失败 " + t);
        }
    }

    /** 挂曝光/点击监听（只打日志）；找不到 setNativeEventListener 就算了。 */
    private static void hookEvents(Object ad) {
        // Only logs impressions and clicks; the Cb is never called from here.
        try {
            Class<?> evCls = Class.forName(C_NATIVE_EV);
            Object ev = Proxy.newProxyInstance(evCls.getClassLoader(), new Class[]{evCls},
                    new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String n = method.getName();
                    if ("onAdImpressed".equals(n)) {
                        Log.i(TAG, "TAKU 信息流曝光");
                    } else if ("onAdClicked".equals(n)) {
                        Log.i(TAG, "TAKU 信息流被点击");
                    }
                    return null;
                }
            });
            // Skipped silently if the ad has no matching setter.
            Method se = match(ad.getClass(), "setNativeEventListener", new Object[]{ev});
            if (se != null) se.invoke(ad, ev);
        } catch (Throwable ignore) {}   // 挂不上也不影响加载
    }

    /** 把 getAdMaterial() 的素材填进自渲染布局。 */
    private static void fillMaterial(Object ad, View self) {
        try {
            // A missing getAdMaterial is treated like a null material.
            Method gm = match(ad.getClass(), "getAdMaterial", new Object[]{});
            Object m = (gm != null) ? gm.invoke(ad) : null;
            if (m == null) { Log.w(TAG, "TAKU 信息流没有素材对象"); return; }

            // Each text view is hidden when its getter is missing, throws, or returns empty.
            setText(self, R.id.tk_native_title, str(m, "getTitle"));
            setText(self, R.id.tk_native_desc, str(m, "getDescriptionText"));
            setText(self, R.id.tk_native_cta, str(m, "getCallToActionText"));
            setText(self, R.id.tk_native_from, str(m, "getAdFrom"));

            // 广告标识 View 放进 logo 容器
            Method gl = match(m.getClass(), "getAdLogoView", new Object[]{});
            // Whatever the getter returns is checked as a View below; anything else is ignored.
            Object logo = (gl != null) ? gl.invoke(m) : null;
            FrameLayout box = self.findViewById(R.id.tk_native_logo);
            // The logo replaces any earlier children of the container.
            if (logo instanceof View && box != null) { box.removeAllViews(); box.addView((View) logo); }

            // 图片：后台拉取
            ImageView icon = self.findViewById(R.id.tk_native_icon);
            ImageView main = self.findViewById(R.id.tk_native_img);
            // Images arrive asynchronously, so this method returns before they are shown.
            loadImg(icon, str(m, "getIconImageUrl"));
            loadImg(main, str(m, "getMainImageUrl"));
        } catch (Throwable t) {
            Log.w(TAG, "TAKU 素材填充失败 " + t);
        }
    }

    /** 用 ATNativePrepareInfo 注册点击区域，再调 prepare。 */
    private static void prepareFeed(Object ad, View adView, View self) {
        try {
            // A failed construction quietly skips click registration.
            Object info = make(Class.forName(C_PREPARE), new Object[]{});
            if (info == null) return;
            // The inflated layout becomes the parent view when the setter exists.
            Method sp = match(info.getClass(), "setParentView", new Object[]{self});
            if (sp != null) sp.invoke(info, self);
            // Each view is linked only if both the view id and the setter exist.
            link(info, "setTitleView", self, R.id.tk_native_title);
            link(info, "setDescView", self, R.id.tk_native_desc);
            link(info, "setCtaView", self, R.id.tk_native_cta);
            link(info, "setIconView", self, R.id.tk_native_icon);
            link(info, "setMainImageView", self, R.id.tk_native_img);
            // prepare 先试 (adView, info)，再试 (adView, self, info)
            Method p = match(ad.getClass(), "prepare", new Object[]{adView, info});
            // If the two-argument form is missing, the three-argument form with the layout in the
            // middle is tried.
            if (p == null) p = match(ad.getClass(), "prepare", new Object[]{adView, self, info});
            if (p != null) {
                // The parameter count of the matched method decides which argument list to pass.
                if (p.getParameterTypes().length == 2) { p.invoke(ad, adView, info); }
                else { p.invoke(ad, adView, self, info); }
            } else {
                Log.w(TAG, "TAKU prepare 找不到匹配签名");  // 点击区域没注册上
                return;
            }
            Log.i(TAG, "TAKU 信息流点击区域已注册");
        } catch (Throwable t) {
            Log.w(TAG, "TAKU prepare 失败 " + t);
        }
    }

    /** 按 id 找到 View，交给 PrepareInfo 的对应 setter；找不到就跳过。 */
    private static void link(Object info, String setter, View root, int id) {
        // Ids missing from the layout are skipped.
        View v = root.findViewById(id);
        if (v == null) return;
        Method m = match(info.getClass(), setter, new Object[]{v});
        // Errors from the setter are ignored, so one failed link does not stop the others.
        if (m != null) { try { m.invoke(info, v); } catch (Throwable ignore) {} }
    }

    private static void setText(View root, int id, String s) {
        View v = root.findViewById(id);
        // A missing id or a non-TextView is ignored.
        if (!(v instanceof TextView)) return;
        TextView tv = (TextView) v;
        // Null or empty text hides the view instead of showing a blank one.
        if (s == null || s.length() == 0) { tv.setVisibility(View.GONE); return; }
        tv.setText(s);
    }

    /**
     * 后台线程用 HttpURLConnection 拉图，解码后回主线程设置；没有 url 就隐藏。
     */
    private static void loadImg(final ImageView iv, final String url) {
        if (iv == null) return;
        if (url == null || url.length() == 0) { iv.setVisibility(View.GONE); return; }
        // The handler is bound to the main looper, so setImageBitmap runs on the UI thread.
        final Handler h = new Handler(Looper.getMainLooper());
        // Starts one new thread per image; nothing cancels it if the view goes away.
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    // Connect timeout 8000 ms and read timeout 12000 ms; running past either
                    // throws into the catch block and is only logged.
                    c.setConnectTimeout(8000);
                    c.setReadTimeout(12000);
                    c.setInstanceFollowRedirects(true);
                    InputStream in = c.getInputStream();
                    // decodeStream returns null for data it cannot decode; then nothing is posted
                    // and the view keeps its current content.
                    final Bitmap b = BitmapFactory.decodeStream(in);
                    try { in.close(); } catch (Throwable ignore) {}
                    if (b != null) h.post(new Runnable() { public void run() { iv.setImageBitmap(b); } });
                } catch (Throwable t) {
                    Log.w(TAG, "TAKU 图片拉不到 " + url + " " + t);
                } finally {
                    // The connection is disconnected whether the fetch worked or not.
                    if (c != null) { try { c.disconnect(); } catch (Throwable ignore) {} }
                }
            }
        }).start();
    }

    /** 反射调无参 getter 取字符串；找不到或出错返回 null。 */
    private static String str(Object o, String name) {
        try {
            Method m = match(o.getClass(), name, new Object[]{});
            if (m == null) return null;
            Object r = m.invoke(o);
            // Non-String results are turned into text with String.valueOf; a null result stays
            // null.
            return (r != null) ? String.valueOf(r) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** 信息流承载 View（没有就 null）。 */
    public static View feedView() { return SLOT_FEED.view; }

    /** draw 原生承载 View（没有就 null）。 */
    public static View drawNativeView() { return SLOT_DRAW.view; }

    /** 释放信息流广告（ad）+ 承载 View。 */
    public static void dropFeed() { dropSlot(SLOT_FEED); }

    /**
     * Releases the draw slot the same way dropFeed releases the feed slot.
     */
    public static void dropDrawNative() { dropSlot(SLOT_DRAW); }

    private static void dropSlot(NativeSlot slot) {
        // Calls the zero-argument method named "destory" on the ad if it has one; any error is
        // ignored.
        try { if (slot.ad != null) { Method d = match(slot.ad.getClass(), "destory", new Object[]{}); if (d != null) d.invoke(slot.ad); } } catch (Throwable ignore) {}
        // The references are cleared even when the destroy call failed or was missing.
        slot.view = null; slot.handle = null; slot.ad = null;
    }

    // S2S 参数的 key：优先取 ATAdConst.KEY 里的常量，取不到用默认名。
    private static String userIdKey() {
        // Uses the SDK's USER_ID constant when it can be read, otherwise "user_id".
        String v = constOf("com.anythink.core.api.ATAdConst$KEY", "USER_ID");
        return v != null ? v : "user_id";
    }
    private static String customKey() {
        // Tries USER_CUSTOM_DATA, then USER_EXTRA_DATA, then the literal "user_custom_data".
        String v = constOf("com.anythink.core.api.ATAdConst$KEY", "USER_CUSTOM_DATA");
        if (v != null) return v;
        v = constOf("com.anythink.core.api.ATAdConst$KEY", "USER_EXTRA_DATA");
        return v != null ? v : "user_custom_data";
    }
    /**
     * Reads a public static field; a missing class or field, or a null value, gives null.
     */
    private static String constOf(String cls, String field) {
        try {
            Field f = Class.forName(cls).getField(field);
            Object v = f.get(null);
            return v != null ? String.valueOf(v) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    // ========== 反射小工具（只认公开方法/构造器）==========

    private static Method match(Class<?> cls, String name, Object[] args) {
        // Searches only public methods, inherited ones included, and returns the first that fits;
        // getMethods has no fixed order, so several fitting overloads may resolve differently.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name)) continue;
            Class<?>[] ps = m.getParameterTypes();
            // A null args array counts as zero arguments.
            if (ps.length != (args == null ? 0 : args.length)) continue;
            boolean ok = true;
            for (int i = 0; i < ps.length; i++) {
                Object a = args[i];
                // A null argument fits any parameter, primitive ones included.
                if (a == null) continue;
                Class<?> p = ps[i];
                // Primitive parameters are checked against their wrapper types: an Integer
                // argument fits int, a Long does not.
                if (p.isPrimitive()) { if (!wrap(p).isInstance(a)) { ok = false; break; } }
                else if (!p.isInstance(a)) { ok = false; break; }
            }
            if (ok) {
                // Failing to make the method accessible is ignored.
                try { m.setAccessible(true); } catch (Throwable ignore) {}
                return m;
            }
        }
        return null;
    }

    /**
     * Calls a zero-argument method by name and reports its boolean result.
     */
    private static boolean boolCall(Object target, String name) {
        try {
            Method m = match(target.getClass(), name, new Object[]{});
            if (m == null) return false;
            Object r = m.invoke(target);
            // Only a Boolean true gives true; a missing method, an exception, null or any other
            // type gives false.
            return (r instanceof Boolean) && (Boolean) r;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 从候选池里按类型给构造器配参数，能配齐的里面取参数最多的那个。 */
    private static Object make(Class<?> cls, Object[] pool) {
        Constructor<?> best = null;
        Object[] bestArgs = null;
        // Considers public constructors only.
        for (Constructor<?> k : cls.getConstructors()) {
            Class<?>[] ps = k.getParameterTypes();
            Object[] filled = new Object[ps.length];
            boolean ok = true;
            for (int i = 0; i < ps.length; i++) {
                Class<?> p = ps[i];
                Object hit = null;
                // The pool is scanned in order and the first fitting entry wins, so two String
                // parameters both get the first String, and an Object parameter gets the first
                // non-null entry.
                for (Object o : pool) {
                    if (o == null) continue;
                    boolean fit = p.isPrimitive()
                            ? (wrap(p).isInstance(o))
                            : p.isInstance(o);
                    if (!fit && p.isInterface() && p.isInstance(o)) fit = true;
                    if (fit) { hit = o; break; }
                }
                // One parameter that cannot be filled rules out the whole constructor.
                if (hit == null) { ok = false; break; }
                filled[i] = hit;
            }
            // Only a strictly longer parameter list replaces the current best. From the pool (ctx,
            // pos), (Context) and (Context, String) both fit, and the two-parameter constructor is
            // chosen.
            if (ok && (best == null || ps.length > best.getParameterTypes().length)) {
                best = k;    // 参数多的优先
                bestArgs = filled;
            }
        }
        if (best == null) return null;
        try {
            // A constructor that throws is logged and yields null, which callers report as "cannot
            // construct".
            best.setAccessible(true);
            return best.newInstance(bestArgs);
        } catch (Throwable t) {
            Log.w(TAG, "构造 " + cls.getSimpleName() + " 失败 " + t);
            return null;
        }
    }

    /**
     * Non-primitive types come back unchanged.
     */
    private static Class<?> wrap(Class<?> p) {
        if (p == boolean.class) return Boolean.class;
        if (p == int.class) return Integer.class;
        if (p == long.class) return Long.class;
        if (p == float.class) return Float.class;
        if (p == double.class) return Double.class;
        if (p == short.class) return Short.class;
        if (p == byte.class) return Byte.class;
        if (p == char.class) return Character.class;
        return p;
    }

    /** 把回调参数拼成错误文本：字符串直接用，其他对象依次试几个取描述的方法。 */
    private static String errText(Object[] args) {
        // A null args array gives an empty string, without the fallback message below.
        if (args == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            if (a == null) continue;
            // String arguments are appended as they are, separated by single spaces.
            if (a instanceof String) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(a);
                continue;
            }
            // Getters are tried in order and the first non-null result is used. Since every object
            // has a public toString, most objects give some text; ("timeout", err) would yield
            // "timeout" followed by err's getFullErrorInfo result if that method exists.
            for (String g : new String[]{"getFullErrorInfo", "getDesc", "getMessage", "toString"}) {
                try {
                    Method m = match(a.getClass(), g, new Object[]{});
                    if (m == null) continue;
                    Object v = m.invoke(a);
                    if (v != null) {
                        if (sb.length() > 0) sb.append(" ");
                        sb.append(String.valueOf(v));
                        break;
                    }
                } catch (Throwable ignore) {}
            }
        }
        // When nothing usable was collected, a fixed fallback message is returned.
        String s = sb.toString().trim();
        return s.isEmpty() ? "TAKU 报了个错（没给原因）" : s;
    }

    /**
     * No instances: everything here is static, and the shared state lives in the static fields.
     */
    private Taku() {}

    /**
     * TAKU 的回调。
     */
    public interface Cb {

        /** 加好了、拿去摆/拿去播 */
        void onReady();

        /** 加不出来 */
        void onError(String reason);

        /** 状态说明（开始播放 / 已展示 …） */
        void onState(String state);

        /** 一整轮结束（激励关掉 / 开屏消失 …） */
        void onFinish();

        /** 【仅激励】发奖；参数表示加载时是否已塞进 S2S 参数 */
        void onReward(boolean verified);
    }
}
