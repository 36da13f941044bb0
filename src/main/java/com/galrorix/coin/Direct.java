/*
 * Loads and shows ads for six kinds (splash, reward, full, banner, feed, draw) from several ad
 * SDKs, with "pangle" and "gromore" routed through Ads and "gdt", "ks", "taku" and "baidu" handled
 * here. For each load, go() builds a chain of the adns that have a position configured for the
 * kind. It moves a pinned adn to the head or rotates the start through a persisted per-kind
 * cursor, and step() tries one adn at a time with a timeout until one answers. The adn that
 * answers is recorded in the adnXxx fields, which the show methods, ready(), ecpm() and drawView()
 * then read to pick the right instance. Separately, mountRotating, mountBanner and mountFeed keep
 * banner and feed containers refreshed on timers through scheduleRefresh, which keeps one pending
 * task per key and defers it past quiet hours. All state is static, and SDK callbacks, timeouts
 * and refreshes are posted to the main-looper handler H.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsBannerAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各家 SDK 直连。Pangle 走 Ads，优量汇（gdt）/ 快手（ks）/ TAKU / 百度联盟走各自 SDK。
 *
 * 每个位按后台配置的 adn 顺序组成一条链，依次尝试，拿到一家就停。
 *
 * ECPM 只对 Pangle 回传；其他来源返 0，只显示「来源 xxx（直连）」。
 */
public final class Direct {

    private static final String TAG = "AdDirect";
    /**
     * Bounds for retryDelayMs, which draws a wait in [60000, 120000) ms after a failed or empty
     * banner or feed load.
     */
    private static final long RETRY_MAX_MS = 120000L;
    private static final long RETRY_MIN_MS = 60000L;
    /**
     * Fallback bounds for swapDelayMs, used when reading the configured swap range from AdCfg
     * throws.
     */
    private static final long SWAP_MAX_MS = 900000L;
    private static final long SWAP_MIN_MS = 480000L;
    /**
     * Main-looper handler. Baidu and taku callbacks, the per-step timeouts, the 1-second
     * empty-view checks and every scheduled refresh are posted here, so the static state below is
     * touched from the main thread.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());

    // 各家初始化结果
    private static boolean gdtInited = false;
    /**
     * Set when the gdt init throws or when the asynchronous start reports failure. initError()
     * returns it, and the gdt load methods quote it when gdtInited is false.
     */
    private static String  gdtErr    = "";
    /**
     * Taken from the boolean KsAdSDK.init returns. ksCheck gates every ks load on it, and it stays
     * false if init throws.
     */
    private static boolean ksInited  = false;
    private static String  ksErr     = "";

    // 各家已加载的广告实例
    private static SplashAD  gdtSplash;
    /**
     * Each non-null gdt or ks instance means a load produced an ad that has not yet closed or
     * failed. ready() tests these fields directly, while the show methods use one only when the
     * recorded adn for that kind matches.
     */
    private static RewardVideoAD gdtReward;
    private static UnifiedInterstitialAD gdtFull;
    private static UnifiedBannerView gdtBanner;
    private static NativeExpressADView gdtFeed;      // 优量汇信息流
    private static NativeExpressADView gdtDraw;      // 优量汇 Draw
    private static KsSplashScreenAd ksSplash;
    private static KsRewardVideoAd  ksReward;
    private static KsFullScreenVideoAd ksFull;
    // 快手已生成好的可展示 View
    private static View ksSplashView, ksBannerView, ksFeedView, ksDrawView;
    /**
     * The view Baidu.makeBanner returns. bannerView() checks it before the ks and gdt banners, and
     * dropBanner() clears it.
     */
    private static View baiduBanner;

    // === 链式聚合：当前各位已出货的 adn（给"来源：xxx"徽标用；"" 表示还没出货）===
    private static String adnSplash = "", adnReward = "", adnFull = "", adnBanner = "", adnFeed = "", adnDraw = "";
    // 优量汇激励：服务端验证是否已开启
    private static boolean gdtSsv = false;
    /**
     * Holds the reason TAKU was skipped or failed to initialise. It is reset to empty after a
     * successful Taku.init.
     */
    private static String  takuErr  = "";
    // 百度联盟：初始化错误
    private static String  baiduErr  = "";

    /** 快手激励：是否带上了服务端回调参数。 */
    private static boolean ksSsv = false;

    /** 最后一次出货的 adn 名（调试/日志用），没有则为 ""。 */
    public static String lastAdn() { return lastOk; }
    /**
     * Written by step() when an adn first reports ready. Unlike the per-kind adnXxx fields it is
     * never cleared when an ad finishes.
     */
    private static String lastOk = "";

    /**
     * Returns only the gdt error text. Errors from ks, taku and baidu are kept in their own
     * fields.
     */
    public static String initError() { return gdtErr; }

    /** 初始化：Pangle + 优量汇 + 快手 + TAKU + 百度联盟。任一家没 appId 就跳过。 */
    public static void init(Context c, boolean debug) {
        // Ads is switched to "pangle" before its init. Each direct SDK init that follows checks
        // its own entry in AdCfg and returns early when it is absent, so the four do not depend on
        // one another.
        Ads.useAdn("pangle");
        Ads.init(c, debug);
        initGdt(c, debug);
        initKs(c, debug);
        initTaku(c, debug);
        initBaidu(c, debug);
    }

