/*
 * Clickable text span that hands its URL to the UIBusService obtained through ServiceLocator, so
 * the app opens the link itself. When no service is registered, a click does nothing.
 */
package com.fentedex.news.youtubelive;

import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentedex.news.util2.ServiceLocator;
import com.netease.tech.uibus.UIBusService;

public final class UriClickableSpan extends ClickableSpan {
    final String url;

    public UriClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        UIBusService service = ServiceLocator.getService(UIBusService.class);
        if (service != null) {
            service.openUri(Uri.parse(url), null);
        }
    }
}
