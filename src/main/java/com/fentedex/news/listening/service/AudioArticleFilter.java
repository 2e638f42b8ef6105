/*
 * Predicate, shared through INSTANCE, that keeps only ListArticle items flagged isAudio whose
 * audioVO exists and has a non-empty audioUrl; other item types fail the cast.
 */
package com.fentedex.news.listening.service;

import android.text.TextUtils;

import com.fentedex.news.data.ListArticle;

final class AudioArticleFilter implements io.reactivex.functions.Predicate {
    static final io.reactivex.functions.Predicate INSTANCE = new AudioArticleFilter();
    @Override
    public final boolean test(Object obj) {
        ListArticle li = (ListArticle) obj;
        return li.isAudio && li.audioVO != null && !TextUtils.isEmpty(li.audioVO.audioUrl);
    }

    private AudioArticleFilter() {
    }
}
