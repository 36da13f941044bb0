/*
 * Keeps one ad configuration as a static JSONObject and answers every ad question from it, with a
 * default for each missing key, so an empty or partial config never throws. load fills it
 * synchronously from the cached string in the "adcfg" prefs and falls back to the bundled raw
 * file. fetch later asks the backend on a worker thread, swaps the result in on the main thread
 * and caches it for the next load. Before any successful load, cfg is empty, so mode() reports
 * "gromore" and every list comes back empty.
 */
package com.galrorix.coin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置：本机的（上次从后台拉到的，首次启动用包里自带的默认），再拉后台的覆盖。
 * 格式见 res/raw/ad_config.json。
 */
public final class AdCfg {

    private static final String TAG = "AdCfg";
    /**
     * The kinds supports() accepts for every network except the one with a shorter list; an
     * unknown kind string is never supported.
     */
    private static final String[] KINDS = { "splash", "reward", "full", "banner", "feed", "draw" };

    /**
     * Replaced whole by apply and never edited in place, so a getter sees either the old config or
     * the new one.
     */
    private static JSONObject cfg = new JSONObject();
    /**
     * Label for summary(). load and fetch set it only after apply succeeds, so it stays "空" if
     * nothing ever parsed.
     */
    private static String from = "空";

    /** 后台按钮配置里的一项。 */
    public static final class Btn {
        public final String kind;
        public final boolean on;
        private final String text;
        Btn(String kind, boolean on, String text) { this.kind = kind; this.on = on; this.text = text; }
        /**
         * Explicit text wins; otherwise a built-in label is chosen by kind, and an unknown kind is
         * shown as itself, e.g. kind "x" with text "" gives "x". buttons() passes "" for a missing
         * text, so the fallback applies then too.
         */
        public String label() {
            if (text != null && !text.isEmpty()) return text;
            switch (kind) {
                case "reward": return "看激励视频";
                case "full":   return "插全屏";
                case "splash": return "开屏";
                case "banner": return "横幅";
                case "feed":   return "信息流";
                case "draw":   return "Draw";
                default:       return kind;
            }
        }
    }

    private static SharedPreferences sp(Context c) { return c.getSharedPreferences("adcfg", Context.MODE_PRIVATE); }

    /** 读本机配置：上次拉到的，没有就用包里自带的默认。 */
    public static void load(Context c) {
        // An absent cache yields "", which apply rejects just as it rejects an unparseable string,
        // so either case falls through to the bundled file.
        String s = sp(c).getString("json", "");
        if (apply(s)) { from = "本机缓存"; return; }
        try (InputStream in = c.getResources().openRawResource(R.raw.ad_config)) {
            // If the bundled file also fails, cfg and from keep their earlier values.
            if (apply(read(in))) from = "内置默认";
        } catch (Throwable t) { Log.w(TAG, "读内置默认配置失败 " + t); }
    }