    /**
     * Skips init unless "gdt" is listed in AdCfg.adns() and has a non-empty appId. It calls
     * initWithoutStart and then start, with the start result arriving later in the listener.
     */
    private static void initGdt(Context c, boolean debug) {
        final String appId = AdCfg.appId("gdt");
        if (!AdCfg.adns().contains("gdt") || appId == null || appId.isEmpty()) {
            Log.i(TAG, "直连：没配优量汇，跳过 GDTAdSdk 初始化"); return; }
        try {
            GDTAdSdk.initWithoutStart(c.getApplicationContext(), appId);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override public void onStartSuccess() {
                    Log.i(TAG, "优量汇 SDK 已启动 appId=" + appId); }
                @Override public void onStartFailed(Exception e) {
                    gdtErr = "优量汇启动失败 " + e; Log.e(TAG, gdtErr); }
            });
            // Because gdtInited is set as soon as start() returns, a later onStartFailed only
            // shows up in gdtErr, and loads still pass the gdtInited check.
            gdtInited = true; // start 是异步的，这里先当已接
        } catch (Throwable t) { gdtErr = "优量汇初始化失败 " + t; Log.e(TAG, gdtErr, t); }
    }

    /**
     * Needs "ks" in AdCfg.adns() and a non-empty appId. It builds an SdkConfig whose start
     * callback fills ksErr on failure, then calls init followed by start.
     */
    private static void initKs(Context c, boolean debug) {
        final String appId = AdCfg.appId("ks");
        if (!AdCfg.adns().contains("ks") || appId == null || appId.isEmpty()) {
            Log.i(TAG, "直连：没配快手，跳过 KsAdSDK 初始化"); return; }
        try {
            SdkConfig cfg = new SdkConfig.Builder()
                    .appId(appId).appName("智乐秘境（金币盒子）").debug(debug)
                    .setStartCallback(new KsInitCallback() {
                        @Override public void onSuccess() {
                            Log.i(TAG, "快手 SDK 已启动 appId=" + appId); }
                        @Override public void onFail(int code, String msg) {
                            ksErr = "快手启动失败 " + code + " " + msg; Log.e(TAG, ksErr); }
                    })
                    .build();
            boolean ok = KsAdSDK.init(c.getApplicationContext(), cfg);
            KsAdSDK.start();
            ksInited = ok;   // 以 init 返回值为准
            Log.i(TAG, "快手 init=" + ok + " appId=" + appId);
        } catch (Throwable t) { ksErr = "快手初始化失败 " + t; Log.e(TAG, ksErr, t); }
    }

    /** 初始化 TAKU SDK。没配 appId/appKey 就跳过。 */
    private static void initTaku(Context c, boolean debug) {
        // TAKU needs both an appId and an appKey. A missing key records takuErr and returns before
        // Taku.init is called.
        final String appId = AdCfg.appId("taku");
        final String appKey = AdCfg.appKeyOf("taku");
        if (!AdCfg.adns().contains("taku") || appId == null || appId.isEmpty()) {
            Log.i(TAG, "直连：没配 TAKU，跳过初始化"); return; }
        if (appKey == null || appKey.isEmpty()) { takuErr = "TAKU 缺 AppKey（后台广告位设置 TAKU 那栏 App ID 和 App Key 都要填）"; Log.e(TAG, takuErr); return; }
        Taku.init(c.getApplicationContext(), appId, appKey);
        // After init, any failure is reported through Taku.initError(). An empty error is replaced
        // with a fixed message so takuErr is never empty on failure.
        if (!Taku.inited()) { takuErr = Taku.initError(); if (takuErr == null || takuErr.isEmpty()) takuErr = "TAKU SDK 没打进包里（taku_libs 目录是空的？）"; Log.e(TAG, takuErr); }
        else takuErr = "";
        Log.i(TAG, "TAKU init=" + Taku.inited() + " appId=" + appId);
    }

    /** 初始化百度联盟 SDK。没配 appId 就跳过。 */
    private static void initBaidu(Context c, boolean debug) {
        // Requires "baidu" in the adn list and a non-empty appId before Baidu.init is called.
        final String appId = AdCfg.appId("baidu");
        if (!AdCfg.adns().contains("baidu") || appId == null || appId.isEmpty()) {
            Log.i(TAG, "直连：没配百度联盟，跳过初始化"); return; }
        Baidu.init(c.getApplicationContext(), appId);
        // 不在主线程时最多等 1.2 秒让初始化完成；主线程上不阻塞
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Polls up to 12 times at 100 ms each. For example, if Baidu.inited() turns true after
            // about 300 ms, the loop exits at i = 3. On the main thread no wait happens, so the
            // check below may see init still pending and record an error.
            for (int i = 0; i < 12 && !Baidu.inited(); i++) { try { Thread.sleep(100L); } catch (Throwable ig) {} }
        }
        if (!Baidu.inited()) { baiduErr = Baidu.initError(); Log.e(TAG, "百度联盟初始化失败 " + baiduErr); }
        else { baiduErr = ""; Log.i(TAG, "百度联盟 init=true appId=" + appId); }
    }

    /**
     * Baidu is not part of this check. A successful baidu init alone does not make the direct path
     * count as usable.
     */
    public static boolean usable() { return Ads.usable() || gdtInited || ksInited || Taku.inited(); }

    /**
     * Baidu counts by the recorded source (reward and full), and taku only for splash, reward, full
     * and draw.
     */
    public static boolean ready(AdsHub.Kind k) {
        // Each case ORs every source for the kind regardless of which adn was recorded. The show
        // methods instead choose by the recorded adn, so ready() can be true from one adn's
        // instance while another adn is recorded.
        switch (k) {
            case SPLASH:  return Ads.ready(Ads.Kind.SPLASH)  || gdtSplash != null || ksSplashView != null || Taku.splashReady();
            case REWARD:  return Ads.ready(Ads.Kind.REWARD)  || gdtReward != null || ksReward != null || Taku.rewardReady() || "baidu".equals(adnReward);
            case FULL:    return Ads.ready(Ads.Kind.FULL)    || gdtFull  != null || ksFull  != null || Taku.fullReady() || "baidu".equals(adnFull);
            case BANNER:  return Ads.ready(Ads.Kind.BANNER)  || gdtBanner != null || ksBannerView   != null;
            case FEED:    return Ads.ready(Ads.Kind.FEED)    || gdtFeed   != null || ksFeedView     != null;
            case DRAW:    return Ads.ready(Ads.Kind.DRAW)    || gdtDraw   != null || ksDrawView     != null || Taku.drawNativeView() != null;
            default:      return false;
        }
    }

    // ---- 链式聚合：每位按顺序尝试链上各家 SDK，拿到一家就停 ----

    /** 只看 SDK 能不能接这个「位」。 */
    private static boolean formOk(String adn, String key) {
        // Filters what the chain may offer to an adn. taku is allowed all six keys and baidu only
        // reward, full and splash; every other adn, including unrecognised ones, passes, and those
        // then reach notSupported in the dispatch.
        if ("taku".equals(adn)) {
            return "reward".equals(key) || "splash".equals(key)
                    || "full".equals(key) || "banner".equals(key)
                    || "feed".equals(key) || "draw".equals(key);
        }
        if ("baidu".equals(adn)) {
            return "reward".equals(key)
                    || "full".equals(key) || "splash".equals(key);
        }
        return true;
    }

    /** 不支持这形式的原因，给某位没出货时当报错说明。 */
    private static String notSupported(String adn) {
        // Error text handed to the chain when a dispatch has no branch for the adn, so the chain
        // moves on to the next adn with this reason.
        if ("taku".equals(adn)) return "TAKU 这一版没接这个形式（已接：激励/开屏/插屏/横幅/信息流/Draw）";
        if ("baidu".equals(adn)) return "百度联盟这版只接了 激励/插屏/开屏，这个形式没接（SDK v9.46 无对应类，不是没打进包）";
        return "SDK 未接入：" + AdCfg.nameOf(adn);
    }

    /** 按链顺序把配了代码位的 adn 交给 attempt，直到有一家出货。
     *  某家超时不回调也当没填充处理（见 stepCapMs）。
     *  开了轮换且没指定首选时，每次从游标所指那家起头，游标每次 +1 % 97。 */
    private static void go(final AdsHub.Kind kind, final String key, final AdsHub.Cb cb, final Attempt att) {
        // The stats wrapper is given to the chain. The "nothing configured" error just below goes
        // to the raw cb instead, bypassing AdStats.
        final AdsHub.Cb wcb = AdStats.wrap(kind, cb);
        // 挑出配了这个位代码位、且支持这个形式的 adn，按 adns 顺序排
        final java.util.List<String> configured = new java.util.ArrayList<>();
        // Keeps AdCfg.adns() order and admits only adns that have a non-empty position for this
        // key and pass formOk.
        for (String a : AdCfg.adns()) {
            String p = AdCfg.pos(a, key);
            if (p != null && !p.isEmpty() && formOk(a, key)) configured.add(a);
        }
        if (configured.isEmpty()) {
            // Builds the list of all adn names joined by "、", so the error names every adn that
            // could have been configured.
            String names = ""; for (String a : AdCfg.adns()) names += (names.isEmpty() ? "" : "、") + AdCfg.nameOf(a);
            if (cb != null) cb.onError(kind, "直连模式下「" + names + "」都没配 " + key + " 代码位（去后台广告位设置里填）"); return;
        }
        // 后台指定了这位先走谁（btn_adn），就把它挤到链首
        final String pin = AdCfg.btnAdn(key);
        final java.util.List<String> chain;
        // The pin is moved only when it is in the list and not already first. For example, [gdt,
        // ks, taku] with pin ks becomes [ks, gdt, taku]; a pin that is absent leaves the chain
        // unchanged.
        if (pin != null && !pin.isEmpty() && configured.size() > 1 && configured.indexOf(pin) > 0) {
            java.util.List<String> l = new java.util.ArrayList<>(configured.size());
            l.add(pin); for (String a : configured) if (!a.equals(pin)) l.add(a);
            chain = l; Log.i(TAG, key + " 按后台指定，先用 " + AdCfg.nameOf(pin) + " 的代码位");
        } else chain = configured;
        // The persisted cursors must be read before rotateIdx is used below; loading happens once
        // per process.
        ensureRotLoaded();
        final int n = chain.size();
        boolean rotate = AdCfg.rotate() && (pin == null || pin.isEmpty());   // 指定了首选就不轮换
        // The offset is read before the cursor moves. Example: n = 3, cursor 4 gives offset = 1, so
        // this call starts at the second adn and the saved cursor becomes 5.
        final int offset = rotate ? (rotateIdx[kind.ordinal()] % n) : 0;
        if (rotate) { rotateIdx[kind.ordinal()] = (rotateIdx[kind.ordinal()] + 1) % 97; saveRotate(); }
        if (offset > 0) {
            final String first = chain.get(offset);
            java.util.List<String> rot = new java.util.ArrayList<>(n);
            // Example: chain [a, b, c] with offset = 2 gives [c, a, b]. The earlier entries stay on
            // as fallbacks after the new head.
            for (int i = 0; i < n; i++) rot.add(chain.get((offset + i) % n)); // 从游标开始循环，后面的兜底
            Log.i(TAG, key + " 平台轮换：这次从 " + AdCfg.nameOf(first) + " 起头");
            // The pre-increment hands this chain a new id. Any timeout still pending from an older
            // chain of the same kind then finds a mismatch and does nothing.
            step(rot, 0, kind, key, wcb, att, ++chainSeq[kind.ordinal()]);
        } else {
            // No rotation applies: either rotation is off, a pin was set, or the cursor landed on
            // offset 0. The chain runs in its built order.
            step(chain, 0, kind, key, wcb, att, ++chainSeq[kind.ordinal()]);
        }
    }

    /** 自带聚合的 adn（taku / gromore）。 */
    private static boolean isAggregator(String adn) { return "taku".equals(adn) || "gromore".equals(adn); }

    // ---- 轮换游标 ----
    private static final int[] rotateIdx = new int[6];
    /**
     * Set before the read in ensureRotLoaded, so a failed read is not retried and the cursors stay
     * at 0 for the rest of the process.
     */
    private static boolean rotLoaded = false;
    /** 按形式单调自增：每次 go 都给这个形式换一个编号，同形式旧链的超时检查发现编号不对就不再动作。 */
    private static final int[] chainSeq = new int[6];

    /**
     * Reads cursors "k0" through "k5" from the "adrotate" preferences, defaulting each to 0 when
     * it is absent.
     */
    private static void ensureRotLoaded() {
        if (rotLoaded) return; rotLoaded = true;
        try {
            SharedPreferences sp = App.I().getApplicationContext().getSharedPreferences("adrotate", Context.MODE_PRIVATE);
            for (int i = 0; i < rotateIdx.length; i++) rotateIdx[i] = sp.getInt("k" + i, 0);
        } catch (Throwable t) { Log.w(TAG, "读轮换游标失败 " + t); }
    }
    /**
     * Writes every cursor back on each rotated go() call; apply() queues the write rather than
     * blocking on it.
     */
    private static void saveRotate() {
        try {
            SharedPreferences sp = App.I().getApplicationContext().getSharedPreferences("adrotate", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            for (int i = 0; i < rotateIdx.length; i++) e.putInt("k" + i, rotateIdx[i]);
            e.apply();
        } catch (Throwable t) { Log.w(TAG, "存轮换游标失败 " + t); }
    }

    /** 单家出货超时上限：开屏 1200ms，其他 8000ms。SDK 不回调也不报错时靠它换下一家。 */
    private static long stepCapMs(AdsHub.Kind kind) { return kind == AdsHub.Kind.SPLASH ? 1200L : 8000L; }

    /**
     * Runs one adn of the chain. The chain advances through nextOrFail on an error or on the cap
     * timeout. cid is this kind's chainSeq value from the go() that built this chain.
     */
    private static void step(final java.util.List<String> chain, final int i, final AdsHub.Kind kind,
                             final String key, final AdsHub.Cb outer, final Attempt att, final int cid) {
        // answered is shared by the wrapped callback and the timeout posted below, and it is this
        // step's only guard against acting twice.
        final String adn = chain.get(i);
        final boolean[] answered = { false };
        final AdsHub.Cb wrapped = new AdsHub.Cb() {
            // Each state message is prefixed with the adn's display name, so the caller can tell
            // which SDK in the chain reported it.
            @Override public void onState(String s) { if (outer != null) outer.onState(AdCfg.nameOf(adn) + "：" + s); }
            @Override public void onReady(AdsHub.Kind k) {
                // Only the first answer of a step counts: a late fill after a timeout or an error
                // has moved the chain on is dropped, and so are repeats from the same step.
                if (answered[0]) return; answered[0] = true;
                lastOk = adn; setAdn(k, adn);      // 记下这次是谁出货（给"来源标记"用）
                if (outer != null) outer.onReady(k);
            }
            @Override public void onReward(long coin, boolean ssv) { if (outer != null) outer.onReward(coin, ssv); }
            // Not guarded by answered. A finish after the ad was shown clears the recorded source
            // for the kind and still reaches the caller.
            @Override public void onFinish(AdsHub.Kind k) { setAdn(k, ""); if (outer != null) outer.onFinish(k); }
            // After onReady has set answered, any later onError from the same step is dropped.
            // This includes playback errors that ks or gdt report through this callback while
            // showing, so the caller does not receive them.
            @Override public void onError(AdsHub.Kind k, String why) {
                if (answered[0]) return; answered[0] = true;
                nextOrFail(chain, i, kind, key, outer, att, why, cid);
            }
        };
        // An attempt may call back synchronously, for example when an SDK is not initialised. In
        // that case the next step starts before this step's timeout is posted, and that timeout
        // then returns at once because answered is already true.
        att.run(adn, wrapped);

        // 超时没人应声/报错就当没填充，换下一家
        final long cap = stepCapMs(kind);
        // The splash cap of 1200 ms is shorter than the 4000 ms the gdt and taku splash loads are
        // given. A slow splash is therefore skipped here, and its later onReady is dropped (see
        // onReady above).
        H.postDelayed(new Runnable() { @Override public void run() {
            // chainSeq counts per kind, so a newer go() of the same kind silences this timeout and
            // one of another kind does not. The answered flag stops a timeout from advancing a step
            // that already replied, and stops a late reply from advancing a step the timeout
            // already moved past.
            if (answered[0] || chainSeq[kind.ordinal()] != cid) return;
            answered[0] = true;
            Log.w(TAG, key + " " + adn + " 超时 " + cap + "ms 没回调，当没填充处理");
            nextOrFail(chain, i, kind, key, outer, att, "等 " + cap + "ms 没回调（SDK 静默）", cid);
        } }, cap);
    }

    // 换下一家；到链尾了才报错
    private static void nextOrFail(final java.util.List<String> chain, final int i, final AdsHub.Kind kind,
                                   final String key, final AdsHub.Cb outer, final Attempt att, final String why,
                                   final int cid) {
        // Moves to the next adn with the same cid, or reports one final error once the chain is
        // exhausted. For example, a chain of gdt then ks where ks fails with reason R gives the ks
        // name, then R, then the list of both names in chain order.
        final String adn = chain.get(i);
        if (i + 1 < chain.size()) {
            Log.i(TAG, key + " " + AdCfg.nameOf(adn) + " 没拿到，换下一家：" + why);
            step(chain, i + 1, kind, key, outer, att, cid);
        } else {
            if (outer != null) {
                StringBuilder names = new StringBuilder();
                for (int j = 0; j < chain.size(); j++) { if (j > 0) names.append("、"); names.append(AdCfg.nameOf(chain.get(j))); }
                outer.onError(kind, AdCfg.nameOf(adn) + " " + why + "（都试过了：" + names + "）");
            }
        }
    }

    /**
     * One implementation per public load method. It maps an adn to that SDK's loader and must
     * eventually call cb.onReady or cb.onError, or the step's timeout advances the chain.
     */
    private interface Attempt { void run(String adn, AdsHub.Cb cb); }

    // ---- 各位出货来源 ----
    private static void setAdn(AdsHub.Kind k, String adn) {
        // Records which adn currently fills a kind. An empty string means none; that is what
        // ready(), the show methods, ecpm() and drawView() read.
        switch (k) {
            case SPLASH: adnSplash = adn; break;  case REWARD: adnReward = adn; break;
            case FULL: adnFull = adn; break;       case BANNER: adnBanner = adn; break;
            case FEED: adnFeed = adn; break;       case DRAW: adnDraw = adn; break;
            default: break;
        }
    }

    // ============================================================
    // 开屏 / 激励 / 插屏 / Banner / 信息流 / Draw
    // ============================================================

    public static void loadSplash(final Context c, final ViewGroup container, final int wPx, final int hPx, final AdsHub.Cb cb) {
        // Splash is the only direct load that checks quiet hours here. cb is used without a null
        // check, so callers must pass one.
        if (quietRemainMs() > 0) { Log.i("Ads","静默时段，跳过开屏广告"); cb.onError(AdsHub.Kind.SPLASH,"静默时段"); return; }
        go(AdsHub.Kind.SPLASH, "splash", cb, new Attempt() { public void run(String adn, AdsHub.Cb cb) {
            final String pos = AdCfg.pos(adn, "splash");
            // Pangle is reached through Ads with the callback adapted, so its readiness and source
            // still pass through step()'s wrapper.
            if ("pangle".equals(adn)) Ads.loadSplash(c, wPx, hPx, AdsHub.adapt(cb));
            else if ("gdt".equals(adn)) gdtSplash(c, container, pos, cb);
            else if ("ks".equals(adn)) ksSplash(c, container, pos, cb);
            else if ("taku".equals(adn)) takuSplash(c, container, pos, cb);
            else if ("baidu".equals(adn)) {      // 百度开屏要 Activity
                // Baidu splash is refused for a non-Activity context, with an error that makes the
                // chain move to the next adn.
                final Activity ba = (c instanceof Activity) ? (Activity) c : null;
                if (ba == null) cb.onError(AdsHub.Kind.SPLASH, "百度开屏要 Activity 上下文"); else baiduSplash(ba, container, pos, cb);
            }
            else cb.onError(AdsHub.Kind.SPLASH, notSupported(adn));
        } });
    }

    /**
     * The SplashAD is created with a 4000 ms fetch timeout. In onADPresent it is shown into the
     * container on the main looper and reported ready; with no container it is only reported
     * ready.
     */
    private static void gdtSplash(final Context c, final ViewGroup container, final String pos, final AdsHub.Cb cb) {
        if (!gdtInited) { cb.onError(AdsHub.Kind.SPLASH, "SDK 没初始化（" + gdtErr + "）"); return; }
        try {
            gdtSplash = new SplashAD(c, pos, new SplashADListener() {
                @Override public void onADDismissed() { Log.i(TAG, "优量汇开屏关掉了"); gdtSplash = null; if (cb != null) cb.onFinish(AdsHub.Kind.SPLASH); }
                // A no-fill clears the instance, so ready(SPLASH) stops counting gdt.
                @Override public void onNoAD(AdError e) { gdtSplash = null; if (cb != null) cb.onError(AdsHub.Kind.SPLASH, errOf(e)); }
                @Override public void onADPresent() { Log.i(TAG, "优量汇开屏可以展示了");
                    if (container != null && gdtSplash != null) { H.post(new Runnable() { @Override public void run() {
                        try { gdtSplash.showAd(container); if (cb != null) cb.onReady(AdsHub.Kind.SPLASH); }
                        catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.SPLASH, "展示失败 " + t); }
                    } }); } else { if (cb != null) cb.onReady(AdsHub.Kind.SPLASH); } }
                @Override public void onADClicked() { Log.i(TAG, "优量汇开屏被点了"); }
                @Override public void onADTick(long millisUntilFinished) { }
                @Override public void onADExposure() { }
                @Override public void onADLoaded(long expire) { }
            }, 4000);
        } catch (Throwable t) { gdtSplash = null; cb.onError(AdsHub.Kind.SPLASH, "创建失败 " + t); }
    }

    /** 展示已加载好的开屏（不重新拉）。 */
    public static void showSplash(final ViewGroup container, final AdsHub.Cb cb) {
        // gdt and baidu splashes were already placed into their containers during loading, so here
        // only a state message is sent.
        if ("gdt".equals(adnSplash)) { if (cb != null) cb.onState("优量汇开屏已展示"); return; }
        // A ks splash view is re-added to the given container, replacing whatever it held. Without
        // a view or a container the call falls through to taku and then Ads.
        if ("ks".equals(adnSplash) && ksSplashView != null && container != null) {
            try { container.removeAllViews(); container.addView(ksSplashView);
                if (cb != null) cb.onState("快手开屏已展示"); }
            catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.SPLASH, "展示失败 " + t); } return; }
        if ("baidu".equals(adnSplash)) { if (cb != null) cb.onState("百度开屏已展示"); return; }
        if ("taku".equals(adnSplash) && Taku.splashReady()) {
            try { Taku.showSplash(null, container); if (cb != null) cb.onState("TAKU 开屏已展示"); }
            catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.SPLASH, "展示失败 " + t); } return; }
        Ads.showSplash(container, AdsHub.adapt(cb));   // Pangle 或其他
    }

    /**
     * Every branch receives the chain's wrapped callback, so reward callbacks reach the caller
     * unfiltered while ready and error go through the step's answered guard.
     */
    public static void loadReward(final Context c, final String userId, final AdsHub.Cb cb) {
        go(AdsHub.Kind.REWARD, "reward", cb, new Attempt() { public void run(String adn, AdsHub.Cb cb) {
            final String pos = AdCfg.pos(adn, "reward");
            if ("pangle".equals(adn)) Ads.loadReward(c, userId, AdsHub.adapt(cb));
            else if ("gdt".equals(adn)) gdtReward(c, pos, userId, cb);
            else if ("ks".equals(adn)) ksReward(c, pos, userId, cb);
            else if ("taku".equals(adn)) takuReward(c, pos, userId, cb);
            else if ("baidu".equals(adn)) baiduReward(c, pos, userId, cb);
            else cb.onError(AdsHub.Kind.REWARD, notSupported(adn));
        } });
    }

    /** 服务端验证的自定义参数：用户 / 设备 / 包名 / 金币数。 */
    private static String ssvJson(Context c, String userId) {
        // The fields are built by string concatenation. amt is fixed at 20, matching the 20 coins
        // each reward callback reports, and if devId or getPackageName throws, only uid is sent.
        try { return "{\"uid\":\"" + userId + "\",\"dev\":\"" + Bind.devId(c)
                + "\",\"pkg\":\"" + c.getPackageName() + "\",\"amt\":20}"; }
        catch (Throwable t) { return "{\"uid\":\"" + userId + "\"}"; }
    }

    /**
     * An Activity is not required to load. Without one, the caller is only told that fetching has
     * started; the show step later takes the Activity passed to showReward.
     */
    private static void gdtReward(final Context c, final String pos, final String userId, final AdsHub.Cb cb) {
        if (!gdtInited) { cb.onError(AdsHub.Kind.REWARD, "SDK 没初始化（" + gdtErr + "）"); return; }
        try { final Activity act = (c instanceof Activity) ? (Activity) c : null;
            gdtReward = new RewardVideoAD(c, pos, new RewardVideoADListener() {
                @Override public void onADLoad() { Log.i(TAG, "优量汇激励加载成功"); }
                @Override public void onVideoCached() { Log.i(TAG, "优量汇激励视频缓存好了"); if (cb != null) cb.onReady(AdsHub.Kind.REWARD); }
                @Override public void onADShow() { }
                @Override public void onADExpose() { }
                // Always reports 20 coins. The ssv flag comes from the static gdtSsv, so a newer
                // gdt reward load made before this one is shown would change the value read here.
                @Override public void onReward(Map<String, Object> data) { if (cb != null) cb.onReward(20L, gdtSsv); }
                @Override public void onADClick() { }
                @Override public void onVideoComplete() { }
                // Clearing the instance on close makes ready(REWARD) stop counting gdt after the
                // ad is dismissed.
                @Override public void onADClose() { gdtReward = null; if (cb != null) cb.onFinish(AdsHub.Kind.REWARD); }
                @Override public void onError(AdError e) { gdtReward = null; if (cb != null) cb.onError(AdsHub.Kind.REWARD, errOf(e)); }
            });
            // 服务端验证：开不了就按客户端奖励处理
            gdtSsv = false;
            try {
                gdtReward.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                        .setUserId(userId).setCustomData(ssvJson(c, userId)).build());
                gdtSsv = true; Log.i(TAG, "优量汇激励：已开服务端验证（userId=" + userId + "）");
            } catch (Throwable t) { Log.w(TAG, "优量汇激励：开不了服务端验证 " + t); }
            // The load starts only after the verification options are attempted, so the request
            // carries them whenever they could be set.
            gdtReward.loadAD();
            if (act == null && cb != null) cb.onState("已开始拉取");
        } catch (Throwable t) { gdtReward = null; cb.onError(AdsHub.Kind.REWARD, "创建失败 " + t); }
    }

    /** 展示已加载好的激励（不重新拉）。 */
    public static void showReward(Activity act, AdsHub.Cb cb) {
        // The instance is used only if gdt filled this position last. Otherwise it falls through
        // to ksReward, taku, baidu, and finally Ads.
        if ("gdt".equals(adnReward) && gdtReward != null) {
            // A show failure is reported to cb. There is no else branch here, so the method
            // returns in every case once gdt is the recorded source.
            try { gdtReward.showAD(act); } catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.REWARD, "展示失败 " + t); } return; }
        if ("ks".equals(adnReward) && ksReward != null) {
            // Plays with sound on. Each of these branches returns after trying, so at most one
            // SDK's show is attempted per call.
            try { ksReward.showRewardVideoAd(act, new KsVideoPlayConfig.Builder().videoSoundEnable(true).build()); }
            catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.REWARD, "展示失败 " + t); } return; }
        if ("taku".equals(adnReward) && Taku.rewardReady()) {
            try { Taku.showReward(act); } catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.REWARD, "展示失败 " + t); } return; }
        if ("baidu".equals(adnReward)) {
            // Baidu.showReward reports whether it showed anything. A false result becomes a
            // not-ready error rather than a fall-through to Ads.
            if (Baidu.showReward(act)) { if (cb != null) cb.onState("百度激励已展示"); }
            else if (cb != null) cb.onError(AdsHub.Kind.REWARD, "百度激励还没就绪");
            return; }
        Ads.showReward(act, AdsHub.adapt(cb));
    }

    /**
     * The order of the branches is only dispatch. Which adn is tried first is decided by the chain
     * that go() builds.
     */
    public static void loadFull(final Context c, final AdsHub.Cb cb) {
        go(AdsHub.Kind.FULL, "full", cb, new Attempt() { public void run(String adn, AdsHub.Cb cb) {
            final String pos = AdCfg.pos(adn, "full");
            if ("pangle".equals(adn)) Ads.loadFull(c, AdsHub.adapt(cb));
            else if ("gdt".equals(adn)) gdtFull(c, pos, cb);
            else if ("ks".equals(adn)) ksFull(pos, cb);
            else if ("baidu".equals(adn)) baiduFull(c, pos, cb);
            else if ("taku".equals(adn)) takuFull(c, pos, cb);
            else cb.onError(AdsHub.Kind.FULL, notSupported(adn));
        } });
    }

    /**
     * Called from both onADOpened and onADExposure, so the caller may receive "插屏来了" twice for one
     * interstitial.
     */
    private static void reportGdtFullShown(AdsHub.Cb cb) {
        Log.i(TAG, "插屏来了（gdt 在屏）");
        if (cb != null) cb.onState("插屏来了");
    }

    /** gdtFull 用哪种加载接口：true=loadFullScreenAD（全屏），false=loadAD（半屏）。
     *  遇到错误码 5010 时换另一套接口再拉一次。 */
    private static boolean gdtFullIsFullScreen = true;

    /**
     * Loading always begins in full-screen mode, and the first attempt is marked as not retried.
     */
    private static void gdtFull(Context c, final String pos, final AdsHub.Cb cb) {
        if (!gdtInited) { cb.onError(AdsHub.Kind.FULL, "SDK 没初始化（" + gdtErr + "）"); return; }
        final Activity act = (c instanceof Activity) ? (Activity) c : null;
        if (act == null) { cb.onError(AdsHub.Kind.FULL, "优量汇插屏要 Activity 上下文"); return; }
        loadGdtFull(act, pos, cb, true, false);
    }

    /**
     * The mode is saved before the ad object is created, so showFull uses the show method that
     * matches the load method used last.
     */
    private static void loadGdtFull(final Activity act, final String pos, final AdsHub.Cb cb,
                                    final boolean fullScreen, final boolean retried) {
        try {
            gdtFullIsFullScreen = fullScreen;
            gdtFull = new UnifiedInterstitialAD(act, pos, new UnifiedInterstitialADListener() {
                public void onADReceive() { Log.i(TAG, "优量汇插屏加载成功（" + (fullScreen ? "全屏" : "半屏") + "）"); if (cb != null) cb.onReady(AdsHub.Kind.FULL); }
                public void onVideoCached() { }
                // A null error gives code -1, which never triggers the retry.
                public void onNoAD(AdError e) { gdtFull = null; int code = e == null ? -1 : e.getErrorCode();
                    // For example, a full-screen load failing with 5010 is retried once in
                    // half-screen mode with retried = true. A second failure then reports the
                    // error with the "tried both" suffix.
                    if (!retried && code == 5010) { Log.i(TAG, "优量汇插屏" + (fullScreen ? "全屏" : "半屏") + "报 5010，换另一套接口重试"); loadGdtFull(act, pos, cb, !fullScreen, true); return; }
                    if (cb != null) cb.onError(AdsHub.Kind.FULL, errOf(e) + (retried ? "（全屏半屏都试过）" : "")); }
                public void onADOpened() { reportGdtFullShown(cb); }
                public void onADExposure() { reportGdtFullShown(cb); }
                public void onADClicked() { }
                public void onADLeftApplication() { }
                // Clearing on close keeps showFull from calling show on an ad that has been
                // dismissed.
                public void onADClosed() { gdtFull = null; if (cb != null) cb.onFinish(AdsHub.Kind.FULL); }
                public void onRenderSuccess() { }
                public void onRenderFail() { }
            });
            // loadFullScreenAD and loadAD pair with showFullScreenAD and show in showFull.
            if (fullScreen) gdtFull.loadFullScreenAD(); else gdtFull.loadAD();
        } catch (Throwable t) { gdtFull = null; cb.onError(AdsHub.Kind.FULL, "创建失败 " + t); }
    }

    /** 展示已加载好的插屏（不重新请求）。 */
    public static void showFull(Activity act, AdsHub.Cb cb) {
        // Taku is checked first. Each branch here returns, so an unready taku ad ends in an error
        // instead of trying Ads.
        if ("taku".equals(adnFull)) {
            if (Taku.fullReady()) { Taku.showFull(act); if (cb != null) cb.onState("TAKU 插屏已展示"); }
            else if (cb != null) cb.onError(AdsHub.Kind.FULL, "TAKU 插屏还没就绪");
            return;
        }
        // 优量汇：用当初加载时的接口展示（全屏版用 showFullScreenAD、半屏版用 show）
        if ("gdt".equals(adnFull) && gdtFull != null) {
            // Uses the recorded gdtFullIsFullScreen, which the 5010 retry may have flipped to
            // half-screen.
            try { if (gdtFullIsFullScreen) gdtFull.showFullScreenAD(act); else gdtFull.show(act); }
            catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.FULL, "展示失败 " + t); } return; }
        if ("baidu".equals(adnFull)) {
            if (Baidu.showFull(act)) { if (cb != null) cb.onState("百度插屏已展示"); }
            else if (cb != null) cb.onError(AdsHub.Kind.FULL, "百度插屏还没就绪");
            return; }
        if ("ks".equals(adnFull) && ksFull != null) {
            try { ksFull.showFullScreenVideoAd(act, new KsVideoPlayConfig.Builder().videoSoundEnable(true).build()); }
            catch (Throwable t) { if (cb != null) cb.onError(AdsHub.Kind.FULL, "展示失败 " + t); } return; }
        Ads.showFull(act, AdsHub.adapt(cb));
    }

    /**
     * taku passes formOk for "banner" but has no branch here, so it ends in notSupported. TAKU
     * banners load only through loadBannerFor.
     */
    public static void loadBanner(final Context c, final float wDp, final float hDp, final AdsHub.Cb cb) {
        go(AdsHub.Kind.BANNER, "banner", cb, new Attempt() { public void run(String adn, AdsHub.Cb cb) {
            final String pos = AdCfg.pos(adn, "banner");
            if ("pangle".equals(adn)) Ads.loadBanner(c, wDp, hDp, AdsHub.adapt(cb));
            else if ("gdt".equals(adn)) gdtBanner(c, pos, cb);
            else if ("ks".equals(adn)) ksBanner(c, pos, cb);
            else if ("baidu".equals(adn)) baiduBanner(c, pos, cb);
            else cb.onError(AdsHub.Kind.BANNER, notSupported(adn));
        } });
    }

    /**
     * Requires an Activity. It first calls dropBanner(), which also destroys the baidu banner,
     * clears adnBanner and drops the Ads banner, so a gdt banner load replaces any banner from the
     * other sources.
     */
    private static void gdtBanner(final Context c, final String pos, final AdsHub.Cb cb) {
        if (!gdtInited) { cb.onError(AdsHub.Kind.BANNER, "SDK 没初始化（" + gdtErr + "）"); return; }
        final Activity act = (c instanceof Activity) ? (Activity) c : null;
        if (act == null) { cb.onError(AdsHub.Kind.BANNER, "优量汇 Banner 要 Activity 上下文"); return; }
        try { dropBanner();
            gdtBanner = new UnifiedBannerView(act, pos, new UnifiedBannerADListener() {
                // A no-fill clears the instance so ready(BANNER) and bannerView() no longer return
                // it.
                public void onNoAD(AdError e) { gdtBanner = null; if (cb != null) cb.onError(AdsHub.Kind.BANNER, errOf(e)); }
                public void onADReceive() { Log.i(TAG, "优量汇 Banner 加载成功"); if (cb != null) cb.onReady(AdsHub.Kind.BANNER); }
                public void onADExposure() { }
                // Closing reports finish but keeps gdtBanner set, so bannerView() can still return
                // it until dropBanner() runs.
                public void onADClosed() { if (cb != null) cb.onFinish(AdsHub.Kind.BANNER); }
                public void onADClicked() { }
                public void onADLeftApplication() { }
            });
            // The banner is loaded, not shown. The caller later takes the view from bannerView()
            // or bannerViewOf("gdt") and mounts it.
            gdtBanner.loadAD();
        } catch (Throwable t) { gdtBanner = null; cb.onError(AdsHub.Kind.BANNER, "创建失败 " + t); }
    }

    // ---- 百度联盟回调转发：统一 post 到主线程再交给聚合 Cb ----
    private static Baidu.Cb baiduCb(final AdsHub.Kind kind, final AdsHub.Cb cb) {
        // Adapts baidu callbacks to the chain callback, posting each one to H so the chain logic
        // runs on the main looper. A click is not forwarded.
        return new Baidu.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onLoaded() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(kind); } }); }
            @Override public void onShow() { H.post(new Runnable() { public void run() { if (cb != null) cb.onState("百度广告已在屏"); } }); }
            @Override public void onClick() { }
            @Override public void onClosed() { H.post(new Runnable() { public void run() { if (cb != null) cb.onFinish(kind); } }); }
            // Baidu rewards always report 20 coins with ssv false, even though baiduReward passes
            // the ssvJson data to the loader.
            @Override public void onReward() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReward(20L, false); } }); }   // 百度奖励不按服务端验证算
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(kind, w); } }); }
        };
    }

    /** 百度 SDK 不在包里或没初始化好就直接报错，让链换下一家。 */
    private static boolean baiduReady(AdsHub.Kind k, AdsHub.Cb cb) {
        // Errors out at once when the baidu SDK is not present or not initialised, so the chain
        // moves on instead of waiting for its timeout.
        if (Baidu.present() && Baidu.inited()) return true;
        // If the SDK is present, the message gives its init error; otherwise Baidu.why() explains
        // why it is absent.
        if (cb != null) cb.onError(k, Baidu.present() ? "百度联盟没初始化：" + Baidu.initError() : Baidu.why());
        return false;
    }

    private static void baiduReward(Context c, String pos, String userId, AdsHub.Cb cb) {
        if (!baiduReady(AdsHub.Kind.REWARD, cb)) return;
        // The baidu reward instance lives inside Baidu. Here only "baidu" becomes the recorded
        // source once it reports ready, which is what ready() and showReward test.
        Baidu.loadReward(c, pos, userId, ssvJson(c, userId), baiduCb(AdsHub.Kind.REWARD, cb));
    }

    private static void baiduFull(Context c, String pos, AdsHub.Cb cb) {
        if (!baiduReady(AdsHub.Kind.FULL, cb)) return;
        Baidu.loadFull(c, pos, baiduCb(AdsHub.Kind.FULL, cb));
    }

    private static void baiduBanner(Context c, String pos, AdsHub.Cb cb) {
        if (!baiduReady(AdsHub.Kind.BANNER, cb)) return;
        // Unlike the other baidu loads, this keeps the returned view in baiduBanner, which
        // bannerView() returns ahead of every other source.
        baiduBanner = Baidu.makeBanner(c, pos, baiduCb(AdsHub.Kind.BANNER, cb));
    }

    private static void baiduSplash(Activity a, ViewGroup container, String pos, AdsHub.Cb cb) {
        if (!baiduReady(AdsHub.Kind.SPLASH, cb)) return;
        Baidu.loadSplash(a, container, pos, baiduCb(AdsHub.Kind.SPLASH, cb));
    }

    // ---- TAKU 各位：回调全转主线程，交给聚合 Cb ----
    private static void takuReward(final Context c, final String pos, final String userId, final AdsHub.Cb cb) {
        // Passes the server-side verification data, and TAKU decides the ssv flag that onReward
        // forwards. Each callback is posted to H.
        Taku.loadReward(c, pos, userId, ssvJson(c, userId), new Taku.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onReady() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(AdsHub.Kind.REWARD); } }); }
            @Override public void onReward(final boolean ssv) { H.post(new Runnable() { public void run() { if (cb != null) cb.onReward(20L, ssv); } }); }
            @Override public void onFinish() { H.post(new Runnable() { public void run() { if (cb != null) cb.onFinish(AdsHub.Kind.REWARD); } }); }
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(AdsHub.Kind.REWARD, w); } }); }
        });
    }
    /**
     * Reached only from loadBannerFor. wDp and hDp are passed to TAKU, and the view is later
     * fetched with Taku.bannerView().
     */
    private static void takuBanner(final Context c, final String pos, final float wDp, final float hDp, final AdsHub.Cb cb) {
        Taku.loadBanner(c, pos, wDp, hDp, new Taku.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onReady() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(AdsHub.Kind.BANNER); } }); }
            @Override public void onReward(boolean ssv) { }
            @Override public void onFinish() { H.post(new Runnable() { public void run() { if (cb != null) cb.onFinish(AdsHub.Kind.BANNER); } }); }
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(AdsHub.Kind.BANNER, w); } }); }
        });
    }
    /**
     * Reached only from loadFeedFor; the feed view is later read through Taku.feedView().
     */
    private static void takuFeed(final Context c, final String pos, final AdsHub.Cb cb) {
        Taku.loadFeed(c, pos, new Taku.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onReady() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(AdsHub.Kind.FEED); } }); }
            @Override public void onReward(boolean ssv) { }
            @Override public void onFinish() { H.post(new Runnable() { public void run() { if (cb != null) cb.onFinish(AdsHub.Kind.FEED); } }); }
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(AdsHub.Kind.FEED, w); } }); }
        });
    }
    /**
     * Taku keeps the loaded interstitial. ready(FULL) checks Taku.fullReady() and showFull calls
     * Taku.showFull when taku is the recorded source.
     */
    private static void takuFull(final Context c, final String pos, final AdsHub.Cb cb) {
        Taku.loadFull(c, pos, new Taku.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onReady() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(AdsHub.Kind.FULL); } }); }
            @Override public void onReward(boolean ssv) { }
            @Override public void onFinish() { H.post(new Runnable() { public void run() { if (cb != null) cb.onFinish(AdsHub.Kind.FULL); } }); }
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(AdsHub.Kind.FULL, w); } }); }
        });
    }
    /**
     * No dispatch in this document calls it. The loaded view is read through Taku.drawNativeView()
     * in ready() and drawView().
     */
    private static void takuDraw(final Context c, final String pos, final AdsHub.Cb cb) {
        Taku.loadDrawNative(c, pos, new Taku.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onReady() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(AdsHub.Kind.DRAW); } }); }
            @Override public void onReward(boolean ssv) { }
            @Override public void onFinish() { H.post(new Runnable() { public void run() { if (cb != null) cb.onFinish(AdsHub.Kind.DRAW); } }); }
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(AdsHub.Kind.DRAW, w); } }); }
        });
    }
    /** TAKU 开屏：直接往 container 里放开屏 View，超时 4000ms。 */
    private static void takuSplash(final Context c, final ViewGroup container, final String pos, final AdsHub.Cb cb) {
        // The 4000 ms given to TAKU is longer than the 1200 ms splash step cap in stepCapMs, so a
        // TAKU splash that fills late has its ready dropped by the chain.
        Taku.loadSplash(c, container, pos, 4000, new Taku.Cb() {
            @Override public void onState(final String t) { H.post(new Runnable() { public void run() { if (cb != null) cb.onState(t); } }); }
            @Override public void onReady() { H.post(new Runnable() { public void run() { if (cb != null) cb.onReady(AdsHub.Kind.SPLASH); } }); }
            @Override public void onReward(boolean ssv) { }
            // The TAKU splash is dropped before finish is reported, so Taku.splashReady() is
            // already false when the caller reacts.
            @Override public void onFinish() { H.post(new Runnable() { public void run() { Taku.dropSplash(); if (cb != null) cb.onFinish(AdsHub.Kind.SPLASH); } }); }
            @Override public void onError(final String w) { H.post(new Runnable() { public void run() { if (cb != null) cb.onError(AdsHub.Kind.SPLASH, w); } }); }
        });
    }

    /**
     * baidu never reaches here because formOk filters it out for "feed". taku passes formOk but
     * has no branch, so it ends in notSupported.
     */
    public static void loadFeed(final Context c, final float wDp, final AdsHub.Cb cb) {
        go(AdsHub.Kind.FEED, "feed", cb, new Attempt() { public void run(String adn, AdsHub.Cb cb) {
            final String pos = AdCfg.pos(adn, "feed");
            if ("pangle".equals(adn)) Ads.loadFeed(c, wDp, AdsHub.adapt(cb));
            else if ("gdt".equals(adn)) gdtNative(c, pos, wDp, 0, AdsHub.Kind.FEED, cb);
            else if ("ks".equals(adn)) ksFeed(c, pos, cb);
            else cb.onError(AdsHub.Kind.FEED, notSupported(adn));
        } });
    }
    /**
     * The chain runs under kind FEED and position key "feed", so the rotation cursor, the stats
     * wrapper and the recorded source are those of FEED. The calls into cb are relabelled DRAW,
     * and on ready the feed's source becomes the draw's, so drawView() returns that feed view.
     */
    public static void loadDraw(final Context c, final float wDp, final float hDp, final AdsHub.Cb cb) {
        // Draw 借信息流链加载，回调一律改报 DRAW
        AdsHub.Cb wrap = new AdsHub.Cb() {
            // Unlike step()'s wrapper, these forwards call cb without a null check, so loadDraw
            // needs a non-null callback.
            public void onState(String s) { cb.onState(s); }
            public void onReady(AdsHub.Kind k) { adnDraw = adnFeed; cb.onReady(AdsHub.Kind.DRAW); }   // 出货的是信息流位，drawView 按它取
            public void onReward(long amount, boolean ssv) { cb.onReward(amount, ssv); }
            public void onFinish(AdsHub.Kind k) { cb.onFinish(AdsHub.Kind.DRAW); }
            public void onError(AdsHub.Kind k, String m) { cb.onError(AdsHub.Kind.DRAW, m); }
        };
        // hDp is not forwarded, so a draw ad is loaded like a feed ad of width wDp with
        // content-driven height.
        loadFeed(c, wDp, wrap);
    }

    /**
     * Loads one gdt express native ad sized in pixels. The ready signal waits for onRenderSuccess
     * rather than onADLoaded.
     */
    private static void gdtNative(final Context c, final String pos, final float wDp, final float hDp,
                                  final AdsHub.Kind kind, final AdsHub.Cb cb) {
        if (!gdtInited) { cb.onError(kind, "SDK 没初始化（" + gdtErr + "）"); return; }
        try {
            // 宽 = wDp（dp→px），高随内容定（-2 = 自适应）
            int wPx = (int) (wDp * c.getResources().getDisplayMetrics().density + 0.5f);
            // Both calls in this document pass hDp 0, so the height is always -2 and the SDK sizes
            // it to the content.
            int hPx = hDp > 0 ? (int) (hDp * c.getResources().getDisplayMetrics().density + 0.5f) : -2;
            // Destroys any previous gdt view of this kind and clears that kind's recorded source
            // before the new request.
            dropNative(kind);
            NativeExpressAD ad = new NativeExpressAD(c, new ADSize(wPx, hPx), pos, new NativeExpressAD.NativeExpressADListener() {
                @Override public void onRenderFail(NativeExpressADView v) { if (cb != null) cb.onError(kind, "渲染失败"); }
                @Override public void onADLoaded(java.util.List<NativeExpressADView> list) {
                    // An empty list reports an error to the chain. The view from the first item is
                    // stored and rendered, and its render callbacks then decide ready or error.
                    if (list == null || list.isEmpty()) { cb.onError(kind, "没返回素材"); return; }
                    NativeExpressADView v = list.get(0); v.render();
                    // Every caller passes FEED, so in practice the result lands in gdtFeed.
                    if (kind == AdsHub.Kind.FEED) gdtFeed = v; else gdtDraw = v;
                }
                @Override public void onRenderSuccess(NativeExpressADView v) {
                    Log.i(TAG, "优量汇" + (kind == AdsHub.Kind.FEED ? "信息流" : "Draw") + "渲染成功");
                    if (cb != null) cb.onReady(kind); }
                @Override public void onADExposure(NativeExpressADView v) { }
                @Override public void onADClicked(NativeExpressADView v) { }
                @Override public void onADClosed(NativeExpressADView v) {
                    // Closing destroys the view and clears the source before finish is reported,
                    // so feedView() no longer returns it.
                    dropNative(kind); if (cb != null) cb.onFinish(kind); }
                @Override public void onADLeftApplication(NativeExpressADView v) { }
                @Override public void onNoAD(AdError e) { if (cb != null) cb.onError(kind, errOf(e)); }
            });
            // Requests exactly one ad, matching the list.get(0) above.
            ad.loadAD(1);
        } catch (Throwable t) { cb.onError(kind, "创建失败 " + t); }
    }

    // View 获取：直连各家的 View 优先，否则回落到 Ads
    public static View bannerView() { if (baiduBanner != null) return baiduBanner; if (ksBannerView   != null) return ksBannerView;   if (gdtBanner != null) return gdtBanner; return Ads.bannerView(); }
    /**
     * Checks ks before gdt, then falls back to Ads. Like bannerView(), it ignores the recorded
     * adnFeed.
     */
    public static View feedView()   { if (ksFeedView   != null) return ksFeedView;   if (gdtFeed   != null) return gdtFeed;   return Ads.feedView(); }
    /**
     * When a draw was filled through the feed chain, the view is looked up by adn. For an adn
     * other than gdt, ks or taku, feedViewOf returns Ads.feedView().
     */
    public static View drawView()   { if (!adnDraw.isEmpty()) return feedViewOf(adnDraw); if (ksDrawView   != null) return ksDrawView;   if (gdtDraw   != null) return gdtDraw;   if (Taku.drawNativeView() != null) return Taku.drawNativeView(); return Ads.drawView(); }

    /** 销毁各家 Banner。 */
    public static void dropBanner() {
        // Destroy errors are logged and the field is cleared either way, so a failed destroy never
        // leaves a stale gdt banner reference.
        try { if (gdtBanner != null) gdtBanner.destroy(); } catch (Throwable t) { Log.w(TAG, "销毁优量汇 Banner 出错 " + t); }
        gdtBanner = null;
        // Baidu.destroy() is called with no argument and its errors are ignored, then the baidu
        // view reference is cleared.
        try { Baidu.destroy(); } catch (Throwable ignored) { }
        baiduBanner = null;
        adnBanner = "";
        Ads.dropBanner();
    }
    /**
     * Clears only the gdt feed view and Ads' feed. ksFeedView stays set, so feedView() can still
     * return it afterwards.
     */
    public static void dropFeed() { dropNative(AdsHub.Kind.FEED); Ads.dropFeed(); }
    /**
     * For the draw kind this clears gdtDraw and adnDraw, drops the TAKU draw native ad and drops
     * the Ads draw.
     */
    public static void dropDraw() { dropNative(AdsHub.Kind.DRAW); Taku.dropDrawNative(); Ads.dropDraw(); }
    /**
     * Clearing adnFeed or adnDraw here is what stops ecpmText and drawView from naming a source
     * that no longer has a view.
     */
    private static void dropNative(AdsHub.Kind kind) {
        try { if (kind == AdsHub.Kind.FEED) { if (gdtFeed != null) gdtFeed.destroy(); gdtFeed = null; adnFeed = ""; }
             else { if (gdtDraw != null) gdtDraw.destroy(); gdtDraw = null; adnDraw = ""; } }
        catch (Throwable t) { Log.w(TAG, "销毁优量汇信息流出错 " + t); }
    }

    // ---- 展示时长随机 + 横幅/信息流平台轮换 ----

    /** 下次切换前要等的毫秒：在后台配置的区间里随机取；取配置出错就用默认区间。 */
    public static long swapDelayMs() {
        // Configured bounds override the defaults. For example, 480000 and 900000 give a uniform
        // delay in [480000, 900000).
        long mn = SWAP_MIN_MS, mx = SWAP_MAX_MS;
        try { mn = AdCfg.swapMinMs(); mx = AdCfg.swapMaxMs(); } catch (Throwable t) { }
        // An inverted or equal range is not randomised; the minimum is returned as is.
        if (mx <= mn) return mn;
        return mn + (long)(Math.random() * (mx - mn));
    }

    /** 失败后重试前要等的毫秒：60~120 秒随机。 */
    public static long retryDelayMs() {
        // Math.random() is in [0, 1), so the result lies between 60000 and just under 120000 ms.
        return RETRY_MIN_MS + (long)(Math.random() * (RETRY_MAX_MS - RETRY_MIN_MS));
    }

    /** 当前能接这一形式的 adn（支持该形式且配了代码位）；指定了 pin 就把它挤到最前。 */
    public static java.util.List<String> rotateCandidates(String kind) { return rotateCandidates(kind, null); }
    /**
     * Uses AdCfg.supports rather than formOk, so the rotating mounts may accept adns that go()
     * would filter out, and the other way round.
     */
    public static java.util.List<String> rotateCandidates(String kind, String pin) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String a : AdCfg.adns()) {
            if (!AdCfg.supports(a, kind)) continue;
            String p = AdCfg.pos(a, kind);
            if (p != null && !p.isEmpty()) out.add(a);
        }
        // Same pinning rule as go(): the pin moves to the head only when it is present and not
        // already first.
        if (pin != null && !pin.isEmpty() && out.size() > 1 && out.indexOf(pin) > 0) {
            java.util.List<String> l = new java.util.ArrayList<>(out.size());
            l.add(pin); for (String a : out) if (!a.equals(pin)) l.add(a); return l;
        }
        return out;
    }
    /** 把某槽位的轮换游标往前推一格。和 mountRotating 用的是同一枚游标。 */
    public static void advanceRotate(String slot, boolean feed) {
        // Builds the same key as mountRotating, so this shares that slot's cursor.
        String key = (slot == null || slot.isEmpty() ? "auto" : slot) + (feed ? "_rot_feed" : "_rot_banner");
        int n = rotateCandidates(feed ? "feed" : "banner").size();
        if (n <= 0) return;
        // For example, 3 candidates and a cursor of 2 give a new cursor of 0. With no candidates
        // the cursor is left alone.
        Integer g = rotateAt.get(key); int at = g == null ? 0 : g;
        rotateAt.put(key, (at + 1) % n);
    }

    /**
     * Slot cursors kept in memory only. Unlike rotateIdx they are not persisted and start from 0
     * in each process.
     */
    private static final java.util.Map<String,Integer> rotateAt = new java.util.HashMap<>();
    /**
     * Generation per slot key. Each new mountRotating round bumps it, and callbacks from an
     * earlier round compare against it and do nothing.
     */
    private static final java.util.Map<String,Integer> rotateGen = new java.util.HashMap<>();   // 轮换代次：每轮 +1，过期回调据此收声

    /** 盒子界面是否在前台。在后台时不发横幅/信息流请求，隔一阵再查。 */
    private static volatile boolean uiFront = false;
    /**
     * While uiFront is false, every mount method only reschedules itself for a later foreground
     * check.
     */
    public static void onBoxFront() { uiFront = true; }
    public static void onBoxBack() { uiFront = false; }

    /** 后台时下次检查前台的间隔：30~60 秒随机。 */
    private static long frontRecheckMs() { return 30000L + (long)(Math.random() * 30000.0); }

    /** 平台轮换（横幅 / 信息流通用）：按候选顺序每家展示一段随机时长后换下一家，失败也换下一家。
     *  slot 是槽位名，不同槽位各用各的游标；pin 为指定首选。 */
    public static void mountRotating(Activity act, ViewGroup container, boolean feed, float wDp, float hDp, long nominalMs) { mountRotating(act, container, feed, wDp, hDp, nominalMs, "auto", null); }
    public static void mountRotating(Activity act, ViewGroup container, boolean feed, float wDp, float hDp, long nominalMs, String slot) { mountRotating(act, container, feed, wDp, hDp, nominalMs, slot, null); }
    /**
     * Picks the adn at this slot's cursor, loads it, and mounts its view. It then schedules the
     * next round: after a random show time on success, or after a retry delay on failure or an
     * empty view.
     */
    public static void mountRotating(final Activity act, final ViewGroup container, final boolean feed, final float wDp, final float hDp, final long nominalMs, final String slot, final String pin) {
        final String key = (slot == null || slot.isEmpty() ? "auto" : slot) + (feed ? "_rot_feed" : "_rot_banner");
        java.util.List<String> cand = rotateCandidates(feed ? "feed" : "banner", pin);
        if (cand.isEmpty()) return;
        // The cursor is taken modulo the current candidate count, which may have shrunk. For
        // example, cursor 4 with 3 candidates picks index 1.
        Integer g = rotateAt.get(key); int at = g == null ? 0 : g; int idx = at % cand.size();
        final String adn = cand.get(idx);
        final String what = feed ? "信息流" : "横幅";
        // In the background, no new generation is started and the cursor does not move. The same
        // call is retried under this slot's key after 30 to 60 s.
        if (!uiFront) { Log.i("Ads", "盒子在后台，" + what + "轮换位不请求，回前台后自查拉起"); scheduleRefresh(key, frontRecheckMs(), new Runnable() { public void run() { mountRotating(act, container, feed, wDp, hDp, nominalMs, slot, pin); } }); return; }
        // 新一轮：只有当前代次的回调才能动手
        final int gen = nextGen(key);
        // settled lets only the first of ready, finish or error act within this round.
        final boolean[] settled = new boolean[] { false };
        // Drops any pending refresh for this slot so that only the round started here can schedule
        // the next one.
        cancelRefresh(key);
        Log.i("Ads", "轮换位" + what + " → 试 " + AdCfg.nameOf(adn) + "（第 " + (idx + 1) + "/" + cand.size() + " 家）" + (pin != null && !pin.isEmpty() ? "，指定首选 " + AdCfg.nameOf(pin) : ""));
        loadBannerOrFeed(act, adn, feed, wDp, hDp, new AdsHub.Cb() {
            public void onState(String s) { }
            public void onReady(AdsHub.Kind k) {
                // A ready from an older round is ignored, so a slow SDK cannot mount its view over
                // a newer round's container.
                if (!curGen(key, gen)) return;
                if (settled[0]) return; settled[0] = true;
                View v = feed ? feedViewOf(adn) : bannerViewOf(adn);
                if (v == null) {                      // 出货却拿不到 view：当没货，换下一家
                    Log.w("Ads", "轮换位" + what + " " + AdCfg.nameOf(adn) + " 拿到空 view，换下一家");
                    rotateNext(key, slot, pin, retryDelayMs(), act, container, feed, wDp, hDp, nominalMs, /*backToHead=*/false); return; }
                // The tag records which adn currently occupies the container.
                container.setTag(adn);
                // 挂上后 1 秒仍是 0 高度：清掉，换下一家
                mountInto(v, container, feed, new Runnable() { public void run() {
                    // The empty check runs after the swap below has been scheduled.
                    // scheduleRefresh replaces that swap with the retry, because both use this
                    // slot's key.
                    if (!curGen(key, gen)) return;
                    container.removeAllViews();
                    rotateNext(key, slot, pin, retryDelayMs(), act, container, feed, wDp, hDp, nominalMs, /*backToHead=*/false); } });
                // 展示随机时长后换；指定了首选时下一轮回到链首
                rotateNext(key, slot, pin, swapDelayMs(), act, container, feed, wDp, hDp, nominalMs, /*backToHead=*/(pin != null && !pin.isEmpty())); }
            public void onFinish(AdsHub.Kind k) {
                if (!curGen(key, gen)) return;
                if (settled[0]) return; settled[0] = true;
                // A finish moves to the next adn after a full swap delay rather than the shorter
                // retry delay.
                rotateNext(key, slot, pin, swapDelayMs(), act, container, feed, wDp, hDp, nominalMs, /*backToHead=*/false);
            }
            public void onReward(long c, boolean ssv) { }
            public void onError(AdsHub.Kind k, String why) {
                if (!curGen(key, gen)) return;
                if (settled[0]) return; settled[0] = true;
                Log.w("Ads", "轮换位" + what + " " + AdCfg.nameOf(adn) + " 没出：" + why + "，等随机 10~25 秒换下一家");
                rotateNext(key, slot, pin, retryDelayMs(), act, container, feed, wDp, hDp, nominalMs, /*backToHead=*/false);
            }
        });
    }

    /** 代次：每个轮换槽每轮 +1。 */
    private static int nextGen(String key) { Integer g = rotateGen.get(key); int n = (g == null ? 0 : g) + 1; rotateGen.put(key, n); return n; }
    /**
     * Integer == int unboxes the stored value, so this compares numbers. A key with no generation
     * yet is never current.
     */
    private static boolean curGen(String key, int gen) { Integer g = rotateGen.get(key); return g != null && g == gen; }

    /** 排好下一轮：到时推进游标一格（或 backToHead 时回到链首），再挂载。 */
    private static void rotateNext(final String key, final String slot, final String pin, long ms, final Activity act,
                                   final ViewGroup c, final boolean feed, final float wDp, final float hDp, final long nominalMs,
                                   final boolean backToHead) {
        // The candidate count is taken when the round is scheduled, not when it fires. For
        // example, cursor 2 with n = 3 advances to 0.
        final int n = rotateCandidates(feed ? "feed" : "banner", pin).size();
        if (n <= 0) return;
        // The cursor changes only when the timer fires, so cancelRefresh or cancelAllMounts also
        // stops it from moving.
        scheduleRefresh(key, ms, new Runnable() { public void run() {
            if (backToHead) { rotateAt.put(key, 0); }
            else { Integer a = rotateAt.get(key); rotateAt.put(key, ((a == null ? 0 : a) + 1) % n); }
            mountRotating(act, c, feed, wDp, hDp, nominalMs, slot, pin); } });
    }
    /**
     * Unlike go(), this calls the named adn directly, with no chain, no timeout and no recorded
     * source.
     */
    private static void loadBannerOrFeed(Activity act, String adn, boolean feed, float wDp, float hDp, AdsHub.Cb cb) {
        if (feed) loadFeedFor(act, adn, wDp, cb);
        else loadBannerFor(act, adn, wDp, hDp, cb);
    }

    /** 固定一家的横幅：挂上后随机时长重拉；失败或关闭后也按随机间隔重试。 */
    public static void mountBanner(final Activity act, final String adn, final ViewGroup container,
                                   final float wDp, final float hDp, final long nominalMs) {
        // The key is per adn, so two containers mounting the same adn share one pending refresh
        // and each call cancels the other's.
        final String key = adn + "_banner";
        if (!uiFront) { Log.i("Ads", "盒子在后台，横幅[" + adn + "]不请求，回前台后自查拉起"); scheduleRefresh(key, frontRecheckMs(), new Runnable() { public void run() { mountBanner(act, adn, container, wDp, hDp, nominalMs); } }); return; }
        cancelRefresh(key);
        loadBannerFor(act, adn, wDp, hDp, new AdsHub.Cb() {
            public void onState(String s) { }
            public void onReady(AdsHub.Kind k) {
                // A null view or container makes mountInto do nothing, and the swap timer below
                // still reloads later.
                mountInto(bannerViewOf(adn), container, false, new Runnable() { public void run() {
                    container.removeAllViews();
                    // 空素材：随机间隔后重拉
                    scheduleRefresh(key, retryDelayMs(), new Runnable() { public void run() { mountBanner(act, adn, container, wDp, hDp, nominalMs); } });
                } });
                // 展示随机时长后重拉
                scheduleRefresh(key, swapDelayMs(), new Runnable() { public void run() { mountBanner(act, adn, container, wDp, hDp, nominalMs); } });
            }
            // nominalMs is only passed along; the actual wait comes from swapDelayMs.
            public void onFinish(AdsHub.Kind k) { rescheduleBanner(key, nominalMs, act, adn, container, wDp, hDp); }

            public void onReward(long c, boolean ssv) { }
            // A failure waits the swap delay, not retryDelayMs, before the same adn is tried
            // again.
            public void onError(AdsHub.Kind k, String why) {
                Log.w("Ads", "横幅 " + AdCfg.nameOf(adn) + " 拉失败：" + why + "，等随机间隔重试");
                rescheduleBanner(key, nominalMs, act, adn, container, wDp, hDp);
            }
        });
    }
    public static void mountFeed(final Activity act, final String adn, final ViewGroup container,
                                 final float wDp, final long nominalMs) {
        // Like mountBanner, there is one pending refresh per adn; feed and banner use different
        // suffixes so they do not collide.
        final String key = adn + "_feed";
        if (!uiFront) { Log.i("Ads", "盒子在后台，信息流[" + adn + "]不请求，回前台后自查拉起"); scheduleRefresh(key, frontRecheckMs(), new Runnable() { public void run() { mountFeed(act, adn, container, wDp, nominalMs); } }); return; }
        cancelRefresh(key);
        loadFeedFor(act, adn, wDp, new AdsHub.Cb() {
            public void onState(String s) { }
            public void onReady(AdsHub.Kind k) {
                // The view is read after ready from this adn's own field. For gdt that is gdtFeed
                // set in gdtNative; for ks, ksFeedView.
                View v = feedViewOf(adn);
                Log.i("Ads", "挂载信息流 " + AdCfg.nameOf(adn) + "：view=" + (v==null?"null":v.getClass().getSimpleName()) + " box=" + container);
                mountInto(v, container, true, new Runnable() { public void run() {
                    container.removeAllViews();
                    scheduleRefresh(key, retryDelayMs(), new Runnable() { public void run() { mountFeed(act, adn, container, wDp, nominalMs); } });
                } });
                // Reloads after the random show time, with the cancelRefresh at the top of the
                // reload replacing this task.
                scheduleRefresh(key, swapDelayMs(), new Runnable() { public void run() { mountFeed(act, adn, container, wDp, nominalMs); } });
            }
            public void onFinish(AdsHub.Kind k) { rescheduleFeed(key, nominalMs, act, adn, container, wDp); }

            public void onReward(long c, boolean ssv) { }
            // Same wait as on finish: swapDelayMs before the same adn is tried again.
            public void onError(AdsHub.Kind k, String why) { Log.w("Ads", "信息流 " + AdCfg.nameOf(adn) + " 拉失败：" + why + "，等随机间隔重试"); rescheduleFeed(key, nominalMs, act, adn, container, wDp); }
        });
    }

    /** 随机间隔后重新挂载。 */
    private static void rescheduleBanner(String key, long nominalMs, Activity act, String adn, ViewGroup c, float wDp, float hDp) { scheduleRefresh(key, swapDelayMs(), new Runnable() { public void run() { mountBanner(act, adn, c, wDp, hDp, nominalMs); } }); }
    /**
     * Same as rescheduleBanner, but for feed and without a height.
     */
    private static void rescheduleFeed(String key, long nominalMs, Activity act, String adn, ViewGroup c, float wDp) { scheduleRefresh(key, swapDelayMs(), new Runnable() { public void run() { mountFeed(act, adn, c, wDp, nominalMs); } }); }

    /**
     * pangle skips the position check because Ads uses its own configuration. Every other adn
     * needs a non-empty "banner" position or reports an error at once.
     */
    private static void loadBannerFor(final Activity act, final String adn, final float wDp, final float hDp, final AdsHub.Cb cb) {
        if ("pangle".equals(adn)) { Ads.loadBanner(act, wDp, hDp, AdsHub.adapt(cb)); return; }
        // The missing-position error carries the BANNER kind, which the rotating and fixed mounts
        // handle like any failed load.
        String pos = AdCfg.pos(adn, "banner"); if (pos == null || pos.isEmpty()) { cb.onError(AdsHub.Kind.BANNER, "未配 banner"); return; }
        if ("taku".equals(adn)) takuBanner(act, pos, wDp, hDp, cb);
        else if ("gromore".equals(adn)) Ads.loadBanner(act, wDp, hDp, AdsHub.adapt(cb));
        else if ("gdt".equals(adn)) gdtBanner(act, pos, cb);
        else if ("ks".equals(adn)) ksBanner(act, pos, cb);
        else cb.onError(AdsHub.Kind.BANNER, notSupported(adn));
    }
    /**
     * Like loadBannerFor, but for feed. gdt feed goes through gdtNative with height 0, which means
     * content height.
     */
    private static void loadFeedFor(final Activity act, final String adn, final float wDp, final AdsHub.Cb cb) {
        if ("pangle".equals(adn)) { Ads.loadFeed(act, wDp, AdsHub.adapt(cb)); return; }
        String pos = AdCfg.pos(adn, "feed"); if (pos == null || pos.isEmpty()) { cb.onError(AdsHub.Kind.FEED, "未配 feed"); return; }
        if ("gromore".equals(adn)) Ads.loadFeed(act, wDp, AdsHub.adapt(cb));
        else if ("taku".equals(adn)) takuFeed(act, pos, cb);
        else if ("gdt".equals(adn)) gdtNative(act, pos, wDp, 0, AdsHub.Kind.FEED, cb);
        else if ("ks".equals(adn)) ksFeed(act, pos, cb);
        else cb.onError(AdsHub.Kind.FEED, notSupported(adn));
    }
    /** 某家横幅/信息流当前的 view；其他来源走 Ads。 */
    private static View bannerViewOf(String adn) {
        // The lookup is by adn rather than by whatever view was set last. Any adn without its own
        // field falls back to Ads.bannerView().
        if ("gdt".equals(adn)) return gdtBanner; if ("ks".equals(adn)) return ksBannerView;
        if ("taku".equals(adn)) return Taku.bannerView();
        if ("baidu".equals(adn)) return baiduBanner; return Ads.bannerView();
    }
    /**
     * baidu has no feed view, so it falls through to Ads.feedView() with the other unknown adns.
     */
    private static View feedViewOf(String adn) {
        if ("gdt".equals(adn)) return gdtFeed; if ("ks".equals(adn)) return ksFeedView;
        if ("taku".equals(adn)) return Taku.feedView(); return Ads.feedView();
    }
    /** 把 view 挂进 container：先从旧父节点摘掉，再加入。 */
    private static void mountInto(View v, ViewGroup box) { mountInto(v, box, false, null); }
    /** feed=true 表示信息流，只影响日志用词。 */
    private static void mountInto(final View v, final ViewGroup box, final boolean feed) { mountInto(v, box, feed, null); }
    /** 挂上 1 秒后检查高度，仍是 0 就当空素材，调 onEmpty（可为 null）。 */
    private static void mountInto(final View v, final ViewGroup box, final boolean feed, final Runnable onEmpty) {
        // A null view or container is ignored silently, and onEmpty is not called in that case.
        if (v == null || box == null) return;
        // Android's addView throws if the child already has a parent, so the view is detached from
        // any previous container first.
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        box.removeAllViews(); box.addView(v);
        Log.i("Ads", "已挂进容器：child=" + box.getChildCount() + " 容器可见=" + (box.getVisibility() == View.VISIBLE) + " 高度=" + box.getHeight());
        // The height check runs 1 second after mounting so that layout has had time to happen.
        H.postDelayed(new Runnable() { public void run() {
            // If the view was moved elsewhere or replaced in the meantime, this check does
            // nothing.
            if (v.getParent() != box) return;      // 已被换走，不管
            // Falls back to the measured height when the view has not been laid out yet but has
            // been measured.
            int h = v.getHeight() > 0 ? v.getHeight() : v.getMeasuredHeight();
            if (h > 0) {
                if (feed) Log.i("Ads", "信息流高度 " + h + "px，正常");
                return;
            }
            Log.w("Ads", (feed ? "信息流" : "横幅") + "挂上去 1 秒仍是 0 高度（空素材）" + (onEmpty == null ? "，等下次刷新" : "，换下一家"));
            if (onEmpty != null) onEmpty.run();
        } }, 1000);
    }

    // ---- 静默时段 + 延后重挂 ----

    /** 当前处于静默时段时，距时段结束还有多少毫秒（再加 1 秒）；不在时段内返 0。 */
    private static long quietRemainMs() {
        // Hours come from AdCfg, and equal start and end hours mean there is no quiet period. Any
        // exception counts as not quiet.
        try {
            int sh = AdCfg.quietStartHour(), eh = AdCfg.quietEndHour(); if (sh == eh) return 0;
            java.util.Calendar now = java.util.Calendar.getInstance();
            int s = now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60 + now.get(java.util.Calendar.SECOND);
            // When start is later than end, the window wraps past midnight. For example, 22 to 7
            // covers 22:00 to 06:59:59.
            boolean in = sh < eh ? (s >= sh * 3600 && s < eh * 3600) : (s >= sh * 3600 || s < eh * 3600);
            if (!in) return 0;
            // For example, 22 to 7 at 23:30:00 gives s = 84600 and end = 25200, so gap = (25200 −
            // 84600 + 86400) % 86400 = 27000 s, and the method returns 27001000 ms.
            int end = eh * 3600; int gap = (end - s + 86400) % 86400;
            return gap * 1000L + 1000L;
        } catch (Throwable t) { return 0; }
    }
    /** 延后执行 r（同 key 只留最新一个）；在静默时段里就推到时段结束后。 */
    private static void scheduleRefresh(String key, long base, final Runnable r) {
        // Only one task is pending per key. Scheduling again replaces the earlier task instead of
        // adding another.
        cancelRefresh(key);
        final long q = quietRemainMs();
        final long delay;
        // During quiet hours the base delay is ignored and the task fires just after the quiet
        // period ends.
        if (q > 0) { Log.i("Ads", "静默时段，[" + key + "] 推迟到 " + (q/1000) + " 秒后"); delay = q; }
        else delay = base;
        // The task removes itself from refreshers before running, so a reschedule made inside r is
        // not removed by mistake.
        final Runnable wrap = new Runnable() { public void run() { refreshers.remove(key); r.run(); } };
        refreshers.put(key, wrap);
        Log.i("Ads", "下次切换 " + (delay/1000) + " 秒后（随机）[" + key + "]");
        H.postDelayed(wrap, delay);
    }
    /**
     * Removes the task from the map and from the handler queue, so a cancelled task can never run.
     */
    private static void cancelRefresh(String key) { Runnable p = refreshers.remove(key); if (p != null) H.removeCallbacks(p); }
    /** 取消所有待执行的挂载/刷新。 */
    public static void cancelAllMounts() { for (String k : new java.util.ArrayList<>(refreshers.keySet())) cancelRefresh(k); }
    /**
     * Maps each key to its pending wrapped task. It is read and written only by scheduleRefresh,
     * cancelRefresh and cancelAllMounts.
     */
    private static final java.util.Map<String,Runnable> refreshers = new java.util.HashMap<>(); // key → 待执行的刷新任务

    /** Pangle ECPM；其他来源返 0。 */
    public static double ecpm(AdsHub.Kind k) { String a = recordedAdn(k); return "pangle".equals(a) ? Ads.ecpm(AdsHub.toAds(k)) : 0; }
    /** 当前这位是谁出货的 adn；没出货返 ""。 */
    public static String adnOf(AdsHub.Kind k) { String a = recordedAdn(k); return a == null ? "" : a; }
    /**
     * Reads the per-kind source fields. An unknown kind returns "", and none of the fields is ever
     * set to null in this class.
     */
    private static String recordedAdn(AdsHub.Kind k) {
        switch (k) { case SPLASH: return adnSplash; case REWARD: return adnReward; case FULL: return adnFull;
                     case BANNER: return adnBanner; case FEED: return adnFeed; case DRAW: return adnDraw; default: return ""; }
    }
    /**
     * For example, a reward recorded as "ks" gives "来源 <ks name>（直连）". For pangle, Ads' ECPM text
     * is appended when it is non-empty.
     */
    public static String ecpmText(AdsHub.Kind k) {
        String a = recordedAdn(k); if (a == null || a.isEmpty()) return "";
        String tag = "来源 " + AdCfg.nameOf(a) + ("pangle".equals(a) ? "（聚合）" : "（直连）");
        if ("pangle".equals(a)) {
            String e = Ads.ecpmText(AdsHub.toAds(k));
            return (e == null || e.isEmpty()) ? tag : tag + " " + e;
        }
        return tag;
    }
    // ============================================================
    // 快手（KsAdSDK）：代码位是数字，转成 long 用。
    // ============================================================

    private static Long ksPos(String pos) { try { return Long.valueOf(String.valueOf(pos).trim()); } catch (Throwable t) { return null; } }

    /** init 没成功就直接报错。 */
    private static boolean ksCheck(AdsHub.Kind k, AdsHub.Cb cb) {
        // The message says no appId was filled when ksErr is empty. The reason init really failed
        // is in ksErr when it has one.
        if (!ksInited) { cb.onError(k, "快手 SDK 没初始化（" + (ksErr.isEmpty()?"没填 appId":ksErr) + "）"); return false; } return true;
    }
    /**
     * Formats a ks error code and message as "（code）msg", matching errOf for gdt.
     */
    private static String ksErr(int code, String msg) { return "（" + code + "）" + msg; }

    /**
     * ks splash positions must parse as a number. The view is created on the main looper, added to
     * the container right away and then reported ready.
     */
    private static void ksSplash(final Context c, final ViewGroup container, final String pos, final AdsHub.Cb cb) {
        if (!ksCheck(AdsHub.Kind.SPLASH, cb)) return;
        // A null pos becomes the string "null", which fails to parse, so ksPos returns null and
        // the load fails with this error.
        final Long id = ksPos(pos); if (id == null) { cb.onError(AdsHub.Kind.SPLASH, "快手代码位不是数字：" + pos); return; }
        try {
            KsAdSDK.getLoadManager().loadSplashScreenAd(new KsScene.Builder(id).build(), new KsLoadManager.SplashScreenAdListener() {
                public void onError(int code, String msg) { ksSplash = null; ksSplashView = null; cb.onError(AdsHub.Kind.SPLASH, ksErr(code, msg)); }
                public void onRequestResult(int adNumber) { }
                public void onSplashScreenAdLoad(final KsSplashScreenAd ad) {
                    // A null or disabled ad is reported as an error and ksSplash is left
                    // unchanged.
                    if (ad == null || !ad.isAdEnable()) { cb.onError(AdsHub.Kind.SPLASH, "快手开屏不可用（素材失效）"); return; }
                    ksSplash = ad;
                    // The ad is kept in ksSplash before the view is built, so a failure to build
                    // the view still leaves the ad stored.
                    H.post(new Runnable() { public void run() {
                        try {
                            ksSplashView = ad.getView(c, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                                public void onAdShowError(int i, String m) { Log.w(TAG, "快手开屏展示错 " + i + " " + m); }
                                public void onAdClicked() { }
                                // Both skip and show-end report finish. The chain wrapper passes
                                // every finish on and clears the recorded source.
                                public void onSkippedAd() { if (cb != null) cb.onFinish(AdsHub.Kind.SPLASH); }
                                public void onAdShowStart() { }
                                public void onAdShowEnd() { if (cb != null) cb.onFinish(AdsHub.Kind.SPLASH); }
                                public void onDownloadTipsDialogShow() { }
                                public void onDownloadTipsDialogDismiss() { }
                                public void onDownloadTipsDialogCancel() { }
                            });
                            if (ksSplashView == null) { cb.onError(AdsHub.Kind.SPLASH, "快手开屏拿不到 View"); return; }
                            // The view goes into the container at load time; showSplash for ks
                            // re-adds the same view.
                            if (container != null) { container.removeAllViews(); container.addView(ksSplashView); }
                            Log.i(TAG, "快手开屏已就绪"); cb.onReady(AdsHub.Kind.SPLASH);
                        } catch (Throwable t) { cb.onError(AdsHub.Kind.SPLASH, "展示失败 " + t); }
                    } });
                }
            });
        } catch (Throwable t) { cb.onError(AdsHub.Kind.SPLASH, "创建失败 " + t); }
    }

    /**
     * ks reward positions must be numeric. Server callback extras are attached through the scene,
     * and the result is handled in pickReward.
     */
    private static void ksReward(final Context c, final String pos, final String userId, final AdsHub.Cb cb) {
        if (!ksCheck(AdsHub.Kind.REWARD, cb)) return;
        final Long id = ksPos(pos); if (id == null) { cb.onError(AdsHub.Kind.REWARD, "快手代码位不是数字：" + pos); return; }
        try {
            // 服务端回调的附加参数（值都是 String）
            java.util.Map<String, String> ex = new java.util.HashMap<String, String>();
            // The values mirror ssvJson (uid, dev, pkg, amt 20) but are passed as a map of strings
            // instead of a JSON string.
            ex.put("uid", String.valueOf(userId)); ex.put("dev", String.valueOf(Bind.devId(c)));
            ex.put("pkg", String.valueOf(c.getPackageName())); ex.put("amt", String.valueOf(20));
            // ksSsv is set true before the load starts and is never reset to false in this class.
            ksSsv = true;
            KsAdSDK.getLoadManager().loadRewardVideoAd(new KsScene.Builder(id).rewardCallbackExtraData(ex).build(), new KsLoadManager.RewardVideoAdListener() {
                public void onError(int code, String msg) { ksReward = null; cb.onError(AdsHub.Kind.REWARD, ksErr(code, msg)); }
                // Both result callbacks lead to pickReward. A second onReady from the same step is
                // dropped by the chain step's answered flag.
                public void onRewardVideoResult(java.util.List<KsRewardVideoAd> list) { pickReward(list, cb); }
                public void onRewardVideoAdLoad(java.util.List<KsRewardVideoAd> list) { pickReward(list, cb); }
            });
        } catch (Throwable t) { cb.onError(AdsHub.Kind.REWARD, "创建失败 " + t); }
    }

    /**
     * Takes only the first ad in the list. An empty list or a disabled ad fails the step with a
     * specific message.
     */
    private static void pickReward(java.util.List<KsRewardVideoAd> list, final AdsHub.Cb cb) {
        if (list == null || list.isEmpty()) { cb.onError(AdsHub.Kind.REWARD, "快手激励返回空列表"); return; }
        KsRewardVideoAd ad = list.get(0); if (!ad.isAdEnable()) { cb.onError(AdsHub.Kind.REWARD, "快手激励素材失效"); return; }
        try {
            ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                public void onAdClicked() { }
                // Dismissal clears ksReward so ready(REWARD) and showReward stop using it.
                public void onPageDismiss() { ksReward = null; if (cb != null) cb.onFinish(AdsHub.Kind.REWARD); }
                public void onVideoPlayError(int code, int extra) { if (cb != null) cb.onError(AdsHub.Kind.REWARD, "播放出错 " + code + "/" + extra); }
                public void onVideoPlayEnd() { }
                public void onVideoSkipToEnd(long skipTime) { }
                public void onVideoPlayStart() { }
                // Both verify overloads report 20 coins with ksSsv, so an SDK that calls both
                // would report the reward twice.
                public void onRewardVerify() { if (cb != null) cb.onReward(20L, ksSsv); }
                public void onRewardVerify(java.util.Map<String, Object> data) { if (cb != null) cb.onReward(20L, ksSsv); }
                public void onRewardStepVerify(int taskType, int currentTaskStatus) { }
                public void onExtraRewardVerify(int extraRewardType) { }
            });
            // The instance is stored and ready is reported only after the interaction listener is
            // attached, so playback callbacks are already wired when it is shown.
            ksReward = ad; Log.i(TAG, "快手激励已就绪"); cb.onReady(AdsHub.Kind.REWARD);
        } catch (Throwable t) { cb.onError(AdsHub.Kind.REWARD, "展示准备失败 " + t); }
    }

    /**
     * Takes no Context because only the scene built from the numeric position is needed to load.
     */
    private static void ksFull(final String pos, final AdsHub.Cb cb) {
        if (!ksCheck(AdsHub.Kind.FULL, cb)) return;
        final Long id = ksPos(pos); if (id == null) { cb.onError(AdsHub.Kind.FULL, "快手代码位不是数字：" + pos); return; }
        try {
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(new KsScene.Builder(id).build(), new KsLoadManager.FullScreenVideoAdListener() {
                public void onError(int code, String msg) { ksFull = null; cb.onError(AdsHub.Kind.FULL, ksErr(code, msg)); }
                public void onFullScreenVideoResult(java.util.List<KsFullScreenVideoAd> list) { pickFull(list, cb); }
                public void onFullScreenVideoAdLoad(java.util.List<KsFullScreenVideoAd> list) { pickFull(list, cb); }
            });
        } catch (Throwable t) { cb.onError(AdsHub.Kind.FULL, "创建失败 " + t); }
    }

    /**
     * Same selection rule as pickReward: first ad only, and it must be enabled.
     */
    private static void pickFull(java.util.List<KsFullScreenVideoAd> list, final AdsHub.Cb cb) {
        if (list == null || list.isEmpty()) { cb.onError(AdsHub.Kind.FULL, "快手全屏返回空列表"); return; }
        KsFullScreenVideoAd ad = list.get(0); if (!ad.isAdEnable()) { cb.onError(AdsHub.Kind.FULL, "快手全屏素材失效"); return; }
        try {
            ad.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                public void onAdClicked() { }
                // Dismissal clears ksFull and reports finish. Playback errors are not forwarded at
                // all.
                public void onPageDismiss() { ksFull = null; if (cb != null) cb.onFinish(AdsHub.Kind.FULL); }
                public void onVideoPlayError(int code, int extra) { }
                public void onVideoPlayEnd() { }
                public void onVideoPlayStart() { }
                public void onSkippedVideo() { }
            });
            // Storing ksFull is what lets showFull play it when "ks" is the recorded source.
            ksFull = ad; Log.i(TAG, "快手全屏已就绪"); cb.onReady(AdsHub.Kind.FULL);
        } catch (Throwable t) { cb.onError(AdsHub.Kind.FULL, "展示准备失败 " + t); }
    }

    /**
     * The view is built on the main looper with video sound off. It is not mounted here; callers
     * fetch it with bannerView() or bannerViewOf("ks").
     */
    private static void ksBanner(final Context c, final String pos, final AdsHub.Cb cb) {
        if (!ksCheck(AdsHub.Kind.BANNER, cb)) return;
        final Long id = ksPos(pos); if (id == null) { cb.onError(AdsHub.Kind.BANNER, "快手代码位不是数字：" + pos); return; }
        try {
            KsAdSDK.getLoadManager().loadBannerAd(new KsScene.Builder(id).build(), new KsLoadManager.BannerAdListener() {
                // An error clears ksBannerView, so bannerView() falls through to the gdt banner or
                // Ads.
                public void onError(int code, String msg) { ksBannerView = null; cb.onError(AdsHub.Kind.BANNER, ksErr(code, msg)); }
                public void onBannerAdLoad(final KsBannerAd ad) {
                    if (ad == null) { cb.onError(AdsHub.Kind.BANNER, "快手 Banner 返回空"); return; }
                    H.post(new Runnable() { public void run() {
                        try {
                            ksBannerView = ad.getView(c, new KsBannerAd.BannerAdInteractionListener() {
                                public void onAdClicked() { }
                                public void onAdShow() { }
                                public void onAdClose() { }
                                public void onAdShowError(int code, String msg) { }
                            }, new KsAdVideoPlayConfig.Builder().videoSoundEnable(false).build());
                            if (ksBannerView == null) { cb.onError(AdsHub.Kind.BANNER, "快手 Banner 拿不到 View"); return; }
                            Log.i(TAG, "快手 Banner 已就绪"); cb.onReady(AdsHub.Kind.BANNER);
                        } catch (Throwable t) { cb.onError(AdsHub.Kind.BANNER, "渲染失败 " + t); }
                    } });
                }
            });
        } catch (Throwable t) { cb.onError(AdsHub.Kind.BANNER, "创建失败 " + t); }
    }

    /**
     * Only the first feed ad is used, and its view is built on the main looper before ready is
     * reported.
     */
    private static void ksFeed(final Context c, final String pos, final AdsHub.Cb cb) {
        if (!ksCheck(AdsHub.Kind.FEED, cb)) return;
        final Long id = ksPos(pos); if (id == null) { cb.onError(AdsHub.Kind.FEED, "快手代码位不是数字：" + pos); return; }
        try {
            KsAdSDK.getLoadManager().loadFeedAd(new KsScene.Builder(id).build(), new KsLoadManager.FeedAdListener() {
                // An error clears ksFeedView, so feedView() falls back to the gdt feed or Ads.
                public void onError(int code, String msg) { ksFeedView = null; cb.onError(AdsHub.Kind.FEED, ksErr(code, msg)); }
                public void onFeedAdLoad(java.util.List<KsFeedAd> list) {
                    if (list == null || list.isEmpty()) { cb.onError(AdsHub.Kind.FEED, "快手信息流返回空"); return; }
                    final KsFeedAd ad = list.get(0);
                    H.post(new Runnable() { public void run() {
                        try {
                            ksFeedView = ad.getFeedView(c);
                            if (ksFeedView == null) { cb.onError(AdsHub.Kind.FEED, "快手信息流拿不到 View"); return; }
                            Log.i(TAG, "快手信息流已就绪"); cb.onReady(AdsHub.Kind.FEED);
                        } catch (Throwable t) { cb.onError(AdsHub.Kind.FEED, "渲染失败 " + t); }
                    } });
                }
            });
        } catch (Throwable t) { cb.onError(AdsHub.Kind.FEED, "创建失败 " + t); }
    }

    /**
     * No dispatch in this document calls it. When used, it stores the first draw ad's view in
     * ksDrawView, which ready(DRAW) and drawView() check.
     */
    private static void ksDraw(final Context c, final String pos, final AdsHub.Cb cb) {
        if (!ksCheck(AdsHub.Kind.DRAW, cb)) return;
        final Long id = ksPos(pos); if (id == null) { cb.onError(AdsHub.Kind.DRAW, "快手代码位不是数字：" + pos); return; }
        try {
            KsAdSDK.getLoadManager().loadDrawAd(new KsScene.Builder(id).build(), new KsLoadManager.DrawAdListener() {
                // An error clears ksDrawView, so drawView() moves on to the gdt draw, TAKU or Ads.
                public void onError(int code, String msg) { ksDrawView = null; cb.onError(AdsHub.Kind.DRAW, ksErr(code, msg)); }
                public void onDrawAdLoad(java.util.List<KsDrawAd> list) {
                    if (list == null || list.isEmpty()) { cb.onError(AdsHub.Kind.DRAW, "快手 Draw 返回空"); return; }
                    final KsDrawAd ad = list.get(0);
                    H.post(new Runnable() { public void run() {
                        try {
                            ksDrawView = ad.getDrawView(c);
                            if (ksDrawView == null) { cb.onError(AdsHub.Kind.DRAW, "快手 Draw 拿不到 View"); return; }
                            Log.i(TAG, "快手 Draw 已就绪"); cb.onReady(AdsHub.Kind.DRAW);
                        } catch (Throwable t) { cb.onError(AdsHub.Kind.DRAW, "渲染失败 " + t); }
                    } });
                }
            });
        } catch (Throwable t) { cb.onError(AdsHub.Kind.DRAW, "创建失败 " + t); }
    }

    /**
     * A null error becomes a fixed unknown-error text; otherwise the result is "（code）message"
     * from the SDK error.
     */
    private static String errOf(AdError e) { return e == null ? "未知错误" : "（" + e.getErrorCode() + "）" + e.getErrorMsg(); }

    /**
     * Private constructor: the class holds only static state and methods and is never
     * instantiated.
     */
    private Direct() { }
}
