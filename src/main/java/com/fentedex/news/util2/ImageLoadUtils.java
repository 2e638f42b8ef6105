/*
 * Starts Glide loads of a URL into an ImageView or into a notification's RemoteViews, and draws
 * bitmaps by hand for drawable conversion and letter avatars. The ImageView variants differ in
 * their placeholder, error image and transformations. Every load first checks isContextAlive and a
 * non-empty URL, and does nothing otherwise. The ImageView loads cache only the decoded,
 * transformed resource on disk (DiskCacheStrategy.RESOURCE), not the original download.
 */
package com.fentedex.news.util2;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.fentedex.common.util.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.transsnet.news.more.common.R;

import java.util.Random;

/**
 * simple image loader
 */

public final class ImageLoadUtils {

    /**
     * Shows placeholderId while loading and errorId on failure. When the guard fails, no request
     * is made and the view is not touched.
     */
    public static void loadImage(Context context, String url, ImageView view,
                                 @DrawableRes int placeholderId, @DrawableRes int errorId) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderId)
                    .error(errorId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(options).into(view);
        }
    }


    /**
     * Applies the given bitmap transformations in order. The fixed ic_default image serves as both
     * placeholder and error image, and callers cannot change it.
     */
    public static void loadImageWithTransformations(Context context, String url, ImageView view,
                                                    @NonNull Transformation<Bitmap>... transformations) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .transform(transformations)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(options).into(view);
        }
    }

    /**
     * No placeholder is set here; only a failed load shows errorId.
     */
    public static void loadImageWithError(Context context, String url, ImageView view, @DrawableRes int errorId) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .error(errorId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(options).into(view);
        }
    }

    /**
     * The FitCenter is wrapped in a WebpDrawableTransformation and registered with
     * optionalTransform for WebpDrawable only. Animated WebP results are fitted frame by frame,
     * while other decoded types get no transformation from these options.
     */
    public static void loadWebpImage(Context context, String url, ImageView view) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            FitCenter fitCenter = new FitCenter();
            WebpDrawableTransformation transformation = new WebpDrawableTransformation(fitCenter);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.bg_vskit_video_holder)
                    .error(R.drawable.bg_vskit_video_holder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .optionalTransform(WebpDrawable.class, transformation);

            Glide.with(context).load(url).apply(options).into(view);
        }
    }

    /**
     * Registers the caller's chain twice. transform covers ordinary bitmaps, and the same chain
     * wrapped in a MultiTransformation and a WebpDrawableTransformation is registered afterwards
     * for WebpDrawable, so animated WebP frames are transformed the same way.
     */
    public static void loadWebpImageWithTransformations(Context context, String url, ImageView view,
                                                    @NonNull Transformation<Bitmap>... transformations) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            WebpDrawableTransformation transformation = new WebpDrawableTransformation(new MultiTransformation<>(transformations));
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transform(transformations)
                    .optionalTransform(WebpDrawable.class, transformation);

            Glide.with(context).load(url).apply(options).into(view);
        }
    }

    /**
     * Uses no placeholder, no error image and no transformation. Nothing here limits the request
     * to cached data; the only option set is the RESOURCE disk strategy.
     */
    public static void loadImageCacheOnly(Context context, String url, ImageView view) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(options).into(view);
        }
    }

    /**
     * Takes the context from the ImageView itself, so a null view is skipped rather than
     * dereferenced.
     */
    public static void loadImageIntoView(ImageView imageView, String url,
                                         @DrawableRes int placeholderId, @DrawableRes int errorId) {
        if (imageView != null && isContextAlive(imageView.getContext()) && !TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderId)
                    .error(errorId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
        }
    }

    /**
     * Returns false for a null context, or for an Activity that is finishing or destroyed. Any
     * other Context, such as the application context, counts as alive.
     */
    private static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decodes as a bitmap because NotificationTarget sets it on the R.id.push_image view inside
     * views and then re-posts notification under notifyId. No placeholder, error image or cache
     * strategy is set here.
     */
    public static void loadNotificationImage(Context context, String url, RemoteViews views, int notifyId, Notification notification) {
        if (isContextAlive(context) && !TextUtils.isEmpty(url)) {
            NotificationTarget target = new NotificationTarget(
                    context,
                    R.id.push_image,
                    views,
                    notification,
                    notifyId);
            Glide.with(context).asBitmap().load(url).into(target);
        }
    }

    /**
     * Drawbale转Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // drawable must not be null. A BitmapDrawable that has a bitmap returns that same Bitmap
        // object, so changes to the result also show in the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
        // bitmap. RGB_565 has no alpha channel, so transparent parts of the drawable come out
        // black on the zeroed bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        // Sets the drawable's bounds to the whole bitmap, which also changes the bounds of the
        // caller's drawable.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 生成默认头像
     */
    private static final int[] avatarBgColors = new int[] {
            R.color.default_avatar_bg_color_0,
            R.color.default_avatar_bg_color_1,
            R.color.default_avatar_bg_color_2,
            R.color.default_avatar_bg_color_3,
            R.color.default_avatar_bg_color_4,
            R.color.default_avatar_bg_color_5,
            R.color.default_avatar_bg_color_6,
            R.color.default_avatar_bg_color_7,
            R.color.default_avatar_bg_color_8,
            R.color.default_avatar_bg_color_9,
            R.color.default_avatar_bg_color_10,
            R.color.default_avatar_bg_color_11,
    };
    public static Bitmap createDefaultAvatar(Context context, String name) {
        // The avatar is a square of DensityUtils.dpToPx(context, 62) pixels. The bitmap starts
        // zeroed and RGB_565 has no alpha, so the corners outside the circle stay black.
        Bitmap bitmap = Bitmap.createBitmap(DensityUtils.dpToPx(context, 62), DensityUtils.dpToPx(context, 62), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        //imagePanit
        Paint imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        Random random = new Random();
        // Picks one of the 12 colour resources at random on every call, so the same name can get a
        // different colour each time.
        imagePaint.setColor(context.getResources().getColor(avatarBgColors[random.nextInt(avatarBgColors.length)]));

        //textPanit
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        // draw circle.
        canvas.drawCircle(bitmap.getWidth() /2, bitmap.getHeight() /2, Math.min(bitmap.getWidth(), bitmap.getHeight()) /2, imagePaint);
        // A null or empty name leaves a plain coloured circle. Otherwise the whole string is
        // drawn, not just its first letter.
        if (name != null && name.length() > 0) {
            textPaint.setTextSize(DensityUtils.dpToPx(context, 40.0F));
            Rect rect = new Rect();
            // Vertical centring uses the height of the first character only, while the horizontal
            // offset uses the width of the whole name. A name wider than the bitmap gets a
            // negative x and is clipped on both sides.
            textPaint.getTextBounds(name, 0, 1, rect);
            float textWidth = textPaint.measureText(name);
            // The baseline sits half the first character's height below the centre. Example: a 124
            // px bitmap and a glyph whose bounds span 40 px put the baseline at 62 + 20 = 82.
            canvas.drawText(name, (bitmap.getWidth() - textWidth) /2, bitmap.getHeight() / 2 + (rect.bottom - rect.top) /2, textPaint);
        }
        return bitmap;
    }
}
