/*
 * Snapshots and restores the static fields of every class compiled to target/classes, so each test
 * starts as if in a new process. The first reset loads each class, running its static initialiser,
 * and records what it can put back; every later call writes those records back. Non-final fields
 * get their old values, final int arrays their old contents, and final maps and collections are
 * emptied. Final objects of the app's own package have their reference fields nulled, and other
 * final statics are neither recorded nor touched.
 */
package com.galrorix.coin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试用：Robolectric 在一个 JVM 里跑所有测试，App 各类（和 SDK 替身）的静态状态会串到下一个测试。
 * 第一次调用时记下 target/classes 里各类刚加载时的静态字段，之后每次把它们恢复回去，
 * 让每个测试都像新进程。App 和 Crash 不动：每个测试新建 App 时它们自己会重来。
 */
final class Statics {

    /**
     * Null until the first reset. Keys are the recorded fields; values are their first-loaded
     * values, an array copy, or null where only clearing is needed.
     */
    private static Map<Field, Object> snap;

    static synchronized void reset() {
        try {
            // The first call only records and restores nothing; every later call restores.
            if (snap == null) { snap = new HashMap<>(); for (Class<?> c : classes()) take(c); return; }
            for (Map.Entry<Field, Object> e : snap.entrySet()) put(e.getKey(), e.getValue());
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static void take(Class<?> c) throws Exception {
        // Enum constants are skipped, as are App and Crash.
        if (c.isEnum() || c == App.class || c == Crash.class) return;
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object v = f.get(null);
            // A non-final field keeps its old reference, not a copy, so an object it points to is
            // not reset. A final int[] is cloned so later writes into it can be undone.
            if (!Modifier.isFinal(f.getModifiers())) snap.put(f, v);
            else if (v instanceof int[]) snap.put(f, ((int[]) v).clone());
            else if (v instanceof Map || v instanceof Collection) snap.put(f, null);
            else if (v != null && v.getClass().getName().startsWith("com.galrorix.coin.")) snap.put(f, null);
        }
    }

    private static void put(Field f, Object v) throws Exception {
        Object now = f.get(null);
        if (!Modifier.isFinal(f.getModifiers())) f.set(null, v);
        else if (now instanceof int[]) System.arraycopy(v, 0, now, 0, ((int[]) v).length);
        else if (now instanceof Map) ((Map<?, ?>) now).clear();
        else if (now instanceof Collection) ((Collection<?>) now).clear();
        else for (Field g : now.getClass().getDeclaredFields()) {   // 槽位一类的对象：字段清空
            if (Modifier.isStatic(g.getModifiers()) || g.getType().isPrimitive()) continue;
            g.setAccessible(true); g.set(now, null);
        }
    }

    private static List<Class<?>> classes() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        // The path is relative, so this only finds classes when the working directory is the
        // project root.
        File root = new File("target/classes");
        List<File> todo = new ArrayList<>(); todo.add(root);
        while (!todo.isEmpty()) {
            File d = todo.remove(todo.size() - 1);
            // listFiles gives null for anything unreadable, which is then skipped.
            File[] fs = d.listFiles(); if (fs == null) continue;
            for (File f : fs) {
                if (f.isDirectory()) { todo.add(f); continue; }
                String p = f.getPath();
                // R.class and every R$ class, such as R$id.class, are left out.
                if (!p.endsWith(".class") || f.getName().startsWith("R$") || f.getName().equals("R.class")) continue;
                // Drops the root and .class, then turns separators into dots:
                // target/classes/com/galrorix/coin/Coin.class becomes com.galrorix.coin.Coin, and
                // nested classes keep their $ names.
                String n = p.substring(root.getPath().length() + 1, p.length() - 6).replace(File.separatorChar, '.');
                // Initialising here runs each static initialiser first, so the snapshot holds
                // freshly loaded values, unless the class was already used before the first reset.
                out.add(Class.forName(n, true, Statics.class.getClassLoader()));
            }
        }
        return out;
    }

    private Statics() { }
}
