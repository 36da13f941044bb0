/*
 * Checks where the ad settings come from and how coins are booked with the backend, by launching
 * MainActivity under Robolectric and reading its visible texts and fields. Each test drives the
 * screen through Base helpers and then polls with Screen.until, which advances the fake
 * main-thread clock while real HTTP threads reach the backend. The config moves from the shipped
 * default to the backend's copy once consent is given, and is then read from the device cache. The
 * coin line shows the backend account or says the server is unreachable, and a server-verified
 * reward with no callback is topped up once.
 */
package com.galrorix.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** 广告配置（内置默认 → 后台）、金币账和后台入账。 */
public class ConfigTest extends Base {

    /**
     * Before consent the button set is the shipped one, with no Draw and the reward button
     * labelled 看激励视频. After agreeing, the backend's config renames the reward button, adds Draw
     * and switches the mode to direct.
     */
    @Test public void shippedDefaultFirstThenTheBackendsConfigWhichIsKept() {
        MainActivity a = launch();
        String s = screen(a);
        assertTrue(s, s.contains("[看激励视频]\n[插全屏]\n[开屏]\n[横幅]\n[信息流]\n") && !s.contains("[Draw]"));
        assertTrue(field(a, "tvDebug").startsWith("模式 gromore · 平台 GroMore · 配置来自内置默认\nappId 5100001 / 激励 g-reward-1"));
        tap(a, "同意并继续");
        assertTrue(Screen.until(() -> field(a, "tvDebug").contains("配置来自后台"), 5000));
        s = screen(a);
        assertTrue(s, s.contains("[看视频领金币]\n[插全屏]\n[开屏]\n[横幅]\n[信息流]\n[Draw]"));
        assertTrue(s, s.contains("模式 direct · 平台 穿山甲、优量汇、快手、TAKU、百度联盟 · 配置来自后台\n穿山甲 appId 5100001 / 激励 p-reward-1"));
        // Resetting statics drops the config held in memory, so AdCfg.load can only find the copy
        // saved on the device; the summary then names the local cache as its source.
        Statics.reset();
        AdCfg.load(app);   // 下次启动读本机存下的
        assertEquals("direct", AdCfg.mode());
        assertTrue(AdCfg.summary().endsWith("配置来自本机缓存"));
    }

    @Test public void coinLineShowsTheBackendsAccountOrThatItIsDown() {
        final List<Boolean> done = new ArrayList<>();
        // Books 30 coins before any launch, so the first screen can only show 30 by reading the
        // backend account: 30 now, 30 earned, one view.
        Api.clientAdd(User.uid(app), 30, "t1", "reward", 0, "gdt", (ok, added, by, msg) -> done.add(ok));
        assertTrue(Screen.until(() -> !done.isEmpty(), 5000));
        MainActivity a = launch();
        assertTrue(Screen.until(() -> field(a, "tvUnit").equals("服务端 30 · 累计赚 30 · 看过 1 次"), 5000));
        assertEquals("30", field(a, "tvCoin"));
        // After offline() a fresh launch falls back to the local count and labels it as such.
        offline();
        MainActivity b = launch();
        assertTrue(Screen.until(() -> field(b, "tvUnit").equals("当前金币（本机，服务端没连上）"), 5000));
    }

    @Test public void rewardIsCreditedByEcpmWhenThatPaysMore() throws Exception {
        // With eCPM set to 500 the reward comes to 50 coins, above the 20 booked in the other
        // reward tests, and the state line says it was converted by eCPM.
        System.setProperty("pangle.ecpm", "500");
        MainActivity a = gromore();
        tap(a, "看视频领金币");
        assertTrue(Screen.until(() -> state(a).equals("这条奖励 50 金币（按 eCPM 折算）"), 5000));
        assertEquals(50L, Coin.get(a));
        assertTrue(Screen.until(() -> field(a, "tvUnit").equals("服务端 50 · 累计赚 50 · 看过 1 次"), 5000));
    }

    @Test public void serverVerifiedRewardIsToppedUpWhenNoCallbackCame() throws Exception {
        direct("gdt");   // 优量汇激励带服务端验证参数
        MainActivity a = start();
        tap(a, "看视频领金币");
        // After two seconds the coins are already on the device, but the server line does not yet
        // count the view, because the platform's server callback is being waited for.
        Screen.run(2000);
        assertEquals(20L, Coin.get(a));
        assertFalse(field(a, "tvUnit").contains("看过 1 次"));
        // Within 12 seconds the client books the 20 itself, and the local total stays at 20 rather
        // than doubling.
        assertTrue(Screen.until(() -> state(a).equals("S2S 未回调，已补记 20 金币"), 12000));
        assertTrue(Screen.until(() -> field(a, "tvUnit").equals("服务端 20 · 累计赚 20 · 看过 1 次"), 5000));
        assertEquals(20L, Coin.get(a));
    }

    @Test public void serverVerifiedRewardWhoseCallbackCameFirstIsNotCreditedAgain() throws Exception {
        direct("gdt");
        MainActivity a = start();
        Screen.run(2000);
        // Books 20 coins under s2s-1 before the ad is watched. After 14 seconds, longer than the
        // 12 seconds the top-up test allows, the server must still show a single view of 20.
        final List<Boolean> done = new ArrayList<>();   // 平台的服务端回调赶在客户端之前入了账
        Api.clientAdd(User.uid(app), 20, "s2s-1", "reward", 0, "gdt", (ok, added, by, msg) -> done.add(ok));
        assertTrue(Screen.until(() -> !done.isEmpty(), 5000));
        tap(a, "看视频领金币");
        Screen.run(14000);
        assertEquals("服务端 20 · 累计赚 20 · 看过 1 次", field(a, "tvUnit"));
    }
}
