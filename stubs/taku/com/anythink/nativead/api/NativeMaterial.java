// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

// getAdMaterial() 给出的素材：纯文字，没有图片
public class NativeMaterial {
    private final Context ctx;
    private final String pos;

    NativeMaterial(Context ctx, String pos) { this.ctx = ctx; this.pos = pos; }

    /**
     * TAKU gives the creative's text; this stub builds fixed text from the placement id.
     */
    public String getTitle() { return "TAKU 原生 " + pos; }
    public String getDescriptionText() { return "TAKU 原生广告，广告位 " + pos; }
    public String getCallToActionText() { return "查看"; }
    public String getAdFrom() { return "TAKU"; }
    public String getIconImageUrl() { return ""; }
    public String getMainImageUrl() { return ""; }

    // 小小的“广告”标
    public View getAdLogoView() {
        TextView v = new TextView(ctx);
        v.setText("广告");
        v.setTextSize(10);
        return v;
    }
}
