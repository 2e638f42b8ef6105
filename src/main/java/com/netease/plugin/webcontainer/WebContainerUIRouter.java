/*
 * Routes web links to the web container. openUri checks the scheme, copies the caller's bundle
 * into an intent with the whole link as the "url" extra, and starts WebViewActivity through the
 * plugin utilities; the String overload parses the link and delegates.
 */
package com.netease.plugin.webcontainer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.plugin.webcontainer.activities.WebViewActivity;
import com.netease.plugin.webcontainer.utils.PluginUtils;
import com.netease.tech.uibus.UIRouter;

import java.util.Locale;

/**
 * Opens http and https links in the web container.
 */
public class WebContainerUIRouter implements UIRouter {

    @Override
    public boolean verifyUri(Uri uri) {
        String scheme = uri.getScheme();
        // Case-insensitive with a fixed locale, so "HTTPS" matches, while a URI with no scheme,
        // such as a relative path, is refused.
        return scheme != null && (scheme.toLowerCase(Locale.US).equals("http") || scheme.toLowerCase(Locale.US).equals("https"));
    }

    @Override
    public boolean openUri(Uri uri, Bundle data) {
        if (!verifyUri(uri)) {
            return false;
        }
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        // Put after the caller's extras, so it overrides any "url" they carried.
        intent.putExtra("url", uri.toString());
        PluginUtils.startPluginActivity(WebViewActivity.class, intent);
        return true;
    }

    @Override
    public boolean openUri(String uri, Bundle data) {
        // A null string returns false instead of reaching Uri.parse.
        return uri != null && openUri(Uri.parse(uri), data);
    }
}
