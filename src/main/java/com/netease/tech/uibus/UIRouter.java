package com.netease.tech.uibus;

import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the URIs it knows; the UI bus asks each registered router in turn.
 */
public interface UIRouter {

    boolean verifyUri(Uri uri);

    /**
     * Returns false for a URI that this router does not take.
     */
    boolean openUri(Uri uri, Bundle data);

    boolean openUri(String uri, Bundle data);
}
