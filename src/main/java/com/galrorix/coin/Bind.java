/*
 * Binds the install's data to the first device id seen and rejects it on any other device.
 */
package com.galrorix.coin;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/** 设备绑定：首次启动把这份安装的数据绑到本机，换了设备就不让进。 */
public final class Bind {

    private static SharedPreferences sp(Context c) { return c.getSharedPreferences("bind", Context.MODE_PRIVATE); }

    /** 本机设备号：系统的 ANDROID_ID；系统不给就自己造一个存着。 */
    public static String devId(Context c) {
        // May be null or empty, in which case a generated id stored under "made" is used.
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) return id;
        id = sp(c).getString("made", "");
        // "m" plus 32 hex digits, saved so later calls return the same value.
        if (id.isEmpty()) { id = "m" + UUID.randomUUID().toString().replace("-", ""); sp(c).edit().putString("made", id).apply(); }
        return id;
    }

    /** 绑定检查：通过返回 null，不通过返回原因。 */
    public static String reason(Context c) {
        String now = devId(c);
        String bound = sp(c).getString("dev", "");
        // The first check stores the id and passes.
        if (bound.isEmpty()) { sp(c).edit().putString("dev", now).apply(); return null; }
        if (bound.equals(now)) return null;
        return "这份数据绑定在另一台设备上（" + bound + "），本机（" + now + "）不能用";
    }

    private Bind() { }
}
