/*
 * Keeps the coin balance as a long in the "coins" prefs entry. add is synchronized so two adds in
 * this process can't both read the same old total; a negative n subtracts.
 */
package com.galrorix.coin;

import android.content.Context;
import android.content.SharedPreferences;

/** 本机金币账。 */
public final class Coin {

    private static SharedPreferences sp(Context c) { return c.getSharedPreferences("coin", Context.MODE_PRIVATE); }

    public static long get(Context c) { return sp(c).getLong("coins", 0L); }

    public static synchronized void add(Context c, long n) { sp(c).edit().putLong("coins", get(c) + n).apply(); }

    private Coin() { }
}
