// Stand-in for Capacitor's Bridge, which can't be had here: it holds the app's WebView, shows it as
// the activity's content and loads the start address where Capacitor serves the bundled web app.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

public class Bridge {

    private final WebView webView;

    public Bridge(Activity activity) {
        webView = new WebView(activity);
        activity.setContentView(webView);
        webView.loadUrl("https://localhost/");
    }

    public WebView getWebView() {
        return webView;
    }
}
