// Stand-in for the X5 browser core's WebView (not served by any registry): the system WebView under the X5 name.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * This stub extends the system WebView, while the real X5 WebView is a FrameLayout that wraps the
 * web view it uses.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
