/*
 * Holds app-wide configuration in static fields and in the main shared preferences, and fills it
 * from three sources. fetchCommonConfig first restores the saved sensitive-publisher list, then
 * requests five keys from the common-config API. It parses each reply into the static maps and
 * lists, or into InterestPrefs on the main thread. fetchIpCountry reads a country code from a
 * response header on a new thread, and fetchRemoteConfig hands a Firebase fetch to
 * ThreadUtils.postToDaemon. Preloaded articles come from a bundled JSON asset per operator id and
 * are cached in memory.
 */
package com.fentedex.news.remoteconfig;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CommonConfigRequest;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.InterestEntity;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.VideoSourceApp;
import com.fentedex.news.interest.InterestPrefs;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.HashUtils;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.daemon.sdk.util.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public final class RemoteConfigManager {
    /**
     * Used as a set: every key maps to "1" and only containsKey is read. Keys are added by
     * parseSensitivePublishers and are removed only by clear, when the server sends an empty
     * value.
     */
    static HashMap<String, String> sensitivePublishers = new HashMap<>();
    /**
     * Maps a news id to its title from the latest_news_ids config. It is rebuilt on each non-empty
     * reply and is not persisted, so it stays empty until the first reply after start-up.
     */
    static HashMap<String, String> latestNewsIds = new HashMap<>();
    public static List<FollowLabelData> followLabels = new ArrayList<>();
    /**
     * Rebuilt from the video_download_app config on each non-empty reply, and cleared when the
     * value is empty.
     */
    public static List<VideoSourceApp> videoSourceApps = new ArrayList<>();
    /**
     * Parsed preload articles keyed by operator id; only non-empty lists are ever stored.
     */
    private static Map<String, List<ListArticle>> preLoadNewsCache = new HashMap<>();
    /**
     * Set only by fetchIpCountry, and null until that request succeeds.
     */
    private static String ipCountry;
    /**
     * Written by RemoteConfigFetchTask after each Firebase fetch completes; false until then.
     */
    public static boolean useYoutubePlayer;
    /**
     * True only when the vskit_ab_test value is exactly "1".
     */
    public static boolean vskitAbTestEnabled;
    public static int maxAttempts = 5;
    public static int attemptCount;

    /**
     * Always returns false.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    public static String getIpCountry() {
        return ipCountry;
    }

    /**
     * Each getter and setter below reads or writes one key of the main preferences directly, with
     * no in-memory copy. Setters use apply, so the disk write is asynchronous, but the new value
     * is visible to the next read.
     */
    public static String getLikeTeam() {
        return SharedPrefsProvider.getMainPrefs().getString("like_team", "");
    }

    public static void setLikeTeam(String likeTeam) {
        SharedPrefsProvider.getMainPrefs().edit().putString("like_team", likeTeam).apply();
    }

    public static Boolean getFirstClickFootball() {
        return SharedPrefsProvider.getMainPrefs().getBoolean("firstClickFootball", true);
    }

    public static void setFirstClickFootball(Boolean firstClickFootball) {
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("firstClickFootball", firstClickFootball).apply();
    }

    public static Boolean getShowSelectTeamDialog() {
        return SharedPrefsProvider.getMainPrefs().getBoolean("showSelectTeamDialog", true);
    }

    public static void setShowSelectTeamDialog(Boolean showSelectTeamDialog) {
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("showSelectTeamDialog", showSelectTeamDialog).apply();
    }

    public static void setPreviousVersion(String version) {
        SharedPrefsProvider.getMainPrefs().edit().putString("Previous_version", version).apply();
    }

    /**
     * Returns "0.0.0" when no version has been stored yet.
     */
    public static String getCurrentVersion() {
        return SharedPrefsProvider.getMainPrefs().getString("current_version", "0.0.0");
    }

    public static void setCurrentVersion(String version) {
        SharedPrefsProvider.getMainPrefs().edit().putString("current_version", version).apply();
    }

    public static String getListAdImg() {
        return SharedPrefsProvider.getMainPrefs().getString("list_ad_img", "");
    }

    public static String getListAdLink() {
        return SharedPrefsProvider.getMainPrefs().getString("list_ad_link", "");
    }

    public static void setListAdImg(String imgUrl) {
        SharedPrefsProvider.getMainPrefs().edit().putString("list_ad_img", imgUrl).apply();
    }

    public static void setListAdLink(String linkUrl) {
        SharedPrefsProvider.getMainPrefs().edit().putString("list_ad_link", linkUrl).apply();
    }

    public static void setListAdShow(boolean isShow) {
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("list_ad_show", isShow).apply();
    }

    public static boolean getListAdShow() {
        return SharedPrefsProvider.getMainPrefs().getBoolean("list_ad_show", false);
    }

    /**
     * Splits on "|" and adds each non-empty piece as a key. For example, "A|B||C" splits into A,
     * B, an empty string and C, and only A, B and C are added. Null or empty input adds nothing,
     * and existing keys are never removed here.
     */
    static void parseSensitivePublishers(String publishers) {
        if (!TextUtils.isEmpty(publishers)) {
            String[] publisherArray = publishers.split("\\|");
            for (int i = 0; i < publisherArray.length; i++) {
                if (!TextUtils.isEmpty(publisherArray[i])) {
                    sensitivePublishers.put(publisherArray[i], "1");
                }
            }
        }
    }

    /**
     * Fires the request and returns at once; results are applied as the reply arrives.
     */
    public static void fetchCommonConfig() {
        // Restores the last saved list first, so isSensitivePublisher already answers before, or
        // without, a network reply.
        if (App.preferenceStore != null) {
            String savedSensitivePublishers = App.preferenceStore.getString("sensitive_publisher", null);
            if (savedSensitivePublishers != null) {
                parseSensitivePublishers(savedSensitivePublishers);
            }
        }

        // All five requests carry the operator id current at call time, so the reply is for that
        // operator.
        List<CommonConfigRequest> configKeyRequests = new ArrayList<>();
        configKeyRequests.add(new CommonConfigRequest("sensitivePublisher", "common", "application", CountryManager.getOperatorId()));
        configKeyRequests.add(new CommonConfigRequest("latest_news_ids", "common", "application", CountryManager.getOperatorId()));
        configKeyRequests.add(new CommonConfigRequest("vskit_ab_test", "common", "application", CountryManager.getOperatorId()));
        configKeyRequests.add(new CommonConfigRequest("video_download_app", "common", "application", CountryManager.getOperatorId()));
        configKeyRequests.add(new CommonConfigRequest("user_hobby_config", "common", "application", CountryManager.getOperatorId()));

        Gson gson = new Gson();
        // The whole request list is sent as a single JSON string.
        String json = gson.toJson(configKeyRequests);
        Observable<BaseResponse<List<CommonConfigResponse>>> observable = ApiFactory.createService(ApiService.class).getCommonConfigObsevable(json);
        observable.compose(IoIoTransformer.INSTANCE).subscribe(new io.reactivex.Observer<BaseResponse<List<CommonConfigResponse>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<List<CommonConfigResponse>> baseResponse) {

                List<CommonConfigResponse> configResponses = baseResponse.data;
                // Only bizCode 10000 with a data list counts as success. Any other reply leaves
                // every current value as it was.
                if (baseResponse.bizCode != 10000 || configResponses == null) {
                    return;
                }

                // Each key is handled in its own try block, so a bad value for one key does not
                // stop the others. A failure is reported as an analytics event whose action is the
                // key name and whose referrer is commonconfig_err.
                for (int i = 0; i < configResponses.size(); i++) {
                    CommonConfigResponse configResponse = configResponses.get(i);
                    // 敏感度配置
                    if ("sensitivePublisher".equals(configResponse.getConfigKey())) {
                        try {
                            String publishers = configResponse.getConfigValue();
                            if (TextUtils.isEmpty(publishers)) {
                                // An empty value clears the map and saves an empty string, so the
                                // restore at the top of this method adds nothing on the next call.
                                sensitivePublishers.clear();
                                if (App.preferenceStore != null) {
                                    App.preferenceStore.putString("sensitive_publisher", "");
                                }
                            } else {
                                // A non-empty value is added on top of the existing entries,
                                // including those restored at the start, without clearing first.
                                parseSensitivePublishers(publishers);
                                if (App.preferenceStore != null) {
                                    App.preferenceStore.putString("sensitive_publisher", publishers);
                                }
                            }
                        } catch (Exception e) {
                            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                            builder.action = "sensitivePublisher";
                            builder.referrer = "commonconfig_err";
                            AnalyticsReporter.reportEvent(builder.build());
                        }
                    }
                    // 最新新闻ID配置
                    if ("latest_news_ids".equals(configResponse.getConfigKey())) {
                        try {
                            String latestNewsIdJson = configResponse.getConfigValue();
                            if (TextUtils.isEmpty(latestNewsIdJson)) {
                                latestNewsIds.clear();
                            } else {
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(latestNewsIdJson);
                                // getAsJsonArray throws if the value is not a JSON array; the
                                // catch below reports that.
                                JsonArray zipArray = element.getAsJsonArray();
                                if (zipArray != null) {
                                    // Cleared only once the value has parsed as an array. If an
                                    // element lacks id or title, the exception ends the loop and
                                    // the entries added before it remain.
                                    latestNewsIds.clear();
                                    for (int j = 0; j < zipArray.size(); j++) {
                                        JsonObject jsonObject = zipArray.get(j).getAsJsonObject();
                                        String id = jsonObject.get("id").getAsString();
                                        String title = jsonObject.get("title").getAsString();
                                        // A duplicate id keeps the title from its last occurrence.
                                        latestNewsIds.put(id, title);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                            builder.action = "latest_news_ids";
                            builder.referrer = "commonconfig_err";
                            AnalyticsReporter.reportEvent(builder.build());
                        }
                    }
                    // vskit AB测试
                    if ("vskit_ab_test".equals(configResponse.getConfigKey())) {
                        try {
                            // Any other value, including null, gives false.
                            vskitAbTestEnabled = (("1".equals(configResponse.getConfigValue())) ? true : false);
                        } catch (Exception e) {
                            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                            builder.action = "vskit_ab_test";
                            builder.referrer = "commonconfig_err";
                            AnalyticsReporter.reportEvent(builder.build());
                        }
                    }
                    // 视频下载应用配置
                    if ("video_download_app".equals(configResponse.getConfigKey())) {
                        try {
                            String videoDownloadAppsJson = configResponse.getConfigValue();
                            if (TextUtils.isEmpty(videoDownloadAppsJson)) {
                                videoSourceApps.clear();
                            } else {
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(videoDownloadAppsJson);
                                JsonArray jsonArray = element.getAsJsonArray();
                                if (jsonArray != null) {
                                    videoSourceApps.clear();
                                    for (int j = 0; j < jsonArray.size(); j++) {
                                        // Missing fields are left unset and the entry is still
                                        // added, so an element {} yields a VideoSourceApp with no
                                        // values.
                                        VideoSourceApp videoSourceApp = new VideoSourceApp();
                                        JsonObject jsonObject = jsonArray.get(j).getAsJsonObject();
                                        JsonElement idElement = jsonObject.get("id");
                                        if (null != idElement) {
                                            videoSourceApp.setId(idElement.getAsString());
                                        }
                                        JsonElement downloadUrlElement = jsonObject.get("downloadUrl");
                                        if (null != downloadUrlElement) {
                                            videoSourceApp.setDownloadUrl(downloadUrlElement.getAsString());
                                        }
                                        JsonElement logoUrlElement = jsonObject.get("logoUrl");
                                        if (null != logoUrlElement) {
                                            videoSourceApp.setLogoUrl(logoUrlElement.getAsString());
                                        }
                                        JsonElement appNameElement = jsonObject.get("appName");
                                        if (null != appNameElement) {
                                            videoSourceApp.setAppName(appNameElement.getAsString());
                                        }
                                        videoSourceApps.add(videoSourceApp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                            builder.action = "video_download_app";
                            builder.referrer = "commonconfig_err";
                            AnalyticsReporter.reportEvent(builder.build());
                        }
                    }
                    // 兴趣标签配置
                    if ("user_hobby_config".equals(configResponse.getConfigKey())) {
                        // Parsing and storing run in a runnable posted to the main thread, which
                        // captures this loop iteration's configResponse.
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!TextUtils.isEmpty(configResponse.getConfigValue())) {
                                        JsonParser parser = new JsonParser();
                                        JsonElement element = parser.parse(configResponse.getConfigValue());
                                        JsonArray jsonArray = element.getAsJsonArray();
                                        if (jsonArray != null) {
                                            List<InterestEntity> interestEntities = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.size(); j++) {
                                                JsonObject jsonObject = jsonArray.get(j).getAsJsonObject();
                                                InterestEntity interestEntity = new InterestEntity();
                                                interestEntity.id = jsonObject.get("id").getAsString();
                                                interestEntity.name = jsonObject.get("name").getAsString();
                                                interestEntities.add(interestEntity);
                                            }
                                            // An empty array leaves the stored interests
                                            // unchanged.
                                            if (interestEntities.size() > 0) {
                                                InterestPrefs.setInterests(interestEntities);
                                            }
                                        }
                                        // Reached only for a non-empty value that parsed without
                                        // an exception.
                                        ThreadUtils.removeFromMain(this);
                                    }
                                } catch (Exception e) {
                                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                                    builder.action = "user_hobby_config";
                                    builder.referrer = "commonconfig_err";
                                    AnalyticsReporter.reportEvent(builder.build());
                                }
                            }
                        });
                    }

                }
            }

            // Network and stream errors are ignored, so the values from earlier replies or from
            // the restore above remain in place.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Null or empty names are never sensitive; any other name needs an exact, case-sensitive key
     * match.
     */
    public static boolean isSensitivePublisher(String publisherName) {
        if (TextUtils.isEmpty(publisherName)) {
            return false;
        }
        return sensitivePublishers.containsKey(publisherName);
    }

    /**
     * Null or empty ids return false; any other id must be an exact key.
     */
    public static boolean isLatestNewsId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return latestNewsIds.containsKey(id);
    }

    /**
     * Returns null for an id that is not in the map.
     */
    public static String getLatestNewsTitle(String id) {
        return latestNewsIds.get(id);
    }

    /**
     * Runs one GET on a new thread, with 10-second connect and read timeouts. On HTTP 200 with a
     * non-empty current-country header, the part before the first hyphen becomes ipCountry; for a
     * header "NG-abc" the result is "NG". The observer is then notified on that background thread
     * with a null Observable argument, and a get_ip_country event is sent. Any other status, or an
     * I/O error, leaves ipCountry unchanged and does not call the observer.
     */
    public static void fetchIpCountry(final Observer observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The URL comes from the newsapp.url system property, with a built-in default.
                    URL url = new URL(System.getProperty("newsapp.url", "https://www.newsapp.example"));
                    connection = (HttpURLConnection) HttpInstrumentation.openConnection(url);
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String currentCountry = connection.getHeaderField("current-country");
                        if (!TextUtils.isEmpty(currentCountry)) {
                            String[] operators = currentCountry.split("-");
                            // The length check matters: a header made only of hyphens, such as
                            // "-", splits into an empty array.
                            if (operators != null && operators.length > 0) {
                                ipCountry = operators[0];
                                if (observer != null) {
                                    observer.update(null, ipCountry);
                                }
                                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                                builder.action = "get_ip_country";
                                builder.actionParam = ipCountry;
                                AnalyticsReporter.reportEvent(builder.build());
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including after an exception, whenever a connection was
                    // opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns at once; the fetch and the later update of useYoutubePlayer happen asynchronously.
     */
    public static void fetchRemoteConfig() {
        ThreadUtils.postToDaemon(new RemoteConfigFetchTask());
    }

    /**
     * Returns the cached list for the current operator id, or else reads
     * assets/pre_load_news_<operatorId>.json and parses it as a list of ListArticle. Returns null
     * when the asset is missing, unreadable or parses to null. An empty or null result is not
     * cached, so the asset is read again on the next call.
     */
    public static List<ListArticle> loadPreLoadNews() {
        String operatorId = CountryManager.getOperatorId();
        if (preLoadNewsCache.get(operatorId) != null) {
            return preLoadNewsCache.get(operatorId);
        }
        InputStream inputStream = null;
        String jsonString = null;
        try {
            inputStream = App.instance.getResources().getAssets().open("pre_load_news_" + operatorId + ".json");
            byte[] byteResult = HashUtils.readAllBytes(inputStream);
            if (byteResult != null) {
                // The bytes are decoded with the platform default charset.
                jsonString = new String(byteResult);
            }
        } catch (Exception e) {
            // missing or unreadable asset: no preloaded news
            jsonString = null;
        } finally {
            SystemUtils.closeQuietly(inputStream);
        }

        List<ListArticle> articleList = null;
        if (jsonString != null) {
            Gson gson = new Gson();
            // Only the asset read above sits inside the try, so malformed JSON makes fromJson
            // throw to the caller.
            articleList = gson.fromJson(jsonString, new TypeToken<List<ListArticle>>() {
            }.getType());
            if (articleList != null && articleList.size() > 0) {
                for (ListArticle listArticle : articleList) {
                    // Every article is marked as preloaded and stamped with the load time. Because
                    // the list is then cached, later calls return the same objects, still carrying
                    // the first load's timestamp.
                    listArticle.isPreLoad = true;
                    listArticle.updateTime = System.currentTimeMillis();
                }
            }
        }
        if (articleList != null && articleList.size() > 0) {
            preLoadNewsCache.put(operatorId, articleList);
        }
        return articleList;
    }

    /**
     * Searches the current operator's preload list, loading it if needed, and returns the first
     * article whose id equals articleId. TextUtils.equals treats two nulls as equal, so a null
     * articleId matches an article with a null id. Returns null when nothing matches or no list
     * exists.
     */
    public static ListArticle findPreLoadArticle(String articleId) {
        List<ListArticle> listArticleList = loadPreLoadNews();
        if (listArticleList != null) {
            for (ListArticle article : listArticleList) {
                if (TextUtils.equals(article.id, articleId)) {
                    return article;
                }
            }
        }
        return null;
    }

}
