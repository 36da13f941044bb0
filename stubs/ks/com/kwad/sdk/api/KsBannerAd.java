// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only what Direct calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsBannerAd {
    public interface BannerAdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onAdClose();
        void onAdShowError(int code, String msg);
    }

    private final long pos;

    KsBannerAd(long pos) { this.pos = pos; }

    public View getView(Context c, BannerAdInteractionListener l, KsAdVideoPlayConfig cfg) { return KsAdSDK.view(c, "横幅", pos); }
}
