/*
 * Checks direct-mode chains against the backend stub. A button's pinned network goes first, and a
 * per-kind cursor in the "adrotate" prefs starts each new chain one network later. A failing or
 * too-slow network hands over to the next one, quiet hours hold splash and timed swaps, and every
 * chain is counted in the "adstats" prefs.
 */
package com.galrorix.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;

/** 直连模式的链：指定首选、轮换游标、失败换下一家、静默时段、统计。 */
public class ChainTest extends Base {

    /**
     * Sets "adn" on every button of the kind, which AdCfg.btnAdn reads; getJSONArray throws if the
     * config has no buttons.
     */
    private static void pin(JSONObject c, String kind, String adn) throws Exception {
        JSONArray b = c.getJSONArray("buttons");
        for (int i = 0; i < b.length(); i++) if (kind.equals(b.getJSONObject(i).getString("kind"))) b.getJSONObject(i).put("adn", adn);
    }

    @Test public void pinnedNetworkGoesFirst() throws Exception {
        JSONObject c = cfg("pangle", "gdt", "ks");
        // The pinned network is last in the chain, yet it is expected to serve the reward.
        pin(c, "reward", "ks");
        pin(c, "banner", "gdt");
        serve(c);
        MainActivity a = start();
        Screen.run(1000);
        assertEquals("ks", Direct.adnOf(AdsHub.Kind.REWARD));
        assertTrue(screen(a), screen(a).contains("优量汇 广告"));   // 横幅块指定给了优量汇
        tap(a, "看视频领金币");
        Screen.run(3000);
        assertEquals(20L, Coin.get(a));
    }

    @Test public void rotationCursorStartsEachChainAtTheNextNetworkAndIsKept() throws Exception {
        // 优量汇打头：它 init 时就可用，后台配置哪刻到都挂得上；穿山甲要等 SDK start 的回调
        direct("gdt", "pangle", "ks");
        MainActivity a = start();
        tap(a, "插全屏");
        Screen.run(500);
        assertEquals("gdt", Direct.adnOf(AdsHub.Kind.FULL));
        tap(a, "插全屏");
        Screen.run(500);
        tap(a, "插全屏");
        Screen.run(500);
        assertEquals("pangle", Direct.adnOf(AdsHub.Kind.FULL));
        // FULL has ordinal 2, so the cursor lives under "k2"; after three taps it is expected to
        // hold 2.
        assertEquals(2, app.getSharedPreferences("adrotate", 0).getInt("k" + AdsHub.Kind.FULL.ordinal(), 0));
        // 横幅/信息流按钮：马上换到下一家
        assertTrue(screen(a), screen(a).contains("优量汇 广告"));
        tap(a, "横幅");
        Screen.run(500);
        assertTrue(screen(a), screen(a).contains("穿山甲 广告"));
    }

    @Test public void failedNetworkFallsToTheNextAndTheLastErrorNamesAll() throws Exception {
        JSONObject c = cfg("ks", "gdt");
        // A non-numeric slot makes the first network fail for reward, so the reward must come from
        // the second.
        c.getJSONObject("networks").getJSONObject("ks").getJSONObject("pos").put("reward", "not-a-number");
        c.getJSONObject("networks").getJSONObject("gdt").getJSONObject("pos").put("full", "");
        // With an empty full slot on one network and "0" on the other, only the latter is expected
        // in the tried list.
        c.getJSONObject("networks").getJSONObject("ks").getJSONObject("pos").put("full", "0");
        serve(c);
        MainActivity a = start();
        tap(a, "看视频领金币");
        Screen.run(3000);
        assertEquals("gdt", Direct.lastAdn());
        assertEquals(20L, Coin.get(a));
        tap(a, "插全屏");
        Screen.run(500);
        assertTrue(state(a), state(a).contains("（都试过了：快手）"));
        SharedPreferences st = app.getSharedPreferences("adstats", 0);   // 每条链的结果都记了数
        // Asserted as a minimum, since the reload after a reward starts another chain.
        assertTrue(st.getInt("reward_req", 0) >= 2);
        assertTrue(st.getInt("reward_fill", 0) >= 2);
        assertEquals(1, st.getInt("reward_reward", 0));
        assertEquals(1, st.getInt("full_error", 0));
    }

    @Test public void aSlowNetworkTimesOutInEachChainAndItsLateFillIsDropped() throws Exception {
        System.setProperty("ks.delay", "9000");   // 快手 9 秒才出货，过了每家 8 秒的上限
        direct("ks", "gdt");
        MainActivity a = start();
        tap(a, "插全屏");   // 插屏链和启动时预拉的激励链一起在等快手
        // 12 s covers the 8 s timeout plus the fallback for both waiting chains.
        Screen.run(12000);
        assertEquals("gdt", Direct.adnOf(AdsHub.Kind.FULL));
        assertEquals("gdt", Direct.adnOf(AdsHub.Kind.REWARD));
    }

    @Test public void quietHoursHoldSplashAndTheNextSwap() throws Exception {
        JSONObject c = cfg("gdt", "ks");
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window runs from the current hour to two hours later and wraps past midnight, e.g.
        // hour 23 gives an end of 1.
        c.put("quiet_start_hour", h).put("quiet_end_hour", (h + 2) % 24);
        serve(c);
        MainActivity a = start();
        Screen.run(500);
        assertTrue(screen(a), screen(a).contains("优量汇 广告"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));   // 平时 8~15 分钟就换下一家
        // After 16 minutes the first network must still be the one shown.
        assertTrue(screen(a), screen(a).contains("优量汇 广告") && !screen(a).contains("快手 广告"));
        tap(a, "开屏");   // 开屏直接报「静默时段」，盖层随即收起
        assertEquals("", splash(a));
    }

    @Test public void bannerSwapsOnItsTimerAndAnEmptyFeedBlockCollapses() throws Exception {
        JSONObject c = cfg("gdt", "ks");
        c.getJSONObject("networks").getJSONObject("gdt").getJSONObject("pos").put("feed", "");
        c.getJSONObject("networks").getJSONObject("ks").getJSONObject("pos").put("feed", "0");   // 快手信息流拉不到
        serve(c);
        MainActivity a = start();
        Screen.run(1500);
        assertTrue(screen(a), screen(a).contains("优量汇 广告\n优量汇 横幅") && screen(a).contains("广告（自动轮换）"));
        Screen.run(45000);
        assertTrue(screen(a), !screen(a).contains("广告（自动轮换）"));   // 25 秒还空着就收起
        // 15 minutes of idle time should bring the timed banner swap to the second network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Screen.run(1000);
        assertTrue(screen(a), screen(a).contains("快手 广告\n快手 横幅"));
    }
}
