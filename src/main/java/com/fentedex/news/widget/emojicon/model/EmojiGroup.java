/*
 * Emojis of one pager page, its category and page position.
 */
package com.fentedex.news.widget.emojicon.model;

import java.util.List;

public final class EmojiGroup {
    public int groupIndex;
    public int pageIndex;
    public List<Emoji> emojis;
}
