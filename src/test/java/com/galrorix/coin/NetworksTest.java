/*
 * Runs each ad network alone in direct mode through every ad form it serves, using the stub SDK
 * classes, which answer on the main looper. allForms is the shared script: banner and feed, then
 * reward, interstitial and splash. Each form is checked by on-screen text that the stubs build
 * from the placement ids in AdCfg. Two further tests check chain order for rewards, and that a
 * Draw request served from the feed chain yields the feed view.
 */
package com.galrorix.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 每家平台（直连模式，链上只有它）从启动跑完它接的每种形式。 */
public class NetworksTest extends Base {

    /**
     * Banner and feed must show their placement ids and the network's name followed by 广告. A
     * reward pays 20 coins, the interstitial loads on the first tap and plays on the second, and
     * the splash appears within 1.5 s and is gone 15 s later.
     */
    private void allForms(String adn, boolean bannerAndFeed) throws Exception {
        direct(adn);
        MainActivity a = start();
        Screen.run(25000);   // 横幅马上挂，信息流排队 10~20 秒
        if (bannerAndFeed) {
            assertTrue(screen(a), screen(a).contains(AdCfg.pos(adn, "banner")));
            assertTrue(screen(a), screen(a).contains(AdCfg.pos(adn, "feed")));
            assertTrue(screen(a), screen(a).contains(AdCfg.nameOf(adn) + " 广告"));
        }

        tap(a, "看视频领金币");
        Screen.run(3000);
        assertEquals(20L, Coin.get(a));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("看完了，奖励 20"));

        tap(a, "插全屏");
        assertTrue(Screen.until(() -> state(a).equals("插全屏已就绪，点按钮就能看"), 5000));
        tap(a, "插全屏");
        assertTrue(Screen.until(() -> state(a).equals("插全屏看完了"), 5000));

        tap(a, "开屏");
        Screen.run(1500);
        assertTrue(splash(a), splash(a).contains(AdCfg.pos(adn, "splash")));
        Screen.run(15000);   // 最迟 15 秒收起
        assertEquals("", splash(a));
    }

    @Test public void pangle() throws Exception { allForms("pangle", true); }

    @Test public void gdt() throws Exception { allForms("gdt", true); }

    @Test public void kuaishou() throws Exception { allForms("ks", true); }

    @Test public void taku() throws Exception { allForms("taku", true); }

    /**
     * Baidu is checked only on reward, interstitial and splash.
     */
    @Test public void baidu() throws Exception { allForms("baidu", false); }

    /**
     * With baidu ahead of pangle in the chain, the reward comes from baidu, the first entry, and
     * still pays 20.
     */
    @Test public void baiduFirstInTheRewardChainPlaysAndPays() throws Exception {
        direct("baidu", "pangle");
        MainActivity a = start();
        tap(a, "看视频领金币");
        Screen.run(3000);
        assertEquals("baidu", Direct.lastAdn());
        assertEquals(20L, Coin.get(a));
    }

    /**
     * The Draw request at 360×640 goes through the feed chain. Its view is the GDT feed view,
     * whose text is the feed placement gdt-feed-1.
     */
    @Test public void drawLoadedThroughTheFeedChainIsTheDrawView() throws Exception {
        direct("gdt");
        MainActivity a = start();
        Direct.loadDraw(a, 360f, 640f, (AdsHub.Cb) view(a, "cb"));
        Screen.run(500);
        assertEquals("gdt", Direct.adnOf(AdsHub.Kind.DRAW));
        assertEquals("[优量汇 信息流 gdt-feed-1]", Screen.texts(AdsHub.drawView()).toString());
    }
}
