/*
 * Glide request builder for this app's Glide setup: every load and option call delegates to
 * Glide's RequestBuilder and casts the result back to this class. The casts hold because Glide's
 * builder methods return the same builder or a clone of it, and clones keep the runtime class.
 * Each model type has two entry points, a typed load override and a load_N variant declared with
 * the raw base type, both routed through one private helper so the cast is written once. Most
 * option overrides also declare raw base types, so callers chaining them see only RequestBuilder
 * or BaseRequestOptions.
 */
package com.fentedex.news.network.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * {@link RequestBuilder} subclass whose methods return this type, so that requests
 * can be configured in a fluent manner.
 *
 * @param <TranscodeType> The type of resource to decode (transcode) to
 * @see RequestBuilder
 */
@SuppressWarnings({
  "unused", "WeakerAccess"
})
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {

  // Copies the transcode class and all state of other into a new builder; only
  // getDownloadOnlyRequest calls it, to retype this request as File.
  @SuppressWarnings("PMD.UnnecessaryConstructor")
  private GlideRequestBuilder(
    @NonNull Class<TranscodeType> transcodeClass,
    @NonNull  RequestBuilder<?> other) {
    super(transcodeClass, other);
  }
  
  // Package-private so builders come from GlideRequestManager.as, which passes the manager's
  // Glide, context and the requested resource class.
  GlideRequestBuilder(
    @NonNull  Glide glide,
    @NonNull  RequestManager requestManager,
    @NonNull  Class transcodeClass,
    @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions other) {
    // Merges the given options into this builder; apply_2 takes the same path.
    return applyOptions(other);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> applyOptions(
    @NonNull BaseRequestOptions<?> other) {
    // Only fields set in other overwrite this builder's options; unset ones keep their current
    // values.
    return (GlideRequestBuilder<TranscodeType>) super.apply(other);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadObject(
    @Nullable Object model) {
    // Glide keeps the model and resolves it to data at load time through its registered model
    // loaders; a null model ends in the fallback or error drawable.
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder apply_2(@NonNull BaseRequestOptions other) {
    // Same merge as apply, but the caller receives the raw base type.
    return applyOptions(other);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_4(@Nullable Drawable drawable) {
    return loadDrawable(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
    // Glide's base load for a Drawable also turns the disk cache off for this request via
    // DiskCacheStrategy.NONE.
    return loadDrawable(drawable);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadBitmap(
    @Nullable Bitmap bitmap) {
    // Like drawables, a Bitmap model gets DiskCacheStrategy.NONE from the base load.
    return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadDrawable(
    @Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_6(@Nullable Uri uri) {
    return loadUri(uri);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
    // The URI scheme decides which registered loader fetches the data at load time.
    return loadUri(uri);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadUri(
    @Nullable Uri uri) {
    return (GlideRequestBuilder<TranscodeType>) super.load(uri);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_7(@Nullable File file) {
    return loadFile(file);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
    // Existence is not checked here; a missing file surfaces as a load failure and the error
    // drawable.
    return loadFile(file);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadFile(
    @Nullable File file) {
    return (GlideRequestBuilder<TranscodeType>) super.load(file);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_8(@Nullable @DrawableRes @RawRes Integer id) {
    return loadResourceId(id);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable @DrawableRes @RawRes Integer id) {
    // Glide's base load adds a context-derived signature to resource-id requests, so their cache
    // keys differ from other models'.
    return loadResourceId(id);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadResourceId(
    @Nullable @DrawableRes @RawRes Integer id) {
    return (GlideRequestBuilder<TranscodeType>) super.load(id);
  }

  @Deprecated
  @CheckResult
  public final RequestBuilder load_9(@Nullable URL url) {
    return loadUrl(url);
  }

  @Override
  @Deprecated
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable URL url) {
    // URL loading is deprecated in Glide; a String or Uri model reaches the same network loader.
    return loadUrl(url);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @Deprecated
  private GlideRequestBuilder<TranscodeType> loadUrl(
    @Nullable URL url) {
    return (GlideRequestBuilder<TranscodeType>) super.load(url);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_10(@Nullable byte[] model) {
    return loadBytes(model);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
    // Byte arrays get DiskCacheStrategy.NONE and skipMemoryCache(true) from the base load, but
    // only where those options were not already set, so an earlier explicit choice wins.
    return loadBytes(model);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadBytes(
    @Nullable byte[] model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  private GlideRequestBuilder<TranscodeType> loadString(@Nullable String model) {
    // Strings may be URLs, file paths or URI strings; Glide's string loader turns them into a Uri
    // before fetching.
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_3(@Nullable Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_5(@Nullable String model) {
    return loadString(model);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable String model) {
    return loadString(model);
  }

  @NonNull
  @CheckResult
  public final RequestBuilder load_2(@Nullable Object model) {
    return loadObject(model);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
    // Object models go through whichever registered loader accepts the runtime type, so a custom
    // model class needs a loader in the Glide registry.
    return loadObject(model);
  }

  @Override
  @NonNull
  @CheckResult
  protected final RequestBuilder getDownloadOnlyRequest() {
    // Glide calls this from downloadOnly; DOWNLOAD_ONLY_OPTIONS keep the source data on disk, skip
    // the memory cache and run at low priority, and the File type makes the target receive the
    // cached file.
    return new GlideRequestBuilder<>(File.class, this)
        .applyOptions(DOWNLOAD_ONLY_OPTIONS);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder transition(@NonNull TransitionOptions options) {
    // Transition options control how the loaded resource is animated in, such as a cross-fade.
    return (GlideRequestBuilder<TranscodeType>) super.transition(options);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder addListener(@Nullable RequestListener listener) {
    // Appends to the listeners already registered; listener() below instead replaces them all.
    return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder listener(@Nullable RequestListener listener) {
    // Drops earlier listeners before adding this one, so passing null leaves none.
    return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
  }

  @Override
  @NonNull
  public final RequestBuilder error(@Nullable RequestBuilder builder) {
    // The given request starts only if this one fails.
    return (GlideRequestBuilder<TranscodeType>) super.error(builder);
  }

  @Override
  @SafeVarargs
  @NonNull
  @CheckResult
  public final RequestBuilder thumbnail(@Nullable RequestBuilder... builders) {
    // A null or empty array clears the thumbnail; otherwise each entry becomes the thumbnail of
    // the one before it, the first entry being the direct thumbnail of this request.
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(builders);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder thumbnail(@Nullable RequestBuilder thumbnailRequest) {
    // The thumbnail request runs in parallel and its result is shown until the full one finishes;
    // null removes it.
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder thumbnail(float sizeMultiplier) {
    // Loads the same model at a fraction of the target size: 0.25 on a 400x400 view asks for
    // 100x100; values outside 0 to 1 are rejected by Glide.
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @Override
  @CheckResult
  public final RequestBuilder clone() {
    // Option changes on the copy leave this builder untouched; Object.clone keeps the runtime
    // class, so the cast holds.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions sizeMultiplier(
      @FloatRange(from = 0, to = 1) float value) {
    // Scales the size requested from the decoder, e.g. 0.5 against a 300 pixel target decodes at
    // 150.
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    // Both flags pick a different Glide executor for the load's work instead of the default source
    // pool.
    return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions onlyRetrieveFromCache(boolean flag) {
    // With true, a cache miss fails the request instead of fetching from the source.
    return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // DiskCacheStrategy decides whether source data, transformed resources, both or neither are
    // written to disk.
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions priority(@NonNull Priority priority) {
    // Priority orders this load against others waiting in Glide's executors.
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions placeholder(@Nullable Drawable drawable) {
    // Shown while the load is in progress.
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions placeholder(@DrawableRes int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions fallback(@Nullable Drawable drawable) {
    // Fallback appears when the model is null; if none is set, a null model shows the error
    // drawable, then the placeholder.
    return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions fallback(@DrawableRes int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.fallback(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions error(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions error(@DrawableRes int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions theme(@Nullable Resources.Theme theme) {
    // The theme is used when resolving placeholder, error and fallback resource ids.
    return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions override(int width, int height) {
    // Fixes the decoded size instead of measuring the target view.
    return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions override(int size) {
    // A single size means a square, e.g. 300 gives 300x300.
    return (GlideRequestBuilder<TranscodeType>) super.override(size);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions signature(@NonNull Key signature) {
    // The signature is mixed into the cache key, so changing it forces a fresh load of otherwise
    // identical models.
    return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions set(@NonNull Option option, @NonNull Object value) {
    // Sets an arbitrary decoder or loader Option, such as the HTTP timeout that timeout() writes.
    return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions decode(@NonNull Class decodeClass) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(decodeClass);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
    // Quality 0 to 100 applies when a transformed Bitmap is encoded to the disk cache in a lossy
    // format.
    return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(value);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
    // Frame time in microseconds picks the video frame to decode, e.g. 2000000 for the frame at
    // two seconds.
    return (GlideRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions format(@NonNull DecodeFormat format) {
    // DecodeFormat PREFER_RGB_565 uses two bytes per pixel against four for ARGB_8888.
    return (GlideRequestBuilder<TranscodeType>) super.format(format);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions disallowHardwareConfig() {
    // Keeps decoded Bitmaps out of hardware memory, so their pixels stay readable by software
    // drawing.
    return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions timeout(@IntRange(from = 0) int value) {
    // Timeout in milliseconds for Glide's HTTP loader; other loaders ignore it.
    return (GlideRequestBuilder<TranscodeType>) super.timeout(value);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions centerCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions optionalCenterCrop() {
    // Optional variants skip resource types with no matching transformation, where centerCrop and
    // the other plain forms throw.
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions fitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions centerInside() {
    return (GlideRequestBuilder<TranscodeType>) super.centerInside();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions optionalCircleCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions circleCrop() {
    // Crops to a circle inside the center-cropped image, leaving the outside transparent.
    return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions transform(@NonNull Transformation transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions transform(@NonNull Transformation[] transformations) {
    // Several transformations apply in array order, each working on the previous result.
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
  }

  @Override
  @SuppressWarnings("deprecation")
  @Deprecated
  @NonNull
  @CheckResult
  public final BaseRequestOptions transforms(@NonNull Transformation[] transformations) {
    return (GlideRequestBuilder<TranscodeType>) super.transforms(transformations);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions optionalTransform(@NonNull Transformation transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final  BaseRequestOptions transform(@NonNull Class resourceClass,
      @NonNull Transformation transformation) {
    // This transformation applies only to resources of resourceClass, leaving other decoded types
    // untouched.
    return (GlideRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final  BaseRequestOptions optionalTransform(
      @NonNull Class resourceClass,
      @NonNull Transformation transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass,
      transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions dontTransform() {
    // Removes every transformation, including the ones Glide would otherwise pick from an
    // ImageView's scale type.
    return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions dontAnimate() {
    // Turns off any transition, so the resource appears without a cross-fade.
    return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
  }
}
