// Stand-in for the Pangle/GroMore SDK (com.bytedance.sdk.openadsdk): only what Ads calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context ctx) { return new TTAdNative(ctx); }
}
