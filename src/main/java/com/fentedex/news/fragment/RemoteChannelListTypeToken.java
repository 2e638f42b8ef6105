/*
 * Gson type token used to parse a remote config value into an ArrayList of ChannelData.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.ChannelData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RemoteChannelListTypeToken
  extends TypeToken<ArrayList<ChannelData>> {
  RemoteChannelListTypeToken() {
  }
}
