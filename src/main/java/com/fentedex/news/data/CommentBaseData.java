package com.fentedex.news.data;

/**
 * A row of a comment list.
 */
public abstract class CommentBaseData extends BaseData {
}
