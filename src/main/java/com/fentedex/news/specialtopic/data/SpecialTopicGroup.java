package com.fentedex.news.specialtopic.data;

import com.fentedex.news.data.ListArticle;

import java.util.List;

/**
 * One subtitle group of a special coverage: its name, its first articles and whether more can be
 * paged in through the sub-list.
 */
public class SpecialTopicGroup {
    public String subtitleId;
    public String subtitleName;
    /**
     * When true, a ReadMoreData row can follow the group's first articles.
     */
    public boolean hasMore;
    public List<ListArticle> articles;
}
