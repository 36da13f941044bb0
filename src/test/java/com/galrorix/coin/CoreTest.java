/*
 * Covers the app's start-up guards: the privacy prompt on the first run, leaving when it is
 * refused, and the lock screen when ANDROID_ID differs from the first one seen. It also covers a
 * crash record shown on the next run only, and local data that outlives a simulated restart.
 * Restarts are imitated with Statics.reset, which puts static fields back to their first-loaded
 * values, followed by app.onCreate. Anything that survives that pair must therefore have been
 * stored outside static fields.
 */
package com.galrorix.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;

/** 启动、绑定、隐私、崩溃记录、本机数据。 */
public class CoreTest extends Base {

    /**
     * On a fresh install the header shows the version and the consent button, and the ad state
     * says ads are not started. Agreeing stores consent, closes the dialog and gets the reward ad
     * ready within 5 s; a second launch asks nothing.
     */
    @Test public void freshInstallAsksPrivacyAndAgreeingStartsAdsAndIsKept() {
        MainActivity a = launch();
        assertTrue(screen(a).contains("智乐秘境（金币盒子）  coin-0.3.79"));
        assertTrue(screen(a).contains("[同意并继续]"));
        assertEquals("还没同意隐私政策，广告没启动", state(a));
        tap(a, "同意并继续");
        assertTrue(User.agreed(a));
        assertNull(Screen.dialog());
        assertTrue(Screen.until(() -> state(a).equals("激励视频已就绪，随时可以看"), 5000));
        launch();   // 同意过就不再问
        assertNull(Screen.dialog());
    }

    @Test public void refusingPrivacyClosesTheApp() {
        MainActivity a = launch();
        tap(a, "退出");
        assertTrue(a.isFinishing());
        assertFalse(User.agreed(a));
        assertFalse(AdsHub.usable());
    }

    @Test public void anotherDeviceGetsTheLockScreenWithTheReason() {
        // The first launch on dev-a succeeds. Under dev-b, MainActivity finishes at once and
        // starts LockActivity, whose text names the device it is bound to, dev-a.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-a");
        assertFalse(launch().isFinishing());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-b");
        MainActivity a = launch();
        assertTrue(a.isFinishing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), i.getComponent().getClassName());
        Activity lock = Screen.launch(LockActivity.class, i);
        assertTrue(String.join("\n", Screen.texts(lock)).contains("dev-a"));
    }

    @Test public void aCrashShowsOnTheNextRunOnly() {
        launch();
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        app.onCreate();   // 只留我们的记录器，别把测试进程带走
        // Calling the handler directly records a crash without killing any thread, and the
        // runner's own handler is put back right after.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Thread.setDefaultUncaughtExceptionHandler(h);
        app.onCreate();   // 下一次启动
        // The first launch after the crash leads the debug text with the record. The launch after
        // that shows the normal mode line, so the record is shown only once.
        String d = field(launch(), "tvDebug");
        assertTrue(d, d.startsWith("上次崩溃：java.lang.IllegalStateException: boom @ com.galrorix.coin.CoreTest"));
        app.onCreate();   // 再下一次（上次没崩）
        assertTrue(field(launch(), "tvDebug").startsWith("模式 gromore"));
    }

    @Test public void coinsUidAndConsentOutlastARestart() {
        MainActivity a = launch();
        String uid = User.uid(a);
        tap(a, "同意并继续");
        // The uid, 35 coins and consent must all come back after the statics are wiped and App is
        // re-created.
        Coin.add(a, 35);
        Statics.reset();
        app.onCreate();
        MainActivity b = launch();
        assertEquals(uid, User.uid(b));
        assertEquals("35", field(b, "tvCoin"));
        assertNull(Screen.dialog());
    }
}
