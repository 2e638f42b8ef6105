/*
 * Turns the nested objects and lists of a history row into Gson JSON strings and back, so Room can
 * keep each one in a single text column. Each stored type has a from method that writes JSON and a
 * to method that reads it, and both pass null through unchanged, so an absent value stays an
 * absent column. One shared Gson instance does every conversion.
 */
package com.fentedex.news.data;

import android.arch.persistence.room.TypeConverter;

import com.fentedex.news.football.data.Match;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Stores the nested parts of a history row as JSON text columns.
 */
public final class HistoryConverters {

    /**
     * Gson instances are thread-safe, so a single static copy can serve every converter call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Shared reader for every to method: null text gives null without calling Gson, and malformed
     * JSON makes Gson throw a JsonSyntaxException.
     */
    private static <T> T read(String json, Type type) {
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    @TypeConverter
    public static String fromStrings(List<String> value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static List<String> toStrings(String json) {
        return read(json, new TypeToken<List<String>>() {}.getType());
    }

    @TypeConverter
    public static String fromLabels(List<FollowLabelData> value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static List<FollowLabelData> toLabels(String json) {
        // The anonymous TypeToken subclass keeps the element type that erasure drops; with a raw
        // List type, Gson would fill the list with maps rather than FollowLabelData objects. The
        // other list readers rely on the same mechanism.
        return read(json, new TypeToken<List<FollowLabelData>>() {}.getType());
    }

    @TypeConverter
    public static String fromMicroBlogs(List<MicroBlog> value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static List<MicroBlog> toMicroBlogs(String json) {
        return read(json, new TypeToken<List<MicroBlog>>() {}.getType());
    }

    @TypeConverter
    public static String fromVideos(List<ListVideo> value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static List<ListVideo> toVideos(String json) {
        return read(json, new TypeToken<List<ListVideo>>() {}.getType());
    }

    @TypeConverter
    public static String fromMatch(Match value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static Match toMatch(String json) {
        // Match is not generic, so its Class object is enough for Gson to rebuild it. The same
        // holds for the single-object readers below.
        return read(json, Match.class);
    }

    @TypeConverter
    public static String fromAudio(AudioVO value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static AudioVO toAudio(String json) {
        return read(json, AudioVO.class);
    }

    @TypeConverter
    public static String fromCoverage(SpecialCoverageVOBean value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static SpecialCoverageVOBean toCoverage(String json) {
        return read(json, SpecialCoverageVOBean.class);
    }

    @TypeConverter
    public static String fromTopics(TopicVOBean value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static TopicVOBean toTopics(String json) {
        return read(json, TopicVOBean.class);
    }

    @TypeConverter
    public static String fromVote(VoteData value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static VoteData toVote(String json) {
        return read(json, VoteData.class);
    }

    @TypeConverter
    public static String fromSource(ArticleSource value) {
        return value == null ? null : GSON.toJson(value);
    }

    @TypeConverter
    public static ArticleSource toSource(String json) {
        return read(json, ArticleSource.class);
    }
}
