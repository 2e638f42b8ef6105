/*
 * Reads the comma-separated channel list saved in the main preferences and returns its parts as a
 * fixed-size list, or null when none is saved.
 */
package com.fentedex.news.offline;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

import java.util.Arrays;
import java.util.List;

public final class OfflineChannelSettings {
  public static List<String> getSavedChannels() {
    String list = SharedPrefsProvider.getMainPrefs().getString("settings_channel_list", null);

    if (list != null) {
      String[] items = list.split(",");
      return Arrays.asList(items);
    }

    return null;
  }
}
