/*
 * Pages through the headline list of one channel, using the id of the last kept item of each page
 * as the cursor for the next page. A refresh always starts from "first". A later page requested
 * before any cursor exists gets an empty list at once, with no request. Each delivered page is
 * also stored through the parent's cacheArticles.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.util2.RxTransformers;

import java.util.ArrayList;
import java.util.List;

public final class HeadlineRepository extends ArticleRepository implements FollowListContract.PopularSource {

    public HeadlineRepository(String channel) {
        super(channel);
    }

    @Override
    public final void getData(boolean refresh, FollowListContract.DataCallback<List<ListArticle>> callback){
        // A non-refresh call with no cursor has nothing to page from, so the callback gets an
        // empty list.
        if (!refresh && TextUtils.isEmpty(nextCursor)) {
            callback.onGetData(new ArrayList<>(0));
            return;
        }

        String next = refresh ? "first" : nextCursor;
        // Requests pages of 20 items.
        api.getHeadlineList(channel, next, 20).compose(RxTransformers.ioToMainTransformer())
                .doOnNext(r -> {
                    if (r.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                }).flatMap(r -> io.reactivex.Observable.fromIterable(((HeadlineBean) r.data).headlines))
                .map(listArticle -> {
                    listArticle.updateTime = System.currentTimeMillis();
                    // Type 21 items are given showStyle 501 before filtering;
                    // HorizontalListAdapter applies the same rule when binding.
                    if(listArticle.getType() == 21) {
                        listArticle.showStyle = 501;
                    }
                    return listArticle;
                }).filter(item -> {
                    int type = item.getType();
                    // Type 20 items are kept even without a title or id; all other types need
                    // both.
                    if(type == 20) {
                        return true;
                    }
                    boolean titleIsEmpty = TextUtils.isEmpty(item.title);
                    boolean idIsEmpty = TextUtils.isEmpty(item.id);
                    return !titleIsEmpty && !idIsEmpty;
                }).toList().subscribe((list, e) -> {
                if (e != null) {
                    callback.onFailure(e);
                } else {
                    int size = list.size();
                    // The cursor moves only on a non-empty page, so an empty page leaves the
                    // previous cursor in place for the next call.
                    if (size > 0) {
                        int lastPosition = size - 1;
                        ListArticle item = (ListArticle) list.get(lastPosition);
                        nextCursor = item.getId();
                    }

                    callback.onGetData(list);
                    cacheArticles(list);
                }
            });

    }
}
