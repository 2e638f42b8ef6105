/*
 * OkHttp event listener that writes a warning to the log, tagged Api, with the url and exception
 * of each failed call.
 */
package com.fentedex.news.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs calls that fail on the network.
 */
final class ApiEventListener extends EventListener {

    static final EventListener.Factory FACTORY = call -> new ApiEventListener();

    @Override
    public void callFailed(Call call, IOException ioe) {
        Log.w("Api", "failed: " + call.request().url(), ioe);
    }
}
