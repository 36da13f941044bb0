/*
 * Reflection bridge that loads ad SDK classes by name and drives three ad kinds (reward video,
 * interstitial and splash), passing every SDK callback to a Cb on the main thread. probe resolves
 * the classes once and init configures the SDK. Each load method checks ready, builds a
 * dynamic-proxy listener, constructs the ad by exact or loose constructor matching, and calls
 * load; the show methods then invoke the SDK's show. The proxy maps callback method names to Cb
 * events. Ad instances live in shared static slots, one per kind, so a new load replaces the
 * previous object and destroy clears them all.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 百度联盟反射桥：全部通过反射调用 SDK，不直接依赖 SDK 的类。
 *
 * 初始化：new BDAdConfig.Builder().setAppsid(..).build(ctx); cfg.preInit(); cfg.init();
 * init() 在主线程执行。没有 Builder 时按老版静态方法初始化。
 *
 * SDK 没打进包时所有方法直接返回（或回调 onError），App 不崩。
 */
public final class Baidu {

    /**
     * Log tag shared by every log line of the bridge.
     */
    private static final String TAG = "BaiduBridge";

    // ---------- 候选类名（按顺序取第一个能加载的） ----------
    private static final String[] C_SDK = {
            "com.baidu.mobads.sdk.api.BDAdConfig",
            "com.baidu.mobad.feeds.BaiduMobAdSDK",          // 老版兜底
    };
    /**
     * Looked up with opt inside init; whether it loads decides between builder-based setup and the
     * legacy static initializers.
     */
    private static final String C_BUILDER = "com.baidu.mobads.sdk.api.BDAdConfig$Builder";
    private static final String[] C_RV = {
            "com.baidu.mobads.sdk.api.RewardVideoAd",
            "com.baidu.mobad.video.RewardVideoAd",          // 老版兜底
    };
    private static final String[] C_IT = {
            "com.baidu.mobads.sdk.api.ExpressInterstitialAd",
            "com.baidu.mobads.sdk.api.InterstitialAd",
    };
    private static final String[] C_SP = {
            "com.baidu.mobads.sdk.api.SplashAd",
            "com.baidu.mobad.splash.SplashAd",
    };
    private static final String[] C_IT_L = {
            "com.baidu.mobads.sdk.api.ExpressInterstitialListener",
            "com.baidu.mobads.sdk.api.InterstitialAdListener",
    };
    private static final String[] C_SP_L = {
            "com.baidu.mobads.sdk.api.SplashInteractionListener",
            "com.baidu.mobads.sdk.api.SplashAdListener",
    };
    /**
     * Resolved in loadReward with opt rather than in probe, so a missing listener interface only
     * switches reward construction to loose matching.
     */
    private static final String C_RV_L = "com.baidu.mobads.sdk.api.RewardVideoAd$RewardVideoAdListener";

    // ---------- 已解析的类（探测一次；why 为空 = 桥可用） ----------
    private static boolean probed = false;
    /**
     * Set by probe to the first loadable SDK class; while it is null, every entry point reports
     * why instead of touching the SDK.
     */
    private static Class<?> sdk;
    /**
     * Each may stay null even when sdk is set; ready then fails that ad kind with its own message.
     */
    private static Class<?> rvCls, itCls, spCls;
    /**
     * Empty after a successful probe; otherwise it is the text passed to onError and copied into
     * initErr.
     */
    private static String why = "";

    // ---------- 单例实例（一次只加载一个位） ----------
    private static Object rvAd, itAd, spAd;
    /**
     * Container the splash is shown in; it is cleared together with spAd when the splash fails or
     * closes.
     */
    private static ViewGroup spBox;

    // ---------- init 状态 ----------
    private static volatile boolean inited = false;
    /**
     * Empty means no error; every failure path in init overwrites it.
     */
    private static String initErr = "";

