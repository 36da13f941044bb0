// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsDrawAd {
    private final long pos;

    KsDrawAd(long pos) { this.pos = pos; }

    public View getDrawView(Context c) { return KsAdSDK.view(c, "Draw", pos); }
}
