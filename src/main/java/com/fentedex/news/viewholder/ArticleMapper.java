/*
 * Copies id and engagement fields onto a ListArticle from its nested payload and returns the same
 * instance, so it can run as an RxJava mapping step through apply. Type -9 takes only the id, from
 * the football match. Type 6000 takes publisher, id, topic id, share, comment and like fields from
 * the vote payload. Any other type passes through unchanged.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.VoteData;

import io.reactivex.functions.Function;

/**
 * Fills an article's top-level fields from its match or vote payload.
 */
public final class ArticleMapper implements Function<ListArticle, ListArticle> {

    /**
     * Mutates the argument in place and returns it. A NullPointerException from a missing payload
     * is swallowed, so the article is still returned with whatever fields were set before the
     * throw.
     */
    public static ListArticle normalizeArticle(ListArticle article) {
        switch (article.getType()) {
            case -9:
                try {
                    article.id = article.footballMatch.getMatchId();
                } catch (NullPointerException ignored) {
                }
                break;
            case 6000:
                try {
                    // If voteVO is null, the first getter call throws before any field is
                    // assigned, and every field keeps its earlier value.
                    VoteData data = article.voteVO;
                    article.publisher = data.getPublisher();
                    article.id = data.getId();
                    article.topicId = data.getTopicId();
                    article.shareNum = data.getShareNum();
                    article.commentNum = data.getCommentNum();
                    article.like = data.getLike();
                    article.likeNum = data.getLikeNum();
                } catch (NullPointerException ignored) {
                }
                break;
            default:
                break;
        }
        return article;
    }

    @Override
    public final ListArticle apply(ListArticle article) throws Exception {
        return normalizeArticle(article);
    }
}
