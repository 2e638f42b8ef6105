/*
 * Carries a list of articles for one row. It has a loaded flag that NewsListHolder sets after the
 * entry animation and an enabled flag that starts as true; getType always returns -6.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;

import java.util.List;

public final class ArticleListData extends BaseData {
    public boolean loaded;

    public boolean enabled = true;

    public List<ListArticle> items;

    @Override
    public final int getType() {
        return -6;
    }
}
