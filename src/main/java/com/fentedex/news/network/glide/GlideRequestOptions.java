/*
 * RequestOptions subclass kept as the default options type of GlideRequestManager; apply is routed
 * through applyOptions, which narrows the result to this class.
 */
package com.fentedex.news.network.glide;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link com.bumptech.glide.request.RequestOptions} subclass used as the request options type of
 * {@link GlideRequestManager}.
 *
 * @see com.bumptech.glide.request.RequestOptions
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  @NonNull
  @CheckResult
  @Override
  public final GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
    return applyOptions(other);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public final GlideRequestOptions applyOptions(@NonNull BaseRequestOptions<?> other) {
    // Holds because the base apply returns this object or a clone of it, and clones keep the
    // runtime class.
    return (GlideRequestOptions) super.apply(other);
  }
}
