// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdConst;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private final Handler h = new Handler(Looper.getMainLooper());
    private String pos;
    private Map<String, Object> extra;
    private ATBannerListener l;

    public ATBannerView(Context ctx) { super(ctx); }

    public void setPlacementId(String pos) { this.pos = pos; }

    // 宽高（dp）放在 ATAdConst.KEY.AD_WIDTH / AD_HEIGHT 下
    public void setLocalExtra(Map<String, Object> extra) { this.extra = extra; }

    public void setBannerAdListener(ATBannerListener l) { this.l = l; }

    // 填充时把文字挂上，高度取 AD_HEIGHT，没给就 50dp
    public void loadAd() {
        // The TAKU SDK requests a real ad and may get no fill; this stub fails only on an empty
        // placement id and otherwise always loads.
        h.post(() -> {
            if (TextUtils.isEmpty(pos)) { l.onBannerFailed("4001 广告位 id 为空"); return; }
            Object hd = extra == null ? null : extra.get(ATAdConst.KEY.AD_HEIGHT);
            int dp = hd instanceof Number && ((Number) hd).intValue() > 0 ? ((Number) hd).intValue() : 50;
            TextView v = new TextView(getContext());
            v.setText("TAKU 横幅 " + pos);
            v.setGravity(Gravity.CENTER);
            v.setMinimumHeight((int) (dp * getResources().getDisplayMetrics().density));
            removeAllViews();
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            l.onBannerLoaded();
        });
    }
}
