/*
 * Builds the RemoteViews for a custom push notification from a message and the bitmaps already
 * downloaded for it. A static registry keyed by notification type can supply a layout and view
 * ids, used when its entry has a positive layout id. Otherwise the bundled default layout and its
 * ids are used. The collapsed part sets icon, title, content and button, hiding icon and button
 * when their data is missing. When hasExpand is true and the extended type is 2 or 3, an extra
 * text or large image is filled in.
 */
package com.transsion.push.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.transsion.base.AppContextProvider;
import com.transsion.push.R;
import com.transsion.push.bean.PushMessage;
import com.transsion.push.bean.PushNotification;

import java.util.HashMap;

/**
 * @describe 构造本地推送RemoteViews View
 */
public final class PushNotificationViews {

  /**
   * Keyed by PushNotification.getType(); putNotification replaces any entry of the same type.
   */
  private static SparseArray<PushNotification> notifications = new SparseArray<>();


  public static RemoteViews buildRemoteViews(Context context, PushMessage message, HashMap<String, Bitmap> imageMap, boolean hasExpand) {

    // Only notification type 3 gets custom views; every other type returns null.
    if (message.notiType != 3) {
      return null;
    }

    RemoteViews remoteViews = null;
    // The type is always 3 at this point, so only an entry registered for type 3 changes the
    // layout.
    PushNotification notification = notifications.get(message.notiType);
    boolean hasNotification = notification != null && notification.getLayoutId() > 0;
    if (hasNotification) {
      remoteViews = new RemoteViews(context.getPackageName(), notification.getLayoutId());
    } else {
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_custom);
    }

    // Bitmaps are looked up by the URL strings stored in the message, so the map must be keyed by
    // those same URLs, as BatchImageLoader does.
    if (imageMap != null && imageMap.get(message.notiIcon) != null) {
      remoteViews.setImageViewBitmap(hasNotification ? notification.getIconId() : R.id.push_notification_icon, imageMap.get(message.notiIcon));
      remoteViews.setViewVisibility(hasNotification ? notification.getIconId() : R.id.push_notification_icon, View.VISIBLE);
    } else {
      remoteViews.setViewVisibility(hasNotification ? notification.getIconId() : R.id.push_notification_icon, View.GONE);
    }

    remoteViews.setTextViewText(hasNotification ? notification.getTitleId() : R.id.push_notification_title, message.notiTitle);

    remoteViews.setTextViewText(hasNotification ? notification.getContentId() : R.id.push_notification_content, message.notiDes);

    if (!TextUtils.isEmpty(message.notiBtn)) {
      remoteViews.setTextViewText(hasNotification ? notification.getBtnId() : R.id.push_notification_btn, message.notiBtn);
      remoteViews.setViewVisibility(hasNotification ? notification.getBtnId() : R.id.push_notification_btn, View.VISIBLE);
    } else {
      remoteViews.setViewVisibility(hasNotification ? notification.getBtnId() : R.id.push_notification_btn, View.GONE);
    }

    // Extended content is set only for types 2 and 3, and only when hasExpand is true; otherwise
    // the collapsed views are returned as they are.
    if (!isExtendedType(message.notiExType)) {
      return remoteViews;
    }

    if (hasExpand == false) {
      return remoteViews;
    }

    switch (message.notiExType) {
      case 2:
        if (!TextUtils.isEmpty(message.notiTxtEx)) {
          remoteViews.setTextViewText(hasNotification ? notification.getContentBigId() : R.id.push_notification_content_ex, message.notiTxtEx);
          remoteViews.setViewVisibility(hasNotification ? notification.getContentBigId() : R.id.push_notification_content_ex, View.VISIBLE);
        } else {
          remoteViews.setViewVisibility(hasNotification ? notification.getContentBigId() : R.id.push_notification_content_ex, View.GONE);
        }
        break;
      case 3:
        if (imageMap != null && imageMap.get(message.notiImgEx) != null) {
          Bitmap bmp = imageMap.get(message.notiImgEx);
          remoteViews.setViewVisibility(hasNotification ? notification.getImgBigId() : R.id.push_notification_img_ex, View.VISIBLE);
          // 默认布局下按屏幕宽度缩放大图
          if (DeviceInfoUtils.getScreenWidth(AppContextProvider.getContext()) > 0 && !hasNotification) {
            float target = DeviceInfoUtils.getScreenWidth(AppContextProvider.getContext());
            if (bmp != null) {
              Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) target, (int) (bmp.getWidth() > 0 && bmp.getHeight() > 0 ? target * bmp.getHeight() / bmp.getWidth() : target / 2), false);
              if (scaled != null) {
                bmp = scaled;
              }
            }
            remoteViews.setImageViewBitmap(R.id.push_notification_img_ex, bmp);
            // Returns early because the scaled image is already set. The registered-layout path,
            // and the default path when the screen width is 0, set the unscaled bitmap below.
            return remoteViews;
          }
          remoteViews.setImageViewBitmap(hasNotification ? notification.getImgBigId() : R.id.push_notification_img_ex, bmp);
        } else {
          remoteViews.setViewVisibility(hasNotification ? notification.getImgBigId() : R.id.push_notification_img_ex, View.GONE);
        }
        break;
      default:
        break;
    }


    return remoteViews;

  }

  /**
   * Returns null when no notification is registered for the type.
   */
  public static PushNotification getNotification(int type) {
    return notifications.get(type);
  }

  public static void putNotification(PushNotification notification) {
    notifications.put(notification.getType(), notification);
  }

  public static boolean isExtendedType(int notiExType) {
    return notiExType == 3 || notiExType == 2;
  }
}
