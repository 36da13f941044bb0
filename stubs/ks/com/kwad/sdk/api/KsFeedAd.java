// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsFeedAd {
    private final long pos;

    KsFeedAd(long pos) { this.pos = pos; }

    public View getFeedView(Context c) { return KsAdSDK.view(c, "信息流", pos); }
}
