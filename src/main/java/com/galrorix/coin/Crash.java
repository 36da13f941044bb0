/*
 * install loads and clears the record left by the last run, then chains a default handler. That
 * handler saves the exception, its top frame and the last traced step before passing the exception
 * on. trace may be called from any thread.
 */
package com.galrorix.coin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** 崩溃记录：记下启动走到哪一步；没接住的异常连同最后一步存起来，下次启动给调试行看。 */
public final class Crash {

    private static final String TAG = "Crash";
    /**
     * volatile so the handler, on whichever thread crashed, sees the latest step.
     */
    private static volatile String step = "";
    private static String prev = "";

    /** 记下启动走到了哪一步。 */
    public static void trace(String s) { step = s; Log.i(TAG, "trace " + s); }

    /** 上次运行的崩溃：第一行是消息，第二行是出事的那一帧；上次没崩就是 ""。 */
    public static String last(Context c) { return prev; }

    /** 进程启动时调一次：取出上次存下的崩溃，再接管没接住的异常。 */
    static void install(Context c) {
        final SharedPreferences sp = c.getSharedPreferences("crash", Context.MODE_PRIVATE);
        prev = sp.getString("last", "");
        // commit clears synchronously, so a record is shown for one launch only.
        sp.edit().remove("last").commit();
        final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                StackTraceElement[] st = e.getStackTrace();
                // Three lines: the exception text, its top frame (empty if there is none) and
                // "step " plus the last step.
                String s = e + "\n" + (st.length > 0 ? st[0] : "") + "\nstep " + step;
                // 进程马上要没了，同步写盘
                sp.edit().putString("last", s).commit();
                Log.e(TAG, "崩溃 " + s);
                // Passing the exception on keeps the platform's usual crash handling.
                if (old != null) old.uncaughtException(t, e);
            }
        });
    }

    private Crash() { }
}
