/*
 * Stamps each article passing through an RxJava map step with the current wall-clock time and
 * switches articles of type 21 to show style 501, returning the same article object.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.ListArticle;

import io.reactivex.functions.Function;

final class ArticleTimestamper implements Function {
    static final Function timestamper = new ArticleTimestamper();

    private ArticleTimestamper() {
    }

    @Override
    public final Object apply(Object obj) {
        ListArticle headline = (ListArticle) obj;
        headline.updateTime = System.currentTimeMillis();
        if (headline.getType() == 21) {
            headline.showStyle = 501;
        }
        return headline;
    }
}
