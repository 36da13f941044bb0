// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.List;

public class TTNativeExpressAd {
    /**
     * onAdShow, onAdClicked and onAdDismiss are never called by this stub.
     */
    public interface AdInteractionListener {
        void onAdClicked(View v, int type);
        void onAdShow(View v, int type);
        void onRenderFail(View v, String msg, int code);
        void onRenderSuccess(View v, float w, float h);
        void onAdDismiss();
    }

    private final Context ctx;
    private final AdSlot slot;
    private final String form;
    private AdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context ctx, AdSlot slot, String form) {
        this.ctx = ctx; this.slot = slot; this.form = form;
    }

    public void setExpressInteractionListener(AdInteractionListener l) { listener = l; }

    // 稍后在主线程出 View：有自渲染转 banner 的 listener 就用它给的，否则用纯文字 View
    public void render() {
        // Rendering never fails; onRenderSuccess reports the requested expW/expH rather than
        // measured sizes.
        TTAdNative.post(new Runnable() { @Override public void run() {
            MediationNativeToBannerListener nb =
                slot.mSlot == null ? null : slot.mSlot.getMediationNativeToBannerListener();
            View v = nb == null ? null : nb.getMediationBannerViewFromNativeAd(info());
            view = v != null ? v : TTAdNative.plainView(ctx, form, slot.codeId);
            if (listener != null) listener.onRenderSuccess(view, slot.expW, slot.expH);
        }});
    }

    private IMediationNativeAdInfo info() {
        return new IMediationNativeAdInfo() {
            public String getTitle() { return "pangle " + form; }
            public String getDescription() { return "code " + slot.codeId; }
            public String getSource() { return "pangle"; }
            public String getActionText() { return "查看详情"; }
            public String getIconUrl() { return ""; }
            public String getImageUrl() { return ""; }
            // registerView does nothing, so clicks on bound views are never reported.
            public void registerView(Activity act, ViewGroup root, List<View> clicks,
                                     List<View> ctas, List<View> creatives, MediationViewBinder b) {}
        };
    }

    public View getExpressAdView() { return view; }

    public void destroy() { view = null; listener = null; }

    public MediationBaseManager getMediationManager() { return new MediationBaseManager(); }
}
