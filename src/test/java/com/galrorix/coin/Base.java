/*
 * Gives each Robolectric test a fresh start: statics are reset, override properties are cleared
 * and the backend stub is started on a fixed port. serve writes one config both to a temp file,
 * which the stub reads via "backend.config", and into the "adcfg" prefs cache, so AdCfg.load sees
 * the same config the backend serves. drain waits for worker threads still running app code.
 */
package com.galrorix.coin;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import backend.Backend;

/** 测试底座：每个测试像新装的 App 新进程，后台替身在本机跑着。 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

    static final int PORT = 17880;
    Application app;

    @Before public void fresh() {
        Statics.reset();
        // Cleared so one test's overrides don't leak into the next.
        System.clearProperty("backend.config");
        System.clearProperty("pangle.ecpm");
        System.clearProperty("ks.delay");
        app = RuntimeEnvironment.getApplication();
        Backend.start(PORT);
    }

    /** 等这个测试起的后台线程（HTTP）都走完：它们的回调留在这个测试里清掉，不串进下一个。 */
    @After public void drain() throws InterruptedException {
        // A thread qualifies if any of its frames belongs to this package. Each one is joined for
        // at most 10 s, and break stops scanning its frames after the join.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement f : e.getValue())
                if (f.getClassName().startsWith("com.galrorix.coin.") && e.getKey() != Thread.currentThread()) { e.getKey().join(10000); break; }
    }

    /** 后台下线。 */
    static void offline() { Backend.start(PORT).stop(); }

    /** 后台那份配置。 */
    static JSONObject backendCfg() throws Exception {
        // The path is relative to the test's working directory.
        return new JSONObject(new String(Files.readAllBytes(Path.of("stubs/server/ad_config.json")), "UTF-8"));
    }

    /** 本机（上次拉到的）和后台都用这份配置。 */
    void serve(JSONObject cfg) throws Exception {
        File f = File.createTempFile("cfg", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), cfg.toString().getBytes("UTF-8"));
        System.setProperty("backend.config", f.getPath());
        // commit, not apply, so the cache is on disk before the Activity launches; the key matches
        // AdCfg.load.
        app.getSharedPreferences("adcfg", 0).edit().putString("json", cfg.toString()).commit();
    }

    /** 后台那份配置，直连链上只有这几家（按顺序）。 */
    static JSONObject cfg(String... adns) throws Exception {
        // Only "adns" changes; the file's mode stays as it is.
        return backendCfg().put("adns", new org.json.JSONArray(adns));
    }

    /** 直连模式，链上只有这几家（按顺序）。 */
    void direct(String... adns) throws Exception { serve(cfg(adns)); }

    /** 后台那份配置改成 gromore 模式，同意过，启动。 */
    MainActivity gromore() throws Exception {
        serve(backendCfg().put("mode", "gromore"));
        return start();
    }

    /** 启动到主页面（不管同没同意）。 */
    static MainActivity launch() { return Screen.launch(MainActivity.class, null); }

    /** 同意过隐私政策，启动，跑到广告服务可用。 */
    MainActivity start() {
        User.setAgreed(app);
        MainActivity a = launch();
        // Fails the test if ads aren't usable within 15 s.
        assertTrue(Screen.until(AdsHub::usable, 15000));
        return a;
    }

    static void tap(MainActivity a, String text) { assertTrue("没找到 " + text, Screen.tap(a, text)); }

    static String screen(MainActivity a) { return String.join("\n", Screen.texts(a)); }

    /** 底部状态行。 */
    static String state(MainActivity a) { return field(a, "tvState"); }

    static String field(MainActivity a, String name) { return ((TextView) view(a, name)).getText().toString(); }

    /** 开屏盖层里的文字，没有盖层是 ""。 */
    static String splash(MainActivity a) { return String.join("\n", Screen.texts((android.view.View) view(a, "splashOverlay"))); }

    /**
     * Reads private fields by name, so renaming a field in MainActivity breaks these tests only at
     * runtime.
     */
    static Object view(MainActivity a, String name) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(a);
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
