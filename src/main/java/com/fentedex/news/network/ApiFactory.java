/*
 * Builds at class load the one Retrofit instance from which every API interface is created, on top
 * of an OkHttpClient shared through HttpClientHolder. The static block reuses that client when it
 * is already set, otherwise builds and stores it, and all three public methods hand out proxies of
 * the same Retrofit.
 */
package com.fentedex.news.network;

import com.fentedex.news.App;
import com.fentedex.news.util2.CacheUtils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class ApiFactory {

  /**use the same client for all apis**/
  private static volatile Retrofit retrofit = null;

  static {
    Retrofit.Builder builder = new Retrofit.Builder().baseUrl(HttpClientHolder.BASE_URL);
    // the shared client is built only once and kept in HttpClientHolder
    if (HttpClientHolder.okHttpClient == null) {
      // Reads App.instance during class loading, so the application object must exist first.
      // Application interceptors run in the order added, header through log; the cache-control one
      // runs on the network side, against the disk cache.
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
              .dns(AppDns.get())
              .addNetworkInterceptor(new CacheControlInterceptor())
              .cache(new Cache(new File(App.instance.getCacheDir(), "retrofit"),
                      CacheUtils.calculateCacheSize(App.instance.getCacheDir())))
              .followRedirects(true)
              .connectTimeout(20L, TimeUnit.SECONDS)
              .readTimeout(30L, TimeUnit.SECONDS)
              .writeTimeout(30L, TimeUnit.SECONDS)
              .authenticator(new ApiAuthenticator())
              .cookieJar(new WebCookieJar())
              .eventListenerFactory(ApiEventListener.FACTORY)
              .addInterceptor(new HeaderInterceptor())
              .addInterceptor(new AuthInterceptor())
              .addInterceptor(new ParamsInterceptor())
              .addInterceptor(new SignInterceptor())
              .addInterceptor(new ResponseInterceptor())
              .addInterceptor(new LogInterceptor());
      HttpClientHolder.okHttpClient = !(clientBuilder instanceof OkHttpClient.Builder) ? clientBuilder.build()
              : OkHttp3Instrumentation.build((OkHttpClient.Builder) clientBuilder);
    }
    // Scalars comes before Gson because Retrofit asks converters in order: String and primitive
    // bodies stay raw, everything else goes to Gson.
    retrofit =
            builder
                    .client(HttpClientHolder.okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
  }

  public static <T> T createService(final Class<T> service) {
    // Retrofit.create returns a dynamic proxy; each call adapts to RxJava2 types through the
    // adapter registered above.
    return retrofit.create(service);
  }

  public static <T> T create(final Class<T> service) {
    return createService(service);
  }

  /**
   * Services whose calls are made for the signed-in news user; the token rides on every request
   * of the shared client.
   */
  public static <T> T getApiServiceWithNewsUser(final Class<T> service) {
    return createService(service);
  }
}
