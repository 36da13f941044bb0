// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

// getNativeAd() 给出的广告：只有自渲染一种
public class NativeAd {
    private final NativeMaterial material;
    private ATNativeEventListener ev;

    NativeAd(Context ctx, String pos) { material = new NativeMaterial(ctx, pos); }

    public boolean isNativeExpress() { return false; }

    public NativeMaterial getAdMaterial() { return material; }

    public void setNativeEventListener(ATNativeEventListener ev) { this.ev = ev; }

    // 把 App 的自渲染布局放进承载 View
    public void renderAdContainer(ATNativeAdView view, View self) {
        if (self != null) view.addView(self, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // 注册完就算曝光
    public void prepare(ATNativeAdView view, ATNativePrepareInfo info) {
        // TAKU reports impressions when the view is seen and binds clicks; this stub ignores view
        // and info.
        new Handler(Looper.getMainLooper()).post(() -> { if (ev != null) ev.onAdImpressed(); });
    }

    public void destory() { ev = null; }
}
