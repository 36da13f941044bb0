// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.nativead.api;

import android.view.View;

// 只记下 App 交过来的 View；桩里不注册点击
public class ATNativePrepareInfo {
    View parent, title, desc, cta, icon, main;

    public void setParentView(View v) { parent = v; }
    public void setTitleView(View v) { title = v; }
    public void setDescView(View v) { desc = v; }
    public void setCtaView(View v) { cta = v; }
    public void setIconView(View v) { icon = v; }
    public void setMainImageView(View v) { main = v; }
}
