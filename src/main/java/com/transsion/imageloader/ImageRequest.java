/*
 * A plain holder that RequestBuilder fills and ImageTask reads: the dispatcher whose task list the
 * task leaves, the url to fetch, and the cache flags.
 */
package com.transsion.imageloader;

import com.transsion.imageloader.dispatch.Dispatcher;

/**
 * One image to load, built by RequestBuilder.
 */
public final class ImageRequest {
    public Dispatcher dispatcher;
    public Options options = new Options();
    public String url;

    public static final class Options {
        public Object tag;
        public boolean memoryCache;
        public boolean diskCache;
    }
}
