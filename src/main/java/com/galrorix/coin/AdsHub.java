/*
 * Routes every ad call from the pages to Direct in direct mode or to Ads otherwise, reading
 * AdCfg.isDirect() afresh on each call, so a config that switches mode changes where later calls
 * go. Ads has its own Cb and Kind, which adapt, toAds and of translate by constant name. Rotating
 * banner and feed mounts go through Direct in either mode. init should follow AdCfg.load, since an
 * empty config reads as gromore mode.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** 页面和广告层之间的总入口：直连模式走 Direct，gromore 模式走 Ads。 */
public final class AdsHub {

    /** 和 Ads.Kind 一一对应；Direct 按 ordinal 存六枚轮换游标。 */
    public enum Kind { SPLASH, REWARD, FULL, BANNER, FEED, DRAW }

    public interface Cb {
        void onState(String s);
        void onReady(Kind k);
        void onReward(long coins, boolean verified);
        void onFinish(Kind k);
        void onError(Kind k, String err);
    }

    /**
     * Maps by name, so both enums must keep the same constant names; a missing name throws
     * IllegalArgumentException.
     */
    public static Ads.Kind toAds(Kind k) { return Ads.Kind.valueOf(k.name()); }

    private static Kind of(Ads.Kind k) { return Kind.valueOf(k.name()); }

    /** 把 Ads 的回调原样转给 cb。 */
    public static Ads.Cb adapt(final Cb cb) {
        // cb must be non-null, because each method calls it directly, unlike the wrapper in
        // AdStats.
        return new Ads.Cb() {
            public void onReward(long coins, boolean serverVerified) { cb.onReward(coins, serverVerified); }
            public void onFinish(Ads.Kind k) { cb.onFinish(of(k)); }
            public void onError(Ads.Kind k, String msg) { cb.onError(of(k), msg); }
            public void onReady(Ads.Kind k) { cb.onReady(of(k)); }
            public void onState(String text) { cb.onState(text); }
        };
    }

    private static boolean direct() { return AdCfg.isDirect(); }

    public static void init(Context c, boolean debug) {
        if (direct()) { Direct.init(c, debug); return; }
        // gromore mode pins Ads to the single "gromore" source before init; direct mode never
        // initialises Ads here.
        Ads.useAdn("gromore");
        Ads.init(c, debug);
    }

    public static boolean usable() { return direct() ? Direct.usable() : Ads.usable(); }
    public static String initError() { return direct() ? Direct.initError() : Ads.initError(); }
    /**
     * These answer from whichever side the current mode picks, so after a mode change they read
     * the other side's state.
     */
    public static boolean ready(Kind k) { return direct() ? Direct.ready(k) : Ads.ready(toAds(k)); }
    public static String lastAdn() { return direct() ? Direct.lastAdn() : Ads.srcAdn(); }

    public static void loadReward(Context c, String uid, Cb cb) {
        if (direct()) Direct.loadReward(c, uid, cb); else Ads.loadReward(c, uid, adapt(cb));
    }
    public static void showReward(Activity a, Cb cb) {
        if (direct()) Direct.showReward(a, cb); else Ads.showReward(a, adapt(cb));
    }
    public static void loadFull(Context c, Cb cb) {
        if (direct()) Direct.loadFull(c, cb); else Ads.loadFull(c, adapt(cb));
    }
    public static void showFull(Activity a, Cb cb) {
        if (direct()) Direct.showFull(a, cb); else Ads.showFull(a, adapt(cb));
    }
    public static void loadSplash(Activity a, ViewGroup box, int wPx, int hPx, Cb cb) {
        // In gromore mode the container isn't used for loading; Ads only gets it at showSplash.
        if (direct()) Direct.loadSplash(a, box, wPx, hPx, cb); else Ads.loadSplash(a, wPx, hPx, adapt(cb));
    }
    public static void showSplash(ViewGroup box, Cb cb) {
        if (direct()) Direct.showSplash(box, cb); else Ads.showSplash(box, adapt(cb));
    }

    public static double ecpm(Kind k) { return direct() ? Direct.ecpm(k) : Ads.ecpm(toAds(k)); }
    public static String ecpmText(Kind k) { return direct() ? Direct.ecpmText(k) : Ads.ecpmText(toAds(k)); }
    public static String adnOf(Kind k) { return direct() ? Direct.adnOf(k) : Ads.adnOf(toAds(k)); }
    public static View drawView() { return direct() ? Direct.drawView() : Ads.drawView(); }

    /** 销毁横幅 / 信息流 / Draw；其他形式没有要销毁的 View。 */
    public static void drop(Kind k) {
        // Mode is read once so every branch below uses the same answer.
        boolean d = direct();
        if (k == Kind.BANNER) { if (d) Direct.dropBanner(); else Ads.dropBanner(); }
        else if (k == Kind.FEED) { if (d) Direct.dropFeed(); else Ads.dropFeed(); }
        else if (k == Kind.DRAW) { if (d) Direct.dropDraw(); else Ads.dropDraw(); }
    }

    /** 横幅 / 信息流轮换两种模式都走 Direct：它自己会经 Ads 拉 "gromore"。 */
    public static void mountRotating(Activity a, boolean feed, ViewGroup box, float wDp, float hDp, long nominalMs, String slot, String pin) {
        // Note the swapped order: box comes before feed in Direct's signature.
        Direct.mountRotating(a, box, feed, wDp, hDp, nominalMs, slot, pin);
    }

    /**
     * Only Direct has mounts to cancel, which matches mountRotating.
     */
    public static void cancelMounts() { Direct.cancelAllMounts(); }

    private AdsHub() { }
}
