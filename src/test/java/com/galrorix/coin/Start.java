/*
 * Runs the app by hand rather than as a test. main starts the local backend on port 17880, hands
 * the tap list to the Robolectric test start through a system property, and exits with the run's
 * status. start opens MainActivity from a launcher intent and prints the screen. For each tap it
 * either clicks the matching button and runs 25 s of fake time, or, for 重启, tears the activity
 * down and rebuilds the process state. Each step's screen and latest toast are printed to standard
 * output.
 */
package com.galrorix.coin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动器（不是测试）：起本机的后台替身，在 Robolectric 里像 Android 那样启动 App（先建 manifest 里的 App，
 * 再按启动器 Intent 开 MainActivity），跑主线程，打印屏幕；参数是要依次点的文字，用 | 分开。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] a) {
        backend.Backend.start(17880);
        // JUnitCore cannot pass arguments to a test, so they travel joined by |, and an argument
        // that itself contains | becomes two taps.
        System.setProperty("coin.taps", String.join("|", a));
        Result r = JUnitCore.runClasses(Start.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test public void start() {
        // This must be the first reset: the first call only records, so any static changed before
        // it would be recorded as the starting state.
        Statics.reset();   // 记下刚启动时的静态状态，「重启」时恢复
        Activity act = open();
        show(act, "启动");
        for (String t : System.getProperty("coin.taps", "").split("\\|")) {
            // With no arguments the property is empty and splits into one empty string, which is
            // skipped.
            if (t.isEmpty()) continue;
            boolean hit = t.equals("重启");
            if (hit) act = restart(act);
            else { hit = Screen.tap(act, t); Screen.run(25000); }
            show(act, hit ? "点了「" + t + "」" : "没找到「" + t + "」");
        }
    }

    /** 像点桌面图标那样打开 App：按启动器 Intent 开 MainActivity，绑定不上时转到 LockActivity。 */
    private static Activity open() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.galrorix.coin", MainActivity.class.getName());
        Activity act = Screen.launch(MainActivity.class, launch);
        Intent next = shadowOf(act).getNextStartedActivity();
        // Follows MainActivity's hand-over to LockActivity the way the launcher would, so a locked
        // device shows the lock screen.
        if (next != null && LockActivity.class.getName().equals(next.getComponent().getClassName()))
            act = Screen.launch(LockActivity.class, next);
        Screen.run(3000);
        return act;
    }

    /** 用户离开 App（页面关掉、进程没了，数据留着）再打开：新进程从 App 起，再走启动器。 */
    private static Activity restart(Activity act) {
        Instrumentation in = new Instrumentation();
        // An activity that finished in onCreate was never started, so it only gets the destroy
        // call.
        if (!act.isFinishing()) { act.finish(); in.callActivityOnPause(act); in.callActivityOnStop(act); }
        in.callActivityOnDestroy(act);
        Screen.run(3000);
        // Reset comes before onCreate so App re-initialises on fresh statics. Statics leaves App
        // alone, so App.I() still reaches the running application.
        Statics.reset();
        App.I().onCreate();
        return open();
    }

    private static void show(Activity a, String what) {
        System.out.println("==== " + what + (a.isFinishing() ? "（页面已关闭）" : "") + " ====");
        for (String s : Screen.texts(a)) System.out.println("  " + s.replace("\n", "\n  "));
        // The latest toast stays recorded, so an old toast can be printed again after later steps.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  （提示）" + toast);
    }
}
