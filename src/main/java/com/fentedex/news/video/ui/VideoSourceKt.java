/*
 * Finds the remotely configured video source app whose id equals the given source's authorId. It
 * returns the first match, or null when none matches.
 */
package com.fentedex.news.video.ui;

import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.VideoSourceApp;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VideoSourceKt {
    public static final VideoSourceApp isVideoSource(ArticleSource articleSource) {
        // Throws if the source, the configured list or any entry in it is null.
        Intrinsics.checkParameterIsNotNull(articleSource, "$this$isVideoSource");
        List<VideoSourceApp> list = RemoteConfigManager.videoSourceApps;
        Intrinsics.checkExpressionValueIsNotNull(list, "CommonConfig.videoSourceApps");
        for (VideoSourceApp videoSourceApp : list) {
            String str = articleSource.authorId;
            Intrinsics.checkExpressionValueIsNotNull(videoSourceApp, "it");
            // areEqual is null-safe: a null authorId matches only an entry whose id is also null.
            if (Intrinsics.areEqual((Object) str, (Object) videoSourceApp.getId())) {
                return videoSourceApp;
            }
        }
        return null;
    }
}
