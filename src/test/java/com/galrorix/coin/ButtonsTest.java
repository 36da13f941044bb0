/*
 * Drives the main screen's buttons in gromore mode against the backend stub. Time is advanced with
 * Screen.run, and each test checks coins, the debug and state lines, overlays or mounted ad text.
 */
package com.galrorix.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 主页面每个按钮（gromore 模式，全走 Ads）。 */
public class ButtonsTest extends Base {

    @Test public void rewardPaysAndPreloadsTheNext() throws Exception {
        // Read by the stub, and expected back in the debug line.
        System.setProperty("pangle.ecpm", "120");
        MainActivity a = gromore();
        Screen.run(1000);
        assertEquals("激励 广告源 穿山甲 / eCPM 120", field(a, "tvDebug"));   // 就绪就写出广告源和 eCPM
        tap(a, "看视频领金币");
        Screen.run(4000);
        // One watched reward adds 20 coins locally, matching the server line below.
        assertEquals(20L, Coin.get(a));
        assertEquals("服务端 20 · 累计赚 20 · 看过 1 次", field(a, "tvUnit"));
        assertTrue(Ads.ready(Ads.Kind.REWARD));   // 下一条已预载
        assertEquals("激励视频已就绪，随时可以看", state(a));
    }

    @Test public void fullLoadsThenShows() throws Exception {
        MainActivity a = gromore();
        tap(a, "插全屏");
        assertTrue(Screen.until(() -> state(a).equals("插全屏已就绪，点按钮就能看"), 3000));
        tap(a, "插全屏");
        assertTrue(Screen.until(() -> state(a).equals("插全屏看完了"), 3000));
        // Showing consumes the loaded full-screen ad.
        assertFalse(Ads.ready(Ads.Kind.FULL));
    }

    @Test public void splashShowsInOverlayAndCloses() throws Exception {
        MainActivity a = gromore();
        tap(a, "开屏");
        Screen.run(500);
        assertEquals("pangle splash g-splash-1\n[关闭]", splash(a));
        tap(a, "关闭");
        assertEquals("", splash(a));
        assertFalse(screen(a), screen(a).contains("[关闭]"));
    }

    @Test public void bannerAndFeedColumnSelfRenders() throws Exception {
        MainActivity a = gromore();
        // 21 s gives both rotating columns time to fill.
        Screen.run(21000);
        String s = screen(a);
        // 自渲染转 banner：ad_native_banner 布局里的标题、描述、行动按钮
        assertTrue(s, s.contains("pangle banner\ncode g-banner-1\npangle\n查看详情"));
        assertTrue(s, s.contains("pangle feed\ncode g-feed-1"));
        assertTrue(s, s.contains("GroMore 广告"));
    }

    @Test public void bannerFeedDrawButtonsMountNow() throws Exception {
        MainActivity a = gromore();
        tap(a, "信息流");
        assertEquals("信息流：马上换一家试试", state(a));
        Screen.run(500);
        assertTrue(screen(a), screen(a).contains("code g-feed-1"));
        tap(a, "横幅");
        assertEquals("横幅：马上换一家试试", state(a));
        tap(a, "Draw");
        // Draw only starts a load here, so just the state line is checked.
        assertEquals("正在拉 Draw（信息流）…", state(a));
    }
}
