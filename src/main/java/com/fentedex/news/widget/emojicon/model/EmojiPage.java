/*
 * One category's pages, their count, and first adapter position.
 */
package com.fentedex.news.widget.emojicon.model;

import java.util.List;

public final class EmojiPage {
    public int startIndex;
    public int count;
    public int groupIndex;
    public List<EmojiGroup> emojis;
}