    // ---------- 回调统一投递到主线程；已在主线程则直接执行 ----------
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With a null cb nothing runs at all, so callbacks are suppressed; on the main thread the
     * runnable runs synchronously and can fire before the calling method returns.
     */
    private static void post(Cb cb, Runnable r) {
        if (cb == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else handler.post(r);
    }

    /**
     * Receiver of ad events; every method is reached through post, so it always runs on the main
     * thread.
     */
    public interface Cb {
        void onState(String m);
        void onLoaded();
        void onShow();
        void onClick();
        void onReward();
        void onClosed();
        void onError(String m);
    }

    // =======================================================================
    // 对外
    // =======================================================================

    public static boolean present() { probe(); return sdk != null; }
    /**
     * Calls probe itself, so it gives a meaningful answer even before init.
     */
    public static String why() { probe(); return why; }
    /**
     * Volatile read that can turn true later when init posted the SDK init to the main looper.
     */
    public static boolean inited() { return inited; }
    public static String initError() { return initErr; }

    /**
     * Synchronized and guarded by probed, so class lookups happen once per process and a failed
     * lookup is never retried.
     */
    private static synchronized void probe() {
        if (probed) return;
        probed = true;
        // If no SDK class loads, the ad classes are never looked up and stay null.
        sdk = firstOf(C_SDK);
        if (sdk == null) {
            why = "百度联盟 SDK 没打进包里（coinapp/baidu_libs/ 是空的？去联盟后台下 SDK 丢进去）";
            return;
        }
        rvCls = firstOf(C_RV);
        itCls = firstOf(C_IT);
        spCls = firstOf(C_SP);
        why = "";
    }

    /**
     * Returns the first name Class.forName resolves, swallowing any Throwable including linkage
     * errors, and returns null if none load.
     */
    private static Class<?> firstOf(String[] names) {
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n);
                if (c != null) return c;
            } catch (Throwable ignored) { }
        }
        return null;
    }

    private static Class<?> opt(String name) {
        try { return Class.forName(name); } catch (Throwable t) { return null; }
    }

    // 初始化：new Builder().setAppsid().build(ctx)，再 preInit()、init()；init() 放在主线程执行。
    public static void init(Context c, String appId) {
        probe();
        if (sdk == null) { initErr = why; return; }
        if (appId == null || appId.isEmpty()) { initErr = "百度联盟 appId 为空"; return; }
        try {
            Context app = c.getApplicationContext();
            Class<?> b = opt(C_BUILDER);
            // Without a Builder, callStatic tries each name in order, first with (Context, String)
            // and then with (Context, String, Boolean).
            if (b == null) {
                // 没有 Builder → 按老版静态初始化方法逐个尝试
                callStatic(sdk, new String[]{"init", "initSDK", "setAppSid"},
                        new Object[][]{{app, appId}, {app, appId, Boolean.TRUE}});
                // Reached only if some static method matched and ran; otherwise callStatic threw
                // and the outer catch recorded the error.
                inited = true;
                initErr = "";
                return;
            }
            // 1) new Builder()
            Object builder = b.getDeclaredConstructor().newInstance();
            // 2) setAppsid(String)
            Method setSid = b.getMethod("setAppsid", String.class);
            // setAppsid is mandatory: if the method is missing it throws and aborts the whole
            // init.
            setSid.invoke(builder, appId);
            // 3) setAppName(String) 可选
            try { b.getMethod("setAppName", String.class).invoke(builder, "金币盒子"); }
            catch (Throwable ignored) { }
            // 4) build(ctx) → BDAdConfig
            Object cfg = b.getMethod("build", Context.class).invoke(builder, app);
            // A null config would break the getClass calls below, so it is reported as an explicit
            // failure.
            if (cfg == null) throw new IllegalStateException("build() 返回空");
            // 5) preInit() 可选
            try { cfg.getClass().getMethod("preInit").invoke(cfg); }
            catch (Throwable t) { Log.w(TAG, "preInit 跳过 " + t); }
            // 6) init() 在主线程执行；不在主线程时延迟投递
            Runnable doInit = new Runnable() {
                public void run() {
                    try {
                        cfg.getClass().getMethod("init").invoke(cfg);
                        inited = true;
                        initErr = "";
                        Log.i(TAG, "百度联盟 init 完成 appsid=" + appId);
                    } catch (Throwable t) {
                        initErr = "百度联盟 init 失败 " + t;
                        Log.e(TAG, initErr, t);
                    }
                }
            };
            // On the main thread init finishes here and inited is already true for the log below;
            // from a worker thread it runs 300 ms later and inited stays false until then.
            if (Looper.myLooper() == Looper.getMainLooper()) doInit.run();
            else handler.postDelayed(doInit, 300);
            Log.i(TAG, "百度联盟 SDK 已初始化" + (inited ? "" : "（init 稍后落主线程）") + " appsid=" + appId);
        } catch (Throwable t) {
            // Any failure clears inited, even if an earlier call had succeeded.
            initErr = "百度联盟初始化失败 " + t;
            inited = false;
            Log.e(TAG, initErr, t);
        }
    }

    // 激励视频：优先 (Context, String posId, RewardVideoAdListener) 构造
    public static void loadReward(Context c, String posId, final String userId, final String ssv, final Cb cb) {
        probe();
        // ready may block a worker thread for up to 2.5 s while waiting for init.
        if (!ready(cb, rvCls, "激励视频")) return;
        try {
            Class<?> l = opt(C_RV_L);
            // With no listener interface, lis is null and makeExactOrLoose goes straight to loose
            // matching.
            final Object lis = l == null ? null : proxy(l, cb, null);
            // With a listener, the exact (Context, String, listener) constructor is tried first;
            // otherwise make picks the longest constructor it can fill from the pool {c, posId,
            // lis}, skipping null entries.
            rvAd = makeExactOrLoose(rvCls, lis,
                    new Class<?>[]{Context.class, String.class, l},
                    new Object[]{c, posId, lis});
            if (rvAd == null) {
                err(cb, "百度激励构造失败（构造签名不匹配？）");
                return;
            }
            // Optional setters whose absence or failure is ignored; userId and ssv are passed
            // through unchanged.
            try { rvCls.getMethod("setUserId", String.class).invoke(rvAd, userId); } catch (Throwable ignored) { }
            try { rvCls.getMethod("setExtraInfo", String.class).invoke(rvAd, ssv); } catch (Throwable ignored) { }
            state(cb, "百度激励请求中 " + posId);
            // The result arrives later through the proxy listener as onLoaded or onError.
            rvCls.getMethod("load").invoke(rvAd);
        } catch (Throwable t) {
            err(cb, "百度激励加载失败 " + t);
        }
    }

    /**
     * Returns false until a reward ad has been created; callers should wait for onLoaded.
     */
    public static boolean showReward(Activity a) {
        if (rvAd == null) return false;
        try {
            Boolean ok = (Boolean) rvCls.getMethod("isReady").invoke(rvAd);
            // Only an explicit false blocks showing; a null result lets show proceed.
            if (ok != null && !ok) return false;
            rvCls.getMethod("show").invoke(rvAd);
            return true;
        } catch (Throwable e) {
            // Fallback used when isReady or the no-argument show is missing or throws.
            try { rvCls.getMethod("show", Context.class).invoke(rvAd, a); return true; }
            catch (Throwable t2) { Log.e(TAG, "百度激励展示失败 " + t2, t2); return false; }
        }
    }

    // 插屏：(Context, String posId) 构造 + setLoadListener
    public static void loadFull(Context c, String posId, final Cb cb) {
        probe();
        if (!ready(cb, itCls, "插屏")) return;
        try {
            Class<?> l = firstOf(C_IT_L);
            final Object lis = l == null ? null : proxy(l, cb, null);
            // Only the (Context, String) constructor is tried, with no loose fallback, so any
            // other signature ends in onError; the new object replaces the shared slot.
            itAd = itCls.getDeclaredConstructor(Context.class, String.class).newInstance(c, posId);
            if (lis != null) {
                // A failed attach is only logged: the ad still loads, but cb receives no load or
                // show events.
                try { itCls.getMethod("setLoadListener", l).invoke(itAd, lis); }
                catch (Throwable t) { Log.w(TAG, "百度插屏挂监听失败 " + t); }
            }
            state(cb, "百度插屏请求中 " + posId);
            itCls.getMethod("load").invoke(itAd);
        } catch (Throwable t) {
            err(cb, "百度插屏加载失败 " + t);
        }
    }

    public static boolean showFull(Activity a) {
        if (itAd == null) return false;
        // Tries show(Activity) first, then the no-argument show.
        try { itCls.getMethod("show", Activity.class).invoke(itAd, a); return true; }
        catch (Throwable e) {
            try { itCls.getMethod("show").invoke(itAd); return true; }
            catch (Throwable t2) { Log.e(TAG, "百度插屏展示失败 " + t2, t2); return false; }
        }
    }

    // 开屏：加载成功后在容器里 show
    public static void loadSplash(Activity a, ViewGroup container, String posId, final Cb cb) {
        probe();
        if (!ready(cb, spCls, "开屏")) return;
        try {
            Class<?> l = firstOf(C_SP_L);
            // Passing the container marks this proxy as a splash listener, which shows the ad on
            // load and clears spAd and spBox on failure or close.
            final Object lis = l == null ? null : proxy(l, cb, container);
            // Set before construction, so splashShow has a container as soon as the SDK reports
            // loaded.
            spBox = container;
            spAd = makeExactOrLoose(spCls, lis,
                    new Class<?>[]{Context.class, String.class, l},
                    new Object[]{a, posId, lis});
            if (spAd == null) {
                err(cb, "百度开屏构造失败（签名不匹配？）");
                return;
            }
            state(cb, "百度开屏请求中 " + posId);
            spCls.getMethod("load").invoke(spAd);
        } catch (Throwable t) {
            err(cb, "百度开屏加载失败 " + t);
        }
    }

    // 在主线程把开屏广告展示到容器里
    private static void splashShow() {
        // Does nothing once a failed or closed splash has nulled either slot.
        if (spAd == null || spBox == null) return;
        try {
            // Always posted, even from the main thread, so show runs after the loaded callback has
            // returned.
            handler.post(new Runnable() {
                @Override public void run() {
                    // spAd and spBox are read when the runnable runs, not when it was posted.
                    try { spCls.getMethod("show", ViewGroup.class).invoke(spAd, spBox); }
                    catch (Throwable t) { Log.e(TAG, "百度开屏展示失败 " + t, t); }
                }
            });
        } catch (Throwable ignored) { }
    }

    public static View makeBanner(Context c, String posId, final Cb cb) {
        // 百度联盟没有横幅（Banner）形式
        probe();
        // Always reports an error and returns null; cb still gets onError on the main thread.
        err(cb, "百度联盟 v9 没有横幅（Banner）形式，跳过");
        return null;
    }

    public static void destroy() {
        try {
            // Only the interstitial gets its SDK destroy call; the other slots are just dropped.
            if (itAd != null) itCls.getMethod("destroy").invoke(itAd);
        } catch (Throwable ignored) { }
        rvAd = null; itAd = null; spAd = null; spBox = null;
    }

    // =======================================================================
    // 动态代理 —— 按回调方法名分发到 Cb：
    // 失败 / 加载成功 / 奖励 / 展示 / 点击 / 关闭。
    // =======================================================================
    private static Object proxy(Class<?> iface, final Cb cb, final ViewGroup box) {
        // Returns null for a non-interface, which leaves the ad without a listener.
        if (iface == null || !iface.isInterface()) return null;
        boolean hv = false;
        // Whether the interface declares onRewardVerify decides which callback grants the reward.
        for (Method x : iface.getMethods()) hv |= x.getName().equals("onRewardVerify");
        final boolean hasVerify = hv;
        try {
            InvocationHandler h = new InvocationHandler() {
                @Override public Object invoke(Object proxy, Method m, Object[] args) {
                    // Dispatch uses the method name only, tested top to bottom, so a failure name
                    // never counts as loaded. onRewardVerify grants the reward unless its first
                    // argument is false, and playCompletion grants it only when the interface has
                    // no onRewardVerify.
                    String n = m.getName();
                    try {
                        if (n.equals("onAdFailed") || n.equals("onNoAd")
                                || n.equals("onVideoDownloadFailed") || n.equals("onAdCacheFailed")
                                || n.equals("onADExposureFailed")) {
                            if (box != null) { spAd = null; spBox = null; }   // 开屏失败不再留着页面
                            // The first String argument becomes the detail; onAdFailed("no fill")
                            // gives "百度：onAdFailed no fill".
                            err(cb, "百度：" + n + " " + firstStr(args));
                        } else if (n.contains("Loaded") || n.equals("onVideoDownloadSuccess")
                                || n.equals("onAdCacheSuccess")) {
                            // Any name containing "Loaded" counts, besides the two cache and
                            // download success names.
                            loaded(cb);
                            if (box != null) splashShow();
                        } else if (n.equals("onRewardVerify") ? !(args != null && args.length > 0 && Boolean.FALSE.equals(args[0]))
                                : n.equals("playCompletion") && !hasVerify) {
                            // 有 onRewardVerify 就只认它（结果为真才发奖）；没有它才按 playCompletion 发奖
                            reward(cb);
                        } else if (n.equals("onAdShow") || n.equals("onAdPresent")
                                || n.equals("onAdExposed") || n.equals("onADExposed")) {
                            // Several spellings of exposure all map to onShow.
                            shown(cb);
                        } else if (n.equals("onAdClick")) {
                            clicked(cb);
                        } else if (n.equals("onAdClose") || n.equals("onAdDismissed")
                                || n.equals("onLpClosed")) {
                            if (box != null) { spAd = null; spBox = null; }   // 开屏关了不再留着页面
                            closed(cb);
                        }
                    } catch (Throwable ignored) { }
                    // Exceptions from dispatch are swallowed, and primitive return types get a
                    // zero or false value so the proxy never has to return null for them.
                    return defVal(m.getReturnType());
                }
            };
            return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, h);
        } catch (Throwable t) {
            Log.e(TAG, "代理 " + iface.getName() + " 失败 " + t);
            return null;
        }
    }

    private static Object defVal(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return Boolean.FALSE;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        // void counts as primitive, so it needs its own null branch before the generic zero.
        if (t == void.class) return null;
        return 0;
    }

    /**
     * Picks the first String among the callback arguments, or "" when there are none.
     */
    private static String firstStr(Object[] a) {
        if (a == null) return "";
        for (Object o : a) if (o instanceof String) return (String) o;
        return "";
    }

    // =======================================================================
    // 内部
    // =======================================================================

    private static boolean ready(Cb cb, Class<?> cls, String what) {
        probe();
        if (sdk == null) { err(cb, why); return false; }
        if (cls == null) { err(cb, "百度 SDK 里没有" + what + "这个类（版本不对？）"); return false; }
        // Off the main thread it polls every 100 ms, 25 times, for at most about 2.5 s; on the
        // main thread it never waits, because the posted init could not run while that thread is
        // blocked.
        if (!inited) {
            // 非主线程时等 init 最多 2.5s；超时只打日志，照样发请求
            if (Looper.myLooper() != Looper.getMainLooper()) {
                for (int i = 0; i < 25 && !inited; i++) {
                    try { Thread.sleep(100); } catch (Throwable ignored) { }
                }
            }
            if (!inited) Log.w(TAG, "百度" + what + "：等 init 超时，照样发请求");
        }
        // Returns true even when init never completed.
        return true;
    }

    // 先按给定签名精确构造（需有 listener），失败再按实参类型模糊匹配构造器。
    private static Object makeExactOrLoose(Class<?> cls, Object lis, Class<?>[] firstMatchTypes, Object[] firstMatchArgs) {
        // The exact path is tried only when a listener exists; otherwise it falls straight through
        // to loose matching.
        if (firstMatchTypes != null && firstMatchArgs != null && lis != null) {
            try {
                Constructor<?> c = cls.getDeclaredConstructor(firstMatchTypes);
                c.setAccessible(true);
                return c.newInstance(firstMatchArgs);
            } catch (Throwable t1) {
                // 精确匹配失败 → 按实参类型松匹配
                Log.w(TAG, "精确构造 " + cls.getSimpleName() + " 失败，改模糊：" + t1);
            }
        }
        // The shown callers always pass firstMatchArgs, so the pool is {context, posId, listener}.
        return make(cls, firstMatchArgs != null ? firstMatchArgs : new Object[]{lis});
    }

    /**
     * These helpers all go through post, so a null cb drops the event.
     */
    private static void state(Cb cb, final String s) { post(cb, new Runnable() { public void run() { cb.onState(s); } }); }
    private static void loaded(Cb cb) { post(cb, new Runnable() { public void run() { cb.onState("百度已就绪"); cb.onLoaded(); } }); }
    private static void shown(Cb cb) { post(cb, new Runnable() { public void run() { cb.onShow(); } }); }
    private static void clicked(Cb cb) { post(cb, new Runnable() { public void run() { cb.onClick(); } }); }
    private static void closed(Cb cb) { post(cb, new Runnable() { public void run() { cb.onClosed(); } }); }
    private static void reward(Cb cb) { post(cb, new Runnable() { public void run() { cb.onReward(); } }); }
    /**
     * Logs before the null-cb check, so errors are logged even without a callback.
     */
    private static void err(Cb cb, final String m) { Log.e(TAG, m); post(cb, new Runnable() { public void run() { cb.onError(m); } }); }

    // 静态方法模糊调用（按 names 多种别名尝试，按 args 重载尝试）
    private static Object callStatic(Class<?> cls, String[] names, Object[][] argSets) throws Exception {
        // Records only invoke or lookup failures; match returning null leaves it unchanged.
        Throwable last = null;
        for (String n : names) {
            for (Object[] args : argSets) {
                try {
                    Method m = match(cls, n, args);
                    // The first method that matches and runs without throwing wins; a throwing
                    // invoke is recorded and the search continues.
                    if (m != null) { m.setAccessible(true); return m.invoke(null, args); }
                } catch (Throwable t) { last = t; }
            }
        }
        if (last != null) throw new Exception(last);
        // Reached when nothing matched, e.g. "...BaiduMobAdSDK.init/initSDK/setAppSid".
        throw new NoSuchMethodException(cls.getName() + "." + join(names));
    }

    /**
     * Walks up from cls and stops at the first class that declares a fitting overload.
     */
    private static Method match(Class<?> cls, String name, Object[] args) {
        Method best = null;
        Class<?> c = cls;
        while (c != null && c != Object.class) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name)) continue;
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length != (args == null ? 0 : args.length)) continue;
                if (fit(ps, args)) {
                    // Within one class, a later exact match replaces the earlier one; otherwise
                    // the first fit is kept.
                    if (best == null || exact(ps, args)) best = m;
                }
            }
            if (best != null) break;
            c = c.getSuperclass();
        }
        return best;
    }

    private static boolean fit(Class<?>[] ps, Object[] args) {
        for (int i = 0; i < ps.length; i++) {
            Object a = args[i];
            // A null argument fits any parameter type.
            if (a == null) continue;
            Class<?> p = ps[i];
            if (p.isPrimitive()) {
                Class<?> boxed = primOf(p);
                if (!boxed.isInstance(a)) return false;
            } else if (!p.isInstance(a)) return false;
        }
        return true;
    }

    /**
     * Exact means every non-null argument's runtime class equals its parameter type, so an
     * Application for a Context parameter fits but is not exact.
     */
    private static boolean exact(Class<?>[] ps, Object[] args) {
        for (int i = 0; i < ps.length; i++) {
            if (args[i] == null) continue;
            if (!ps[i].equals(args[i].getClass())) return false;
        }
        return true;
    }

    /**
     * Types other than the five listed map to Object, which accepts any value.
     */
    private static Class<?> primOf(Class<?> p) {
        if (p == int.class) return Integer.class;
        if (p == boolean.class) return Boolean.class;
        if (p == long.class) return Long.class;
        if (p == float.class) return Float.class;
        if (p == double.class) return Double.class;
        return Object.class;
    }

    // 按参数池模糊构造一个 Ad 实例，返回 null 表示全败
    private static Object make(Class<?> cls, Object[] argPool) {
        Constructor<?>[] cs = cls.getDeclaredConstructors();
        // 先试参数列表长的（更具体）
        List<Constructor<?>> sorted = new ArrayList<Constructor<?>>();
        for (Constructor<?> c : cs) sorted.add(c);
        Collections.sort(sorted, new Comparator<Constructor<?>>() {
            @Override public int compare(Constructor<?> a, Constructor<?> b) {
                // Descending by parameter count, so (Context, String, listener) is tried before
                // (Context, String).
                return b.getParameterTypes().length - a.getParameterTypes().length;
            }
        });
        for (Constructor<?> c : sorted) {
            Class<?>[] ps = c.getParameterTypes();
            Object[] args = pick(ps, argPool);
            // Skips constructors whose parameters cannot all be filled from the pool.
            if (args == null) continue;
            try {
                c.setAccessible(true);
                // The first constructor that instantiates without throwing wins, and later ones
                // are never tried.
                return c.newInstance(args);
            } catch (Throwable t) {
                Log.w(TAG, "构造 " + cls.getSimpleName() + " 失败 " + t);
            }
        }
        return null;
    }

    /**
     * Greedy: each parameter takes the first unused pool entry of a compatible type.
     */
    private static Object[] pick(Class<?>[] ps, Object[] pool) {
        Object[] out = new Object[ps.length];
        List<Object> left = new ArrayList<Object>();
        for (Object o : pool) left.add(o);
        for (int i = 0; i < ps.length; i++) {
            Class<?> p = ps[i];
            Object hit = null;
            for (Object o : left) {
                if (o == null) continue;
                Class<?> t = p.isPrimitive() ? primOf(p) : p;
                if (t.isInstance(o)) { hit = o; break; }
            }
            // Unfilled int and boolean parameters default to 0 and true, e.g. (Context, String,
            // boolean) with pool {activity, "123", null} yields (activity, "123", true).
            if (hit == null && p == int.class) hit = Integer.valueOf(0);
            if (hit == null && p == boolean.class) hit = Boolean.TRUE;
            // Any other unfilled parameter rejects the constructor.
            if (hit == null) return null;
            // Removing the entry stops one value from filling two parameters.
            left.remove(hit);
            out[i] = hit;
        }
        return out;
    }

    /**
     * Builds the message for callStatic, e.g. {"init","initSDK"} becomes "init/initSDK".
     */
    private static String join(String[] a) {
        StringBuilder sb = new StringBuilder();
        for (String s : a) { if (sb.length() > 0) sb.append('/'); sb.append(s); }
        return sb.toString();
    }
}
