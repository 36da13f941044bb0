// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();
        void onStartFailed(Exception e);
    }

    private static String appId;

    public static void initWithoutStart(Context c, String id) { appId = id; }

    // 稍后在主线程回：有 appId 就成功，没有就失败
    public static void start(final OnStartListener l) {
        final String id = appId;
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            // Succeeds on any non-empty appId without any network check.
            if (id != null && !id.isEmpty()) l.onStartSuccess();
            else l.onStartFailed(new IllegalStateException("appId 为空（先 initWithoutStart）"));
        }});
    }
}
