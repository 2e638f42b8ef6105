/*
 * RxJava filter step for the headline stream. It keeps articles of type -9 or 20 unconditionally
 * and drops any other article whose title or id is null or empty, since TextUtils.isEmpty treats
 * null as empty.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.data.ListArticle;

import io.reactivex.functions.Predicate;

final class ArticleValidityFilter implements Predicate {
    static final Predicate filter = new ArticleValidityFilter();

    private ArticleValidityFilter() {
    }

    @Override
    public final boolean test(Object obj) {
        ListArticle article = (ListArticle) obj;
        if (article.getType() == -9) {
            return true;
        }
        if (article.getType() == 20) {
            return true;
        }
        if (TextUtils.isEmpty(article.title) || TextUtils.isEmpty(article.id)) {
            return false;
        }
        return true;
    }
}
