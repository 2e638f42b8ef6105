/*
 * One share-panel entry: a resolved share activity or null, the shared video or article, and a
 * type that defaults to 0.
 */
package com.fentedex.news.newsdetail.share;

import android.content.pm.ResolveInfo;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;

public final class ShareTarget {

    public ListArticle article;
    public int type = 0;

    public ShareTarget(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public ResolveInfo resolveInfo;

    public ListVideo video;
}
