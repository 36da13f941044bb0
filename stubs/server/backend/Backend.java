// Replacement for the app's backend (config, coin balance, client crediting), for runs on this machine.
// JDK only: serves stubs/server/ad_config.json (or the file named by the system property
// backend.config) and keeps balances in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Backend {
    static final Path DIR = Path.of("stubs/server");
    static Backend running;

    final HttpServer http;
    final Map<String, long[]> accounts = new HashMap<>(); // uid -> {balance, lifetime, times}
    final Map<String, Object[]> credits = new HashMap<>(); // uid + "\n" + tid -> {added, by}

    public static synchronized Backend start(int port) {
        if (running == null) {
            try {
                running = new Backend(port);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public static void main(String[] a) {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 17880);
    }

    Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/config", ex -> send(ex, new String(Files.readAllBytes(Path.of(System.getProperty("backend.config", DIR.resolve("ad_config.json").toString()))), StandardCharsets.UTF_8)));
        http.createContext("/balance", ex -> send(ex, balance(params(ex.getRequestURI().getRawQuery()).get("uid"))));
        http.createContext("/client_add", ex -> {
            Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, credit(p.get("uid"), p.get("tid"), (long) num(p.get("coins")), num(p.get("ecpm"))));
        });
        http.start();
    }

    public void stop() {
        synchronized (Backend.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    synchronized String balance(String uid) {
        if (uid == null || uid.isEmpty()) return "{\"ok\":false,\"msg\":\"缺 uid\"}";
        long[] acc = accounts.getOrDefault(uid, new long[3]);
        return "{\"ok\":true,\"balance\":" + acc[0] + ",\"lifetime\":" + acc[1] + ",\"times\":" + acc[2] + "}";
    }

    synchronized String credit(String uid, String tid, long coins, double ecpm) throws IOException {
        if (uid == null || uid.isEmpty() || tid == null || tid.isEmpty())
            return "{\"ok\":false,\"added\":0,\"by\":\"\",\"msg\":\"缺 uid 或 tid\"}";
        Object[] done = credits.get(uid + "\n" + tid);
        if (done != null) return reply((Long) done[0], (String) done[1], "该 tid 已入账，不重复发放");
        long byEcpm = Math.round(ecpm * rate());
        long added = Math.max(coins, byEcpm);
        String by = byEcpm > coins ? "eCPM" : "客户端";
        long[] acc = accounts.computeIfAbsent(uid, k -> new long[3]);
        acc[0] += added;
        acc[1] += added;
        acc[2]++;
        credits.put(uid + "\n" + tid, new Object[]{added, by});
        return reply(added, by, "已入账");
    }

    static String reply(long added, String by, String msg) {
        return "{\"ok\":true,\"added\":" + added + ",\"by\":\"" + esc(by) + "\",\"msg\":\"" + esc(msg) + "\"}";
    }

    static double rate() throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(DIR.resolve("server.properties").toFile())) {
            p.load(in);
        }
        return Double.parseDouble(p.getProperty("ecpm_rate", "0").trim());
    }

    static double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange ex, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
