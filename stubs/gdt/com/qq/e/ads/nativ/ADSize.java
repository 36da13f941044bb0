// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) { this.width = width; this.height = height; }
}
