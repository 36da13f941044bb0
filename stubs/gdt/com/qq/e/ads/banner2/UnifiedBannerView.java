// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String pos;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity act, String pos, UnifiedBannerADListener l) {
        super(act); this.pos = pos; listener = l;
    }

    // 稍后在主线程：有代码位就挂上文字并 onADReceive，没有就 onNoAD；destroy 过就不回
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            UnifiedBannerADListener l = listener;
            if (l == null) return;
            if (pos == null || pos.isEmpty()) { l.onNoAD(new AdError(4001, "代码位为空")); return; }
            // No request is made: a TextView with the placement id takes the place of the banner
            // the SDK would download.
            TextView t = new TextView(getContext());
            t.setText("优量汇 横幅 " + pos);
            t.setGravity(Gravity.CENTER);
            t.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
            removeAllViews(); addView(t);
            l.onADReceive();
        }});
    }

    public void destroy() { listener = null; removeAllViews(); }
}
