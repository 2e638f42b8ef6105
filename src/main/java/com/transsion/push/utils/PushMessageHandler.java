/*
 * Routes an incoming push intent to its target app. The message is parsed, and its package
 * (matched against a whitelist entry's id or package name) is replaced with the whitelisted
 * package. Messages for this app are handled locally, and messages for an uninstalled app are
 * tracked as failures. The rest must pass the filter, have their id recorded and are shown by
 * launching TransparentActivity inside the target package after a random delay.
 */
package com.transsion.push.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.transsion.base.AppContextProvider;
import com.transsion.push.bean.ConfigInfo;
import com.transsion.push.bean.PushMessage;
import com.transsion.push.config.PushRepository;
import com.transsion.push.tracker.Tracker;
import com.transsion.pushui.activity.TransparentActivity;
import com.transsion.serialize.Serializer;

public final class PushMessageHandler {


  public static void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    final PushMessage message = PushStateUtils.parseMessage(intent);
    if (message == null) {
      PushLogUtils.LOG.warn("message is null");
      return;
    }

    // Stays null when the package is empty or matches no whitelist entry, and that null then
    // overwrites message.packageName.
    String targetPackageName = null;
    if (!TextUtils.isEmpty(message.packageName)) {
      ConfigInfo.Whitelist whitelist = PushRepository.getInstance().getWhiteList();
      if (whitelist != null && whitelist.apps != null) {
        for (ConfigInfo.Apps app : whitelist.apps) {
          if (message.packageName.equals(app.id) || message.packageName.equals(app.pkg)) {
            targetPackageName = app.pkg;
            break;
          }
        }
      }
    }

    message.packageName = targetPackageName;
    PushLogUtils.LOG.debug((Object) ("message target packageName:" + message.packageName));

    try {
      // An exception here is ignored, and the message continues to the install check.
      if (AppContextProvider.getContext().getPackageName().equals(message.packageName)) {
        com.transsion.push.tracker.Tracker.
            getInstance().trackMessage(message.messageId, message.type,
                                       message.timeStamp, "success",
                                       0);
        PushStateUtils.handleLocalMessage(message);
        return;
      }
    } catch (Exception e) {

    }

    // Tracked with result "fail" and code 3, while delivered messages use "success" and code 0.
    if (PushStateUtils.isNotInstalled(message.packageName)) {
      com.transsion.push.tracker.Tracker.getInstance().trackUninstall(message.messageId, message.packageName);
      com.transsion.push.tracker.Tracker.getInstance().trackMessage(message.messageId, message.type,
                                                                    message.timeStamp, "fail",
                                                                    3);
      return;
    }

    // A false result drops the message before its id is recorded.
    boolean filter = PushStateUtils.filterMessage(message, 0);
    if (!filter) {
      return;
    }

    PushStateUtils.recordMessageId(message.messageId);

    // Above Android 9 (API 28), shouldSkipLaunch can suppress the launch; by this point the
    // message id has already been recorded.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && PushStateUtils.shouldSkipLaunch()) {
      return;
    }

    // Posted to the main looper with a random delay of 500 to 2000 ms (500 plus up to 1500).
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          Intent intent = new Intent();
          // The message is serialized into the "message" extra. setClassName targets the activity
          // class inside the target package, so that app must contain TransparentActivity.
          intent.putExtra("message", Serializer.serialize(message));
          intent.setClassName(message.packageName, TransparentActivity.class.getName());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          AppContextProvider.getContext().startActivity(intent);

          com.transsion.push.tracker.Tracker.getInstance().trackMessage(message.messageId, message.type,
                                                                        message.timeStamp, "success",
                                                                        0);
        } catch (Exception e) {
          PushLogUtils.LOG.error(e);
        }

      }
    }, (long) (500 + Math.random() * 1500));

  }

}