    /** 拉后台配置：成功就存下、生效，并在主线程跑 done；失败保留本机配置。 */
    public static void fetch(Context c, final Runnable done) {
        // The posted runnable writes prefs through the application context, not the caller's
        // context.
        final Context app = c.getApplicationContext();
        new Thread(new Runnable() { public void run() {
            try {
                final String s = Api.request("/config", null);
                // Parsed here only as a check: a bad body throws into the catch below, so nothing
                // is posted, the cache is untouched and done never runs.
                new JSONObject(s);   // 不是合法 JSON 就别覆盖本机的
                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                    // cfg is swapped only on the main thread, and the cache is written only after
                    // the parse succeeds there.
                    if (!apply(s)) return;
                    from = "后台";
                    sp(app).edit().putString("json", s).apply();
                    Log.i(TAG, "后台配置已生效 " + summary());
                    if (done != null) done.run();
                }});
            } catch (Throwable t) { Log.w(TAG, "拉后台配置失败，继续用本机的 " + t); }
        }}).start();
    }

    private static boolean apply(String s) {
        if (s == null || s.isEmpty()) return false;
        try { cfg = new JSONObject(s); return true; }
        catch (Throwable t) { Log.w(TAG, "配置解析失败 " + t); return false; }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // A read into a non-empty buffer returns at least one byte, or -1 at end of stream, so ">
        // 0" ends the loop exactly at the end.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toString("UTF-8");
    }

    public static String mode() { return cfg.optString("mode", "gromore"); }
    public static boolean isDirect() { return "direct".equals(mode()); }

    /** 链上的平台，按顺序；gromore 模式下就是 "gromore" 一家。 */
    public static List<String> adns() {
        // Outside direct mode the "adns" array is ignored. In direct mode empty entries are
        // dropped and order is kept, e.g. ["x","","y"] gives [x, y]; a missing array gives an
        // empty list.
        List<String> out = new ArrayList<>();
        if (!isDirect()) { out.add("gromore"); return out; }
        JSONArray a = cfg.optJSONArray("adns");
        for (int i = 0; a != null && i < a.length(); i++) if (!a.optString(i).isEmpty()) out.add(a.optString(i));
        return out;
    }

    /**
     * Unknown keys, and null, come back unchanged.
     */
    public static String nameOf(String adn) {
        if ("pangle".equals(adn)) return "穿山甲";
        if ("gdt".equals(adn)) return "优量汇";
        if ("ks".equals(adn)) return "快手";
        if ("taku".equals(adn)) return "TAKU";
        if ("baidu".equals(adn)) return "百度联盟";
        if ("gromore".equals(adn)) return "GroMore";
        return adn;
    }

    private static JSONObject net(String adn) {
        JSONObject n = cfg.optJSONObject("networks");
        // A missing "networks" block, a null adn or an unlisted adn all end in an empty object, so
        // the getters below return "" instead of throwing.
        JSONObject o = n == null || adn == null ? null : n.optJSONObject(adn);
        return o == null ? new JSONObject() : o;
    }

    public static String appId(String adn) { return net(adn).optString("app_id", ""); }
    public static String appKeyOf(String adn) { return net(adn).optString("app_key", ""); }

    public static String pos(String adn, String kind) {
        JSONObject p = net(adn).optJSONObject("pos");
        // Returns "" when the network has no "pos" block or no entry for this kind.
        return p == null ? "" : p.optString(kind, "");
    }

    public static String gromorePos(String kind) { return pos("gromore", kind); }

    /** 本 App 给各家接了哪些形式：百度只有激励/插屏/开屏，其余六种全接。 */
    public static boolean supports(String adn, String kind) {
        // A null kind matches nothing and gives false.
        if ("baidu".equals(adn)) return "reward".equals(kind) || "full".equals(kind) || "splash".equals(kind);
        for (String k : KINDS) if (k.equals(kind)) return true;
        return false;
    }

    public static List<Btn> buttons() {
        List<Btn> out = new ArrayList<>();
        JSONArray a = cfg.optJSONArray("buttons");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject b = a.optJSONObject(i);
            // Entries that aren't objects are skipped; "on" defaults to true and a missing kind
            // becomes "".
            if (b != null) out.add(new Btn(b.optString("kind"), b.optBoolean("on", true), b.optString("text")));
        }
        return out;
    }

    /** 后台把这种形式指定给了哪家；没指定是 ""。 */
    public static String btnAdn(String kind) {
        // The first entry whose kind matches decides, even if its "adn" is absent; kind must be
        // non-null.
        JSONArray a = cfg.optJSONArray("buttons");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject b = a.optJSONObject(i);
            if (b != null && kind.equals(b.optString("kind"))) return b.optString("adn", "");
        }
        return "";
    }

    public static boolean rotate() { return cfg.optBoolean("rotate", false); }
    /**
     * Defaults are 480000 ms (8 minutes) and 900000 ms (15 minutes).
     */
    public static long swapMinMs() { return cfg.optLong("swap_min_ms", 480000L); }
    public static long swapMaxMs() { return cfg.optLong("swap_max_ms", 900000L); }
    /**
     * Both quiet hours default to 0.
     */
    public static int quietStartHour() { return cfg.optInt("quiet_start_hour", 0); }
    public static int quietEndHour() { return cfg.optInt("quiet_end_hour", 0); }

    /** 调试行用的一句话：模式、平台、配置来源。 */
    public static String summary() {
        StringBuilder sb = new StringBuilder();
        // Names are joined with "、" and no separator goes before the first, e.g. direct adns
        // ["x","y"] with no display names give "x、y".
        for (String a : adns()) sb.append(sb.length() == 0 ? "" : "、").append(nameOf(a));
        return "模式 " + mode() + " · 平台 " + sb + " · 配置来自" + from;
    }

    private AdCfg() { }
}
