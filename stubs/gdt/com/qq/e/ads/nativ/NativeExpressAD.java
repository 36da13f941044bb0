// Stand-in for the GDT (优量汇) SDK (com.qq.e): only what Direct calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onRenderFail(NativeExpressADView v);
        void onADLoaded(List<NativeExpressADView> list);
        void onRenderSuccess(NativeExpressADView v);
        void onADExposure(NativeExpressADView v);
        void onADClicked(NativeExpressADView v);
        void onADClosed(NativeExpressADView v);
        void onADLeftApplication(NativeExpressADView v);
        void onNoAD(AdError e);
    }

    private final Context ctx;
    private final ADSize size;
    private final String pos;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context c, ADSize size, String pos, NativeExpressADListener l) {
        ctx = c; this.size = size; this.pos = pos; listener = l;
    }

    // 稍后在主线程：有代码位就 onADLoaded（count 个 View），没有就 onNoAD
    public void loadAD(final int count) {
        // The ADSize is never read, unlike the SDK, which sizes its template from it; every view
        // shows the same placement text.
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            if (pos == null || pos.isEmpty()) { listener.onNoAD(new AdError(4001, "代码位为空")); return; }
            List<NativeExpressADView> list = new ArrayList<>();
            for (int i = 0; i < count; i++) list.add(new NativeExpressADView(ctx, pos, listener));
            listener.onADLoaded(list);
        }});
    }
}
