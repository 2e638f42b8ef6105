/*
 * Fills one ImageRequest in place and returns that same object from build(), so a builder yields
 * one request. Each setter returns the builder for chaining.
 */
package com.transsion.imageloader.request;

import android.content.Context;

import com.transsion.imageloader.ImageRequest;
import com.transsion.imageloader.dispatch.Dispatcher;

/**
 * Builds an ImageRequest.
 */
public final class RequestBuilder {
    /**
     * Set this before enableMemoryCache or enableDiskCache, because they copy its current value.
     * While it is false (the default), they leave both caches off.
     */
    public boolean cacheEnabled;
    private final ImageRequest request = new ImageRequest();

    public RequestBuilder(Context context) {
    }

    public RequestBuilder config(Dispatcher dispatcher) {
        request.dispatcher = dispatcher;
        return this;
    }

    public RequestBuilder enableMemoryCache() {
        request.options.memoryCache = cacheEnabled;
        return this;
    }

    public RequestBuilder enableDiskCache() {
        request.options.diskCache = cacheEnabled;
        return this;
    }

    public RequestBuilder url(String url) {
        request.url = url;
        return this;
    }

    public ImageRequest build() {
        return request;
    }
}
