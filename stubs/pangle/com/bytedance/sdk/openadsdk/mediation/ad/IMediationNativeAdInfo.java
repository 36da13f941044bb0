// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface IMediationNativeAdInfo {
    String getTitle();
    String getDescription();
    String getSource();
    String getActionText();
    String getIconUrl();
    String getImageUrl();
    void registerView(Activity act, ViewGroup root, List<View> clickViews,
                      List<View> creativeViews, List<View> directDownloadViews,
                      MediationViewBinder binder);
}
