/*
 * Reaches the backend's coin ledger. balance and clientAdd build a path or a form body and hand it
 * to call, which runs request on a new thread, parses the reply as JSON and posts the outcome
 * through H to the main thread. request itself is synchronous and is also used by AdCfg.fetch.
 * Network errors, HTTP error statuses and non-JSON replies all end in the fail path.
 */
package com.galrorix.coin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 后台金币账：查余额、客户端上报补记。网络在后台线程，回调回主线程。 */
public final class Api {

    private static final String TAG = "Api";
    private static final Handler H = new Handler(Looper.getMainLooper());

    public interface BalanceCb {
        void onBalance(long balance, long lifetime, int times);
        void onFail(String err);
    }

    public interface ClientAddCb {
        void onDone(boolean ok, long added, String by, String msg);
    }

    public static void balance(final String uid, final BalanceCb cb) {
        call("/balance?uid=" + enc(uid), null, new Got() {
            public void ok(final JSONObject j) { H.post(new Runnable() { public void run() {
                // A reply with ok false is also reported as a failure, carrying the server's msg.
                if (j.optBoolean("ok")) cb.onBalance(j.optLong("balance"), j.optLong("lifetime"), j.optInt("times"));
                else cb.onFail(j.optString("msg"));
            }}); }
            public void fail(final String err) { H.post(new Runnable() { public void run() { cb.onFail(err); } }); }
        });
    }

    public static void clientAdd(String uid, long coins, String tid, String type, double ecpm, String adn, final ClientAddCb cb) {
        // ecpm is appended with Java's double formatting, e.g. 120 becomes "ecpm=120.0".
        String body = "uid=" + enc(uid) + "&coins=" + coins + "&tid=" + enc(tid) + "&type=" + enc(type)
                + "&ecpm=" + ecpm + "&adn=" + enc(adn);
        call("/client_add", body, new Got() {
            public void ok(final JSONObject j) { H.post(new Runnable() { public void run() {
                cb.onDone(j.optBoolean("ok"), j.optLong("added"), j.optString("by"), j.optString("msg"));
            }}); }
            // A transport failure shows up as ok false, added 0 and an empty by, with the error
            // text as msg.
            public void fail(final String err) { H.post(new Runnable() { public void run() { cb.onDone(false, 0, "", err); } }); }
        });
    }

    private interface Got { void ok(JSONObject j); void fail(String err); }

    private static void call(final String path, final String body, final Got g) {
        new Thread(new Runnable() { public void run() {
            try { g.ok(new JSONObject(request(path, body))); }
            catch (Throwable t) {
                Log.w(TAG, "请求失败 " + path + " " + t);
                // getMessage() may be null, which then reads as "null" in the text.
                g.fail("服务端没连上 " + t.getMessage());
            }
        }}).start();
    }

    /** 在当前线程请求后台，返回响应正文：body 为 null 走 GET，否则 POST 表单。 */
    static String request(String path, String body) throws java.io.IOException {
        // Needs App.I() to be set, i.e. the Application's onCreate has run; the path is appended
        // to the base string as is.
        HttpURLConnection h = (HttpURLConnection) new URL(App.I().getString(R.string.api_base) + path).openConnection();
        // Allows 5 s to connect and 8 s per read.
        h.setConnectTimeout(5000); h.setReadTimeout(8000);
        try {
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST.
                h.setDoOutput(true);
                h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream o = h.getOutputStream()) { o.write(body.getBytes("UTF-8")); }
            }
            // getInputStream throws for HTTP error statuses, so those reach the caller as
            // IOException; the disconnect in finally runs either way.
            try (InputStream in = h.getInputStream()) { return AdCfg.read(in); }
        } finally { h.disconnect(); }
    }

    private static String enc(String s) {
        // null becomes "", and an encoding failure also gives "".
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (Throwable t) { return ""; }
    }

    private Api() { }
}
