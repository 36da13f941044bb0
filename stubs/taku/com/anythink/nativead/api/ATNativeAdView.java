// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context ctx) { super(ctx); }
}
