/*
 * Gson type token for parsing the cached follow-tab JSON into an ArrayList of ChannelData.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.ChannelData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class ChannelListTypeToken extends TypeToken<ArrayList<ChannelData>> {
    ChannelListTypeToken() {
    }
}
