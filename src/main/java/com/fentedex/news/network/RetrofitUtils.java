package com.fentedex.news.network;

/**
 * Services on the shared Retrofit instance of ApiFactory.
 */
public final class RetrofitUtils {

    private RetrofitUtils() {
    }

    /**
     * This is the public way in for code outside the network package.
     */
    public static <T> T create(Class<T> service) {
        return ApiFactory.createService(service);
    }
}
