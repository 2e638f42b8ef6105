/*
 * Keeps the video channel list for the current language in three places: a static in-memory list,
 * a JSON string in the main shared preferences under "video_channel", and a built-in default list
 * for each language. getChannels returns the in-memory list when it holds anything. Otherwise it
 * reads the stored string, falls back to the built-in list for the language, and fills the
 * in-memory list. requestChannels asks a remote common-config service for the language's list and,
 * on a usable reply, flags channels absent from the current list as new, then writes the result to
 * preferences and the in-memory list.
 */
package com.fentedex.news.channel;

import android.text.TextUtils;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.data.VideoChannel;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.IoMainTransformer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelRepository {
    /**
     * Shared by getChannels for parsing and by the request callback for serializing the list it
     * stores.
     */
    static Gson gson = new Gson();
    /**
     * Public mutable cache; getChannels fills it on a cold read and requestChannels replaces its
     * contents after a successful fetch.
     */
    public static List<ChannelData> channels = new ArrayList<>();

    /**
     * Returns the cached list itself rather than a copy when it is non-empty, so callers see later
     * replacements made by requestChannels.
     */
    public static List<ChannelData> getChannels() {
        if (!channels.isEmpty()) {
            return channels;
        }
        String json;
        String languageCode = CountryManager.getLanguageCode();
        // 65535 means "no language matched" and sends the second switch to its default branch.
        char c = 65535;
        // Matches the language code by hash first, and each case then confirms with equals so a
        // colliding code cannot select the wrong list. For example, "fr" hashes to 102*31+114 =
        // 3276, and equals("fr") then sets c to 1.
        switch (languageCode.hashCode()) {
            case 3121:
                if (languageCode.equals("ar")) {
                    c = 0;
                    break;
                }
                break;
            case 3276:
                if (languageCode.equals("fr")) {
                    c = 1;
                    break;
                }
                break;
            case 3684:
                if (languageCode.equals("sw")) {
                    c = 2;
                    break;
                }
                break;
        }
        // Picks the built-in list for Arabic, French or Swahili; any other code, including an
        // empty one, gets the default list.
        switch (c) {
            case 0:
                json = "[{\"channelId\":\"for_you\",\"channelName\":\"اخترنا لك\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"top\",\"channelName\":\"شائعة\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"entertainment\",\"channelName\":\"تسلية\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"football\",\"channelName\":\"كرة القدم\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"funny\",\"channelName\":\"مضحك\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"news\",\"channelName\":\"أخبار\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"lifestyle\",\"channelName\":\"لايف ستايل\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"film_tv\",\"channelName\":\"فيلم وتلفزيون\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"music_dance\",\"channelName\":\"موسيقى ورقص\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"food_drink\",\"channelName\":\"طعام و شراب\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"sports\",\"channelName\":\"رياضة\",\"lock\":false,\"resId\":0,\"show\":true}]";
                break;
            case 1:
                json = "[{\"channelId\":\"for_you\",\"channelName\":\"FOR YOU\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"top\",\"channelName\":\"TENDANCE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"funny\",\"channelName\":\"DRÔLE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"football\",\"channelName\":\"FOOTBALL\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"film_tv\",\"channelName\":\"FILM\\u0026FEUILLETON\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"entertainment\",\"channelName\":\"DIVERTISSEMENT\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"sports\",\"channelName\":\"SPORTS\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"music_dance\",\"channelName\":\"MUSIQUE\\u0026DANSE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"odd world\",\"channelName\":\"ETRANGE MONDE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"fashion_beauty\",\"channelName\":\"MODE\\u0026BEAUTE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"food_drink\",\"channelName\":\"GASTRONOMIE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"relationship\",\"channelName\":\"RELATION\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"lifestyle\",\"channelName\":\"LIFESTYLE\",\"lock\":false,\"resId\":0,\"show\":true}]";
                break;
            case 2:
                json = "[{\"channelId\":\"for_you\",\"channelName\":\"Kwa Ajili Yako\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"top\",\"channelName\":\"Zinazovuma\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"funny\",\"channelName\":\"Kuchekesha\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"entertainment\",\"channelName\":\"Burudani\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"football\",\"channelName\":\"Kandanda\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"music_dance\",\"channelName\":\"Muziki na Densi\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"fashion_beauty\",\"channelName\":\"Mtindo na Uzuri\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"food_drink\",\"channelName\":\"Chakula na Vinywaji\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"relationship\",\"channelName\":\"Mahusiano\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"lifestyle\",\"channelName\":\"Mtindo wa maisha\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"film_tv\",\"channelName\":\"Filamu na TV\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"sports\",\"channelName\":\"Michezo\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"odd world\",\"channelName\":\"Dunia Isiyo ya Kawaida\",\"lock\":false,\"resId\":0,\"show\":true}]";
                break;
            default:
                json = "[{\"channelId\":\"for_you\",\"channelName\":\"FOR YOU\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"top\",\"channelName\":\"TRENDING\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"funny\",\"channelName\":\"FUNNY\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"entertainment\",\"channelName\":\"ENTERTAINMENT\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"football\",\"channelName\":\"FOOTBALL\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"music_dance\",\"channelName\":\"MUSIC\\u0026DANCE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"fashion_beauty\",\"channelName\":\"FASHION\\u0026BEAUTY\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"food_drink\",\"channelName\":\"FOOD\\u0026DRINK\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"relationship\",\"channelName\":\"RELATIONSHIP\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"lifestyle\",\"channelName\":\"LIFESTYLE\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"film_tv\",\"channelName\":\"FILM\\u0026TV\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"sports\",\"channelName\":\"SPORTS\",\"lock\":false,\"resId\":0,\"show\":true},{\"channelId\":\"odd world\",\"channelName\":\"ODD WORLD\",\"lock\":false,\"resId\":0,\"show\":true}]";
                break;
        }
        // The built-in JSON is only the fallback, so a list stored by requestChannels always wins
        // over the language defaults.
        List<ChannelData> channelList = gson.fromJson(SharedPrefsProvider.getMainPrefs().getString("video_channel", json), new TypeToken<List<ChannelData>>() {
        }.getType());
        // Gson can yield null, for instance for an empty stored string. In that case an empty
        // immutable list is returned and the cache stays empty, so the next call reads preferences
        // again.
        if (channelList == null) {
            return Collections.emptyList();
        }
        // On this path the caller receives channelList, a separate list holding the same
        // ChannelData objects as the cache.
        channels.clear();
        channels.addAll(channelList);
        return channelList;
    }

    /**
     * Only the stored copy is removed; the in-memory list is left as is, so getChannels keeps
     * returning it while it is non-empty.
     */
    public static void clearChannels() {
        SharedPrefsProvider.getMainPrefs().edit().remove("video_channel").apply();
    }

    /**
     * Sends one config query for the current language and operator; the work happens in the
     * observer's onNext, and nothing is returned to the caller.
     */
    public static void requestChannels() {
        JSONArray config = new JSONArray();
        JSONObject param = new JSONObject();
        // The key embeds the language, for example "video_channels_sw"; onNext compares response
        // keys against this exact string.
        final String configKey = "video_channels_" + CountryManager.getLanguageCode();
        try {
            param.put("appId", "common");
            param.put("namespace", "application");
            param.put("operId", CountryManager.getOperatorId());
            param.put("configKey", configKey);
            config.put(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ApiService) ApiFactory.createService(ApiService.class)).getCommonConfigObsevable(config.toString()).compose(IoMainTransformer.INSTANCE).subscribe(new Observer<BaseResponse<List<CommonConfigResponse>>>() {
            public void onSubscribe(Disposable d) {
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }

            public void onNext(BaseResponse<List<CommonConfigResponse>> res) {
                List<CommonConfigResponse> configRes = res.data;
                // Business code 10000 with non-null data is the only reply that gets processed;
                // anything else leaves the stored and cached lists unchanged.
                if (res.bizCode == 10000 && configRes != null) {
                    int i;
                    for (int i2 = 0; i2 < configRes.size(); i2++) {
                        CommonConfigResponse response = configRes.get(i2);
                        // Only the first response whose key equals configKey is used.
                        if (configKey.equals(response.getConfigKey())) {
                            String configValue = response.getConfigValue();
                            if (!TextUtils.isEmpty(configValue)) {
                                // The config value is itself a JSON array of VideoChannel entries,
                                // parsed with a fresh Gson instance.
                                List<VideoChannel> videoChannels = (List) new Gson().fromJson(configValue, new TypeToken<List<VideoChannel>>() {
                                }.getType());
                                // This local list shadows the static field, which is why the field
                                // is named through ChannelRepository below.
                                List<ChannelData> channels = new ArrayList();
                                for (i = 0; i < videoChannels.size(); i++) {
                                    VideoChannel videoChannel = (VideoChannel) videoChannels.get(i);
                                    ChannelData channelData = new ChannelData();
                                    channelData.channelName = videoChannel.getDisplayName();
                                    channelData.channelId = videoChannel.getChannel();
                                    // Every fetched channel is marked visible; display name and
                                    // channel id are the only other fields copied.
                                    channelData.show = true;
                                    channels.add(channelData);
                                }
                                // An empty fetched list does not overwrite the stored or cached
                                // list.
                                if (!channels.isEmpty()) {
                                    boolean exist;
                                    // Reads the current list before the cache is cleared below.
                                    // The result may be the static list itself, and clearing it
                                    // first would leave nothing to compare against, flagging every
                                    // channel as new.
                                    List<ChannelData> oldChannels = ChannelRepository.getChannels();
                                    List<ChannelData> list = new ArrayList();
                                    // list holds the same objects as channels, so isNew set in the
                                    // loop below is also serialized into the stored JSON.
                                    list.addAll(channels);
                                    // Channels missing from the cached list are flagged as new
                                    for (i = 0; i < channels.size(); i++) {
                                        ChannelData cData = (ChannelData) channels.get(i);
                                        exist = false;
                                        for (ChannelData c : oldChannels) {
                                            if (TextUtils.equals(c.channelId, cData.channelId)) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        // For example, with cached ids [for_you, top] and fetched
                                        // ids [for_you, top, sports], only sports gets isNew =
                                        // true.
                                        if (!exist) {
                                            cData.isNew = true;
                                        }
                                    }
                                    // Stored before the cache is refreshed; getChannels reads this
                                    // string on its next cold read.
                                    SharedPrefsProvider.getMainPrefs().edit().putString("video_channel", ChannelRepository.gson.toJson(list)).apply();
                                    ChannelRepository.channels.clear();
                                    ChannelRepository.channels.addAll(list);
                                }
                            }
                            // Stops after the first matching key, even when its value was empty
                            // and nothing was saved.
                            return;
                        }
                    }
                }
            }
        });
    }
}
