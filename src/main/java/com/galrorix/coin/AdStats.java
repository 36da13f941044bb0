/*
 * Counts ad events per kind in the "adstats" prefs and logs each new total. init must run first,
 * since until then count does nothing. wrap counts one request at once and returns a callback that
 * passes everything through to cb, counting fills, rewards and errors on the way.
 */
package com.galrorix.coin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** 广告统计：每条链的请求、出货、报错、发奖按形式计数，存本机并打日志。 */
public final class AdStats {

    private static final String TAG = "AdStats";
    private static SharedPreferences sp;

    public static void init(Context c) { sp = c.getApplicationContext().getSharedPreferences("adstats", Context.MODE_PRIVATE); }

    private static void count(AdsHub.Kind k, String what) {
        // The key is the lowercase kind plus the event, e.g. REWARD with "fill" gives
        // "reward_fill".
        String key = k.name().toLowerCase() + "_" + what;
        if (sp == null) return;
        int n = sp.getInt(key, 0) + 1;
        sp.edit().putInt(key, n).apply();
        Log.i(TAG, key + "=" + n);
    }

    /** 包一层：回调原样往下传，顺带计数；一条链只记一次出货。 */
    public static AdsHub.Cb wrap(final AdsHub.Kind kind, final AdsHub.Cb cb) {
        count(kind, "req");
        return new AdsHub.Cb() {
            // Kept per wrapper, so repeated onReady calls on one chain count as one fill. Counts
            // always use the wrapped kind, not the k that is reported.
            private boolean filled = false;
            public void onState(String s) { if (cb != null) cb.onState(s); }
            public void onReady(AdsHub.Kind k) { if (!filled) { filled = true; count(kind, "fill"); } if (cb != null) cb.onReady(k); }
            public void onReward(long coins, boolean verified) { count(kind, "reward"); if (cb != null) cb.onReward(coins, verified); }
            public void onFinish(AdsHub.Kind k) { if (cb != null) cb.onFinish(k); }
            public void onError(AdsHub.Kind k, String err) { count(kind, "error"); if (cb != null) cb.onError(k, err); }
        };
    }

    private AdStats() { }
}
