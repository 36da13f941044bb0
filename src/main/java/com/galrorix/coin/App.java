/*
 * Keeps the Application in a static for code without a Context and installs the crash recorder
 * first. It then tracks which Activity is resumed so top() can return it.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** 应用入口：装崩溃记录，记下前台 Activity。 */
public class App extends Application {

    private static App inst;
    private static Activity top;

    public static App I() { return inst; }

    /** 前台的 Activity，没有就 null。 */
    public static Activity top() { return top; }

    @Override public void onCreate() {
        super.onCreate();
        inst = this;
        Crash.install(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { top = a; }
            // Clears only if this is still the recorded Activity, so a late pause of an older one
            // doesn't wipe the newer one.
            public void onActivityPaused(Activity a) { if (top == a) top = null; }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { if (top == a) top = null; }
        });
    }
}
