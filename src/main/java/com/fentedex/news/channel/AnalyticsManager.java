/*
 * Keeps the user's ordered channel list, stored as JSON under "user_channel", in step with a
 * bundled per-operator asset list and with the server's channel list. At start-up, initChannels
 * either merges the asset list through refreshChannels after a version bump, or loads the stored
 * list into ChannelItem. fetchChannels gets the server list and only merges it through
 * rebuildChannels when its digest differs from the one saved under "channel_code". Both merges put
 * locked channels first, refresh the names of unlocked channels the user already has, insert
 * unseen channels, decide visibility by position and put a localized "topic" channel at the front.
 */
package com.fentedex.news.channel;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.Version;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util.HashUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.daemon.sdk.util.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticsManager {

    /**
     * Created lazily by getInstance; it is volatile so that the double-checked locking there
     * publishes a fully built instance.
     */
    public static volatile AnalyticsManager instance;
    /**
     * Shared by every method that reads or writes the stored channel JSON.
     */
    private static Gson gson = new Gson();

    /**
     * Runs once, on the first getInstance call, to clean the stored list: entries with id "topic"
     * or "follow" are dropped and the rest are written back synchronously. When parsing yields
     * null, nothing is written.
     */
    private AnalyticsManager() {
        // drop stored "topic" and "follow" channels
        String json = SharedPrefsProvider.getMainPrefs().getString("user_channel", "");
        List<ChannelData> channels = gson.fromJson(json, new TypeToken<List<ChannelData>>() {}.getType());
        if(channels != null) {
            for(Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
                ChannelData channel = (ChannelData) iterator.next();
                if("topic".equals(channel.channelId) || "follow".equals(channel.channelId)) {
                    iterator.remove();
                }
            }
            SharedPrefsProvider.getMainPrefs().edit().putString("user_channel", gson.toJson(channels)).commit();
        }
    }

    public static AnalyticsManager getInstance() {
        // The second null test inside the lock stops two racing threads from each building an
        // instance.
        if(instance == null) {
            synchronized(AnalyticsManager.class) {
                if(instance == null)
                    instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    /**
     * Requests the channel list with argument "5". The stored list is rebuilt only when the
     * response is successful, has bizCode 10000, still holds channels after the first "follow"
     * entry is dropped, and hashes differently from the saved code. Every other outcome ends in
     * the empty onFailure, so nothing changes.
     */
    public final void fetchChannels() {
        ApiService apiService = ApiFactory.create(ApiService.class);
        apiService.getChannels("5").enqueue(new Callback<BaseResponse<List<ChannelData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<ChannelData>>> call, Response<BaseResponse<List<ChannelData>>> response) {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                    List<ChannelData> channels = response.body().data;
                    // remove follow type channel
                    if(channels != null && channels.size() > 0) {
                        int size = channels.size();
                        // Only the first "follow" entry is removed; breaking right after remove
                        // keeps the loop from indexing past the shortened list.
                        for (int i = 0; i < size; i++) {
                            if("follow".equals(channels.get(i).channelId)) {
                                channels.remove(i);
                                break;
                            }
                        }
                    }
                    if(channels != null && channels.size() > 0) {
                        // The digest covers id, lock, name and image URL only, so a change to
                        // another field, such as version, does not trigger a rebuild.
                        String code = computeChannelHash(channels);
                        if (!code.equals(getChannelCode())) {
                            // The new code is saved only after the rebuild returns, so a rebuild
                            // that throws leaves the old code in place.
                            AnalyticsManager.rebuildChannels(channels);
                            saveChannelCode(code);
                            return;
                        }
                    }
                }
                onFailure(call, null);
            }

            @Override
            public void onFailure(Call<BaseResponse<List<ChannelData>>> call, Throwable t) {

            }
        });
    }

    /**
     * When the app's version name compares higher than the version stored in RemoteConfigManager,
     * the stored version moves to the previous slot (only if it is above 0.0.0), the current
     * version is recorded, and refreshChannels merges. Otherwise the stored list is used as it is.
     * Only when that list is empty are the asset channels, all marked shown, used and saved. For
     * ar, fr and en the merged list always holds the topic entry, so that fallback applies only to
     * other languages.
     */
    public static void initChannels() {
        Version currentVersion = new Version(AppConfig.getVersionName(), 0);
        Version storedVersion = new Version(RemoteConfigManager.getCurrentVersion(), 1);
        if (currentVersion.compareTo(storedVersion) > 0) {
            if (new Version(RemoteConfigManager.getCurrentVersion(), 0).compareTo(new Version("0.0.0", 1)) > 0) {
                String storedVerion = RemoteConfigManager.getCurrentVersion();
                RemoteConfigManager.setPreviousVersion(storedVerion);
            }
            RemoteConfigManager.setCurrentVersion(AppConfig.getVersionName());
            refreshChannels();
        } else {
            List<ChannelData> channels = loadChannels(App.instance);
            List<ChannelData> list = mergeUserChannels();
            // Marking every asset channel shown matters only for the empty-list branch below.
            for (ChannelData channel : channels) {
                channel.show = true;
            }
            if (list.size() == 0) {
                ChannelItem.setChannelItems(channels);
                saveUserChannels(channels);
            } else {
                ChannelItem.setChannelItems(list);
            }
        }
    }

    /**
     * Merges the bundled asset list into the stored user list, then publishes and saves the
     * result. Example without a topic: asset [A locked, B, C] and stored [A shown, B shown]. A
     * goes first, the stored B takes the asset's name, is unlocked and appended, and the unseen C
     * gets isNew and is appended at index 2, giving [A, B, C]. Two channels were shown before, so
     * C ends up hidden.
     */
    public static void refreshChannels() {
        // channel defaults
        List<ChannelData> channels = loadChannels(App.instance);
        List<ChannelData> userChannels = mergeUserChannels();
        int length = channels.size();
        // With nothing stored, no channel is flagged new on this first merge.
        boolean isFirstLaunch = userChannels.size() == 0;
        List<ChannelData> modifiedList = new ArrayList<>();
        for (ChannelData channel : channels) {
            // Locked asset channels always lead the list in asset order, whether or not the user
            // already had them.
            if (channel.lock) {
                if (!AnalyticsManager.containsChannel(channel, userChannels) && !isFirstLaunch) {
                    channel.isNew = true;
                }
                modifiedList.add(channel);
            }
        }
        int show = 0;
        // show counts how many stored channels were visible; that count later sets how many
        // leading entries stay visible.
        for (ChannelData channel : userChannels) {
            if (channel.show) {
                show++;
            }
            // Only stored channels that still exist unlocked in the asset are kept. The stored
            // object itself is reused, so stored order carries over while the name is refreshed.
            if (updateChannelName(channel, channels)) {
                channel.lock = false;
                modifiedList.add(channel);
            }
        }
        for (int i = 0; i < length; i++) {
            if (!channels.get(i).lock && !containsChannel(channels.get(i), userChannels)) {
                if (!isFirstLaunch) {
                    channels.get(i).isNew = true;
                }
                // An unseen channel goes back at its asset index when the list is long enough,
                // otherwise at the end.
                if(i >= modifiedList.size()) {
                    modifiedList.add(channels.get(i));
                }
                else {
                    modifiedList.add(i, channels.get(i));
                }
            }
        }
        // If the user had nothing visible, the first length entries (the asset list's size) are
        // shown.
        int top;
        if (show != 0) {
            top = show;
        } else {
            top = length;
        }
        // Visibility depends only on position: the first top entries are shown and the rest
        // hidden, overwriting any earlier flags.
        for(int i = 0; i < modifiedList.size(); i++) {
            if(i < top) {
                modifiedList.get(i).show = true;
            } else {
                modifiedList.get(i).show = false;
            }
        }
        ChannelItem.setChannelItems(modifiedList);
        saveUserChannels((modifiedList));
    }

    /**
     * Matches by channelId only; list entries with an empty or null id never match.
     */
    private static boolean containsChannel(final ChannelData channel, final List<ChannelData> channels) {
        for (ChannelData data : channels) {
            if (!TextUtils.isEmpty(data.channelId) && data.channelId.equals(channel.channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for an unlocked entry with the same id, copies its name onto channel and returns true.
     * Locked matches are ignored and leave channel unchanged.
     */
    private static boolean updateChannelName(final ChannelData channel, final List<ChannelData> channels) {
        for (ChannelData data : channels) {
            if (!TextUtils.isEmpty(data.channelId) && data.channelId.equals(channel.channelId) && !data.lock) {
                channel.channelName = data.channelName;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads assets/stored_channels_<operator id>.json, whose "data" array holds channelId,
     * channelName, lock, imgUrl and an optional version that defaults to 0. A read error leaves
     * json null and yields no asset channels. A parse error stops at the failing entry but keeps
     * the entries parsed so far. Any "topic" entry in the asset is skipped. A fixed, shown topic
     * channel is put first for ar, fr and en; none is added for sw or any other language.
     */
    public static List<ChannelData> loadChannels(Context context) {
        InputStream is = null;
        String json = null;
        List<ChannelData> channels = new ArrayList<>();
        try {
            is = context.getResources().getAssets()
                    .open("stored_channels_" + CountryManager.getOperatorId() + ".json");
            byte[] buffer = HashUtils.readAllBytes(is);
            // Decoded with the platform's default charset.
            json = new String(buffer);
        } catch (Exception e) {
        } finally {
            SystemUtils.closeQuietly(is);
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject channelObject = jsonArray.getJSONObject(i);
                    String channelId = channelObject.getString("channelId");
                    if (!"topic".equals(channelId)) {
                        // getString and getBoolean throw when a key is missing, which ends the
                        // loop through the catch below.
                        channels.add(new ChannelData(channelId, channelObject.getString("channelName"),channelObject.getBoolean("lock"), channelObject.getString("imgUrl"), channelObject.optInt("version", 0)));
                    }
                }
            } catch (Exception e) {
            }
        }

        ChannelData topic = null;
        switch (CountryManager.getLanguageCode()) {
            case "ar":
                topic = new ChannelData("topic", "المواضيع", true, "", 4);
                break;
            case "fr":
                topic = new ChannelData("topic", "Sujets", true, "", 4);
                break;
            case "en":
                topic = new ChannelData("topic", "Topics", true, "", 4);
                break;
            case "sw":
                break;
        }
        if (topic != null) {
            topic.show = true;
            channels.add(0, topic);
        }
        return channels;
    }

    /**
     * Appends id, lock, name and image URL for each channel in list order and hex-digests the
     * text, so reordering the channels also changes the code.
     */
    public static String computeChannelHash(List<ChannelData> channels) {
        StringBuilder builder = new StringBuilder();
        for (ChannelData channel : channels) {
            builder.append(channel.channelId);
            builder.append(channel.lock);
            builder.append(channel.channelName);
            builder.append(channel.imgUrl);
        }
        return HashUtils.hexDigest(builder.toString());
    }

    /**
     * Loads the stored user list, drops its first "topic" entry and prepends a freshly localized
     * topic, so a stored topic never keeps an old name or old flags. Returns an empty list when
     * nothing parses.
     */
    private static List<ChannelData> mergeUserChannels() {
        String json = SharedPrefsProvider.getMainPrefs().getString("user_channel", "");
        List<ChannelData> list = gson.fromJson(json, new TypeToken<List<ChannelData>>() {}.getType());
        if(list == null) {
            return new ArrayList<>();
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            ChannelData channel = (ChannelData) iterator.next();
            if("topic".equals(channel.channelId)) {
                iterator.remove();
                break;
            }
        }
        ChannelData topic = null;
        switch (CountryManager.getLanguageCode()) {
            case "ar":
                topic = new ChannelData("topic", "المواضيع", true, "", 4);
                break;
            case "fr":
                topic = new ChannelData("topic", "Sujets", true, "", 4);
                break;
            case "en":
                topic = new ChannelData("topic", "Topics", true, "", 4);
                break;
            case "sw":
                break;
        }
        if (topic != null) {
            topic.show = true;
            list.add(0, topic);
        }
        return list;
    }

    /**
     * Holds the digest saved after the last server rebuild, or an empty string if there has been
     * none.
     */
    public static String getChannelCode() {
        return SharedPrefsProvider.getMainPrefs().getString("channel_code", "");
    }

    /**
     * This write and saveUserChannels both use commit, which blocks until the preferences are
     * written.
     */
    public static void saveChannelCode(String channelCode) {
        SharedPrefsProvider.getMainPrefs().edit().putString("channel_code", channelCode).commit();
    }

    public static void saveUserChannels(List<ChannelData> userChannel) {
        SharedPrefsProvider.getMainPrefs().edit().putString("user_channel", gson.toJson(userChannel)).commit();
    }

    /**
     * Server counterpart of refreshChannels, with these differences. The incoming list loses its
     * first "topic" entry. Every unseen channel is marked new, with no first-launch exception. The
     * stored topic is left out of the visible count. A freshly localized topic is prepended before
     * the result is published and saved. The returned list is the same one handed to ChannelItem.
     */
    static List rebuildChannels(List<ChannelData> channels) {
        for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
            ChannelData channel = (ChannelData) iterator.next();
            if("topic".equals(channel.channelId)) {
                iterator.remove();
                break;
            }
        }
        int length = channels.size();
        List<ChannelData> userChannels = mergeUserChannels();

        final List<ChannelData> modifiedList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (channels.get(i).lock) {
                if (!containsChannel(channels.get(i), userChannels)) {
                    channels.get(i).isNew = true;
                }
                modifiedList.add(channels.get(i));
            }
        }
        int show = 0;
        for (ChannelData channel : userChannels) {
            // Leaving the topic out of the count matches the merged list below, which holds no
            // topic until one is prepended after the visibility pass.
            if (channel.show && !"topic".equals(channel.channelId)) {
                show++;
            }
            if (updateChannelName(channel, channels)) {
                channel.lock = false;
                modifiedList.add(channel);
            }
        }
        for (int i = 0; i < length; i++) {
            if (!channels.get(i).lock && !containsChannel(channels.get(i), userChannels)) {
                channels.get(i).isNew = true;
                if(i >= modifiedList.size()) {
                    modifiedList.add(channels.get(i));
                }
                else {
                    modifiedList.add(i, channels.get(i));
                }
            }
        }
        int top;
        if (show != 0) {
            top = show;
        } else {
            top = length;
        }
        for(int i = 0; i < modifiedList.size(); i++) {
            if(i < top) {
                modifiedList.get(i).show = true;
            } else {
                modifiedList.get(i).show = false;
            }
        }
        Iterator<ChannelData> iterator = modifiedList.iterator();
        while (iterator.hasNext()) {
            ChannelData channel = iterator.next();
            if("topic".equals(channel.channelId)) {
                iterator.remove();
                break;
            }
        }
        ChannelData topic = null;
        switch (CountryManager.getLanguageCode()) {
            case "ar":
                topic = new ChannelData("topic", "المواضيع", true, "", 4);
                break;
            case "fr":
                topic = new ChannelData("topic", "Sujets", true, "", 4);
                break;
            case "en":
                topic = new ChannelData("topic", "Topics", true, "", 4);
                break;
            case "sw":
                break;
        }
        // The prepended topic is always shown and sits outside the positional visibility pass
        // above.
        if (topic != null) {
            topic.show = true;
            modifiedList.add(0, topic);
        }
        ChannelItem.setChannelItems(modifiedList);
        saveUserChannels((modifiedList));
        return modifiedList;
    }

    /**
     * Searches the current ChannelItem list and returns "" when the id is absent. channelId must
     * be non-null, since equals is called on it.
     */
    public static String getChannelName(String channelId) {
        List<ChannelData> channels = ChannelItem.getChannelItems();
        for (ChannelData channel : channels) {
            if (channelId.equals(channel.channelId)) {
                return channel.channelName;
            }
        }
        return "";
    }
}
