/*
 * Holds the listener that a download calls once its file is fully written.
 */
package com.fentedex.news.microblog.download;

public final class DownloadCallbacks {

    public interface Listener {

        void onFinished();
    }
}
