/*
 * Starts WebViewActivity with a title and either an int under the "url" key or a string under
 * "urlPath". A separate check flags paths that contain the startapp path or begin with tel.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.content.Intent;

import com.welvezo.cvp.WebViewActivity;

public class WebViewLauncher {
    public static void openWebViewWithId(final Context context, String title, int url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openWebView(final Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("urlPath", url);
        context.startActivity(intent);
    }

    /**
     * A null urlPath throws. startsWith matches any path beginning with tel, not only tel: links.
     */
    public static boolean isExternalLink(String urlPath){
        return urlPath.contains("platformapi/startapp")
                || urlPath.startsWith("tel");
    }
}
