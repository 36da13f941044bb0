/*
 * Helpers for driving an Activity under Robolectric, shared by Start and the tests. run advances
 * the paused main looper in 100 ms steps of fake time with a short real sleep in each, and until
 * builds on it to poll a condition. texts and tap both walk the visible view tree of the activity
 * window plus any showing dialog, so what is printed and what can be clicked follow the same
 * rules. launch takes an Activity through its lifecycle as Android would, and stops after create
 * when the activity finishes there.
 */
package com.galrorix.coin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** 在 Robolectric 里看屏幕、点文字、跑主线程：启动器和测试共用。 */
public final class Screen {

    /** 跑主线程 ms 毫秒（假时钟），其间给真线程（HTTP）留点真时间。 */
    public static void run(long ms) {
        // Each 100 ms of fake time costs 10 ms of real time, so run(25000) makes 250 steps, about
        // 2.5 s real. Amounts that are not multiples of 100 round up: run(150) runs 200 ms.
        for (long t = 0; t < ms; t += 100) {
            // An interrupt ends the run early, leaving the rest of the fake time unrun.
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** 跑到 ok 为真，最多 ms 毫秒；返回最后 ok 的值。 */
    public static boolean until(BooleanSupplier ok, long ms) {
        // The condition is checked before every step, so at most ms/100 steps run, for example 50
        // for 5000. A final check catches a condition that turned true on the last step.
        for (long t = 0; t < ms && !ok.getAsBoolean(); t += 100) run(100);
        return ok.getAsBoolean();
    }

    /** 正在显示的对话框，没有就 null。 */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The shadow keeps the latest dialog even after it is dismissed, so isShowing decides
        // whether one is really up.
        return d != null && d.isShowing() ? d : null;
    }

    private static List<View> roots(Activity a) {
        List<View> out = new ArrayList<>();
        out.add(a.getWindow().getDecorView());
        // The dialog window comes after the activity's, so tap prefers an activity button over a
        // dialog button with the same text.
        if (dialog() != null) out.add(dialog().getWindow().getDecorView());
        return out;
    }

    private static void walk(View v, List<TextView> out) {
        // A view that is not VISIBLE hides its whole subtree. Children are visited in index order,
        // so the texts follow layout order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }

    /** 屏幕和对话框上看得见的文字，按钮加 [ ]。 */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        for (View r : roots(a)) out.addAll(texts(r));
        return out;
    }

    /** 一棵 View 树里看得见的文字。 */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        List<TextView> tv = new ArrayList<>();
        if (root != null) walk(root, tv);
        // Only Button and its subclasses get brackets, which is how the tests tell clickable
        // labels such as [同意并继续] from plain text.
        for (TextView t : tv) out.add(t instanceof android.widget.Button ? "[" + t.getText() + "]" : t.getText().toString());
        return out;
    }

    /** 点文字正好是 text 的按钮（或对话框按钮）；没找到返回 false。 */
    public static boolean tap(Activity a, String text) {
        for (View r : roots(a)) {
            List<TextView> tv = new ArrayList<>();
            walk(r, tv);
            // The match is on the whole text and needs a clickable view, so a plain label with the
            // same words is skipped. The first hit is clicked and given 100 ms for posted work to
            // run.
            for (TextView t : tv) if (text.contentEquals(t.getText()) && t.isClickable()) { t.performClick(); run(100); return true; }
        }
        return false;
    }

    /** 像 Android 那样开一个页面：onCreate 里就 finish 的页面不再往下走。 */
    public static <T extends Activity> T launch(Class<T> c, android.content.Intent i) {
        org.robolectric.android.controller.ActivityController<T> ac = org.robolectric.Robolectric.buildActivity(c, i).create();
        // When onCreate finishes the activity, as MainActivity does when it hands over to
        // LockActivity, it is never started or resumed.
        if (!ac.get().isFinishing()) ac.start().postCreate(null).resume().visible();
        return ac.get();
    }

    private Screen() { }
}
