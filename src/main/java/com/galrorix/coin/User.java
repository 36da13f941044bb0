/*
 * Creates a per-install uid on first request and stores a one-way flag for privacy-policy consent.
 */
package com.galrorix.coin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** 本机用户：安装时生成一次的 uid，和隐私政策同意状态。 */
public final class User {

    private static SharedPreferences sp(Context c) { return c.getSharedPreferences("user", Context.MODE_PRIVATE); }

    /**
     * Synchronized so two first calls can't each create a different uid.
     */
    public static synchronized String uid(Context c) {
        String u = sp(c).getString("uid", "");
        if (u.isEmpty()) {
            // "u" plus the first 16 hex digits of a random UUID.
            u = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp(c).edit().putString("uid", u).apply();
        }
        return u;
    }

    public static boolean agreed(Context c) { return sp(c).getBoolean("agreed", false); }

    public static void setAgreed(Context c) { sp(c).edit().putBoolean("agreed", true).apply(); }

    private User() { }
}
