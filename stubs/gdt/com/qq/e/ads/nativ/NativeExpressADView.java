// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context c, String pos, NativeExpressAD.NativeExpressADListener l) {
        super(c); listener = l;
        TextView t = new TextView(c);
        t.setText("优量汇 信息流 " + pos);
        t.setGravity(Gravity.CENTER);
        t.setMinimumHeight((int) (50 * c.getResources().getDisplayMetrics().density));
        addView(t);
    }

    // 稍后在主线程回 onRenderSuccess；destroy 过就不回
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            // Rendering always succeeds here, unlike the SDK, whose listener also has
            // onRenderFail.
            if (listener != null) listener.onRenderSuccess(NativeExpressADView.this);
        }});
    }

    public void destroy() { listener = null; removeAllViews(); }
}
