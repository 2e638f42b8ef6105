/*
 * Computes push timing values from the remote config held by PushRepository. It falls back to
 * values saved in preferences and then to built-in defaults. Config and stored values are in
 * seconds and are converted to milliseconds. The upload interval depends on the network type, with
 * separate keys for Wi-Fi and other connections, and the self-destroy settings come only from
 * preferences.
 */
package com.transsion.push.utils;

import com.transsion.core.utils.NetworkStateChecker;
import com.transsion.push.bean.ConfigInfo;
import com.transsion.push.config.PushRepository;

public final class PushConfigUtils {

  /**
   * Lookup order is a positive config field, then a positive stored value, else 4 hours
   * (14,400,000 ms). For example, a config uploadInterval of 3600 on Wi-Fi gives 3,600,000 ms.
   */
  public static long getUploadIntervalMillis() {
    int uploadInternal;
    if ("wifi".equals(NetworkStateChecker.getNetworkState())) {
      ConfigInfo.Config config = PushRepository.getInstance().getConfig();
      if (config == null || config.uploadInterval <= 0) {
        uploadInternal = PushRepository.getInstance().getSpValue("app_upload_interval", -1);
        if (uploadInternal <= 0) {
          return 240 * 60L * 1000L;
        }
      } else {
        uploadInternal = config.uploadInterval;
      }
    } else {
      // Any network state other than "wifi", including no network, takes the mobile interval.
      ConfigInfo.Config config = PushRepository.getInstance().getConfig();
      if (config == null || config.mobileUploadInterval <= 0) {
        uploadInternal = PushRepository.getInstance().getSpValue("app_m_upload_interval", -1);
        if (uploadInternal <= 0) {
          return 240 * 60L * 1000L;
        }
      } else {
        uploadInternal = config.mobileUploadInterval;
      }
    }
    return uploadInternal * 1000;
  }

  public static int getConfigVersion() {
    ConfigInfo.Config config = PushRepository.getInstance().getConfig();
    if (config != null && config.version > 0) {
      return config.version;
    }
    return 0;
  }

  /**
   * Uses the same fallback chain as the upload interval, with a default of 2 hours (7,200,000 ms).
   */
  public static long getAlarmCheckIntervalMillis() {
    int alarmCheckInterval;
    ConfigInfo.Config config = PushRepository.getInstance().getConfig();
    if (config == null || config.alarmCheckInterval <= 0) {
      alarmCheckInterval = PushRepository.getInstance().getSpValue("app_check_interval", -1);
      if (alarmCheckInterval <= 0) {
        return 120 * 60 * 1000L;
      }
    } else {
      alarmCheckInterval = config.alarmCheckInterval;
    }
    return alarmCheckInterval * 1000;
  }

  public static long getRetryIntervalMillis() {
    ConfigInfo.Config config = PushRepository.getInstance().getConfig();

    // A missing or non-positive retry interval gives 20 seconds.
    return (config == null || config.retryInterval <= 0) ? 20 * 1000L : config.retryInterval * 1000;
  }

  public static long getSelfDestroyingIntervalMillis() {
    // The stored value defaults to 86400 seconds, which is one day.
    return PushRepository.getInstance().getSpValue("push_self_destroying_interval", 86400) * 1000;
  }

  public static boolean isSelfDestroyingEnabled() {
    // Only a stored value of exactly 2 enables it; the default of 1, and any other value, leave it
    // off.
    return 2 == PushRepository.getInstance().getSpValue("push_self_destroying", 1);
  }

}
