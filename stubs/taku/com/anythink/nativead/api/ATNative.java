// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ATNative {
    private final Context ctx;
    private final String pos;
    private final ATNativeNetworkListener l;
    private NativeAd ad;

    public ATNative(Context ctx, String pos, ATNativeNetworkListener l) {
        this.ctx = ctx; this.pos = pos; this.l = l;
    }

    // 稍后在主线程回：有广告位就备好一条广告再回 loaded
    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // TAKU may return no fill; this stub always fills a non-empty placement id.
            if (TextUtils.isEmpty(pos)) { l.onNativeAdLoadFail("4001 广告位 id 为空"); return; }
            ad = new NativeAd(ctx, pos);
            l.onNativeAdLoaded();
        });
    }

    public NativeAd getNativeAd() { return ad; }
}
