/*
 * Glide request manager for this app that hands out GlideRequestBuilder instances: its as()
 * override creates one for any resource class, and Glide's base load methods start from
 * as(Drawable.class), so each load here can cast the base result to GlideRequestBuilder<Drawable>.
 * Each model type again has a typed load override and a raw load_N twin sharing one private
 * helper. Default options are stored as GlideRequestOptions, plain RequestOptions being copied
 * into one first.
 */
package com.fentedex.news.network.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * {@link RequestManager} subclass that creates {@link GlideRequestBuilder} requests and
 * keeps its request options as {@link GlideRequestOptions}.
 *
 * @see RequestBuilder
 */
@SuppressWarnings({
    "unused",
    "WeakerAccess"
  })
  public final class GlideRequestManager extends RequestManager {

  public GlideRequestManager(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    // Lifecycle and tree node tie the manager's requests to the owning component, so requests
    // pause, resume and clear with it.
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  @CheckResult
  public final RequestBuilder as(@NonNull Class resourceClass){
    // Every builder Glide creates through this manager passes here, which is what makes the casts
    // in the load helpers hold.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
    // Only the result type differs from load_2: the typed form lets callers chain
    // GlideRequestBuilder methods without a cast.
    return loadBitmap(bitmap);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
    return loadDrawable(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return loadString(string);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
    return loadUri(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable File file) {
    return loadFile(file);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(
      @Nullable @RawRes @DrawableRes Integer id) {
    return loadResourceId(id);
  }

  @Override
  @Deprecated
  @SuppressWarnings("deprecation")
  @CheckResult
  public final GlideRequestBuilder<Drawable> load(@Nullable URL url) {
    return loadUrl(url);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable byte[] model) {
    return loadBytes(model);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequestBuilder<Drawable> load(@Nullable Object model) {
    return loadObject(model);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_2(@Nullable Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_3(@Nullable Drawable drawable) {
    return loadDrawable(drawable);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_4(@Nullable String string) {
    return loadString(string);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_5(@Nullable Uri uri) {
    return loadUri(uri);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_6(@Nullable File file) {
    return loadFile(file);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_7(
      @Nullable @RawRes @DrawableRes Integer id) {
    return loadResourceId(id);
  }

  @Deprecated
  @SuppressWarnings("deprecation")
  @CheckResult
  public final RequestBuilder load_8(@Nullable URL url) {
    return loadUrl(url);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_9(@Nullable byte[] model) {
    return loadBytes(model);
  }

  @CheckResult
  @NonNull
  public final RequestBuilder load_10(@Nullable Object model) {
    return loadObject(model);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadObject(
      @Nullable Object model) {
    // super.load runs asDrawable().load(model), which reaches as() above and then
    // GlideRequestBuilder.load, so the result is a GlideRequestBuilder.
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadBitmap(
      @Nullable Bitmap bitmap) {
    return (GlideRequestBuilder<Drawable>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadDrawable(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadUri(
      @Nullable Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.load(uri);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadFile(
      @Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.load(file);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadResourceId(
      @Nullable @RawRes @DrawableRes Integer id) {
    return (GlideRequestBuilder<Drawable>) super.load(id);
  }

  @Deprecated
  @CheckResult
  private GlideRequestBuilder<Drawable> loadUrl(
      @Nullable URL url) {
    return (GlideRequestBuilder<Drawable>) super.load(url);
  }

  @NonNull
  @CheckResult
  private GlideRequestBuilder<Drawable> loadBytes(
      @Nullable byte[] model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @NonNull
  @Override
  public final RequestManager setDefaultRequestOptions(@NonNull RequestOptions toSet) {
    // Replaces the manager's defaults entirely, unlike applyDefaultRequestOptions, which merges
    // into them.
    return setDefaultOptions(toSet);
  }

  @NonNull
  private synchronized GlideRequestManager setDefaultOptions(@NonNull RequestOptions toSet) {
    // Synchronized on this manager, so two threads changing defaults run one after the other; the
    // base call returns this manager, which makes the cast hold.
    return (GlideRequestManager) super.setDefaultRequestOptions(toSet);
  }

  @NonNull
  @Override
  public final RequestManager applyDefaultRequestOptions(
      @NonNull RequestOptions toApply) {
    return applyDefaultOptions(toApply);
  }

  @NonNull
  private synchronized GlideRequestManager applyDefaultOptions(
      @NonNull RequestOptions toApply) {
    // Merges only the fields set in toApply into the current defaults.
    return (GlideRequestManager) super.applyDefaultRequestOptions(toApply);
  }

  // plain RequestOptions are copied into a GlideRequestOptions before being stored
  @Override
  protected final void setRequestOptions(@NonNull RequestOptions toSet) {
    // Already the right type, so it is stored without conversion.
    if (toSet instanceof GlideRequestOptions) {
      super.setRequestOptions((GlideRequestOptions) toSet);
    } else {
      // A fresh GlideRequestOptions takes every set field of toSet, so later apply calls on the
      // defaults return GlideRequestOptions rather than the plain type.
      super.setRequestOptions(new GlideRequestOptions().applyOptions(toSet));
    }
  }
}
