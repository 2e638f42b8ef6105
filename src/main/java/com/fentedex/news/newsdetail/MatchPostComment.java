/*
 * Comment data for a match post that reports view type 4 and holds expansion and loading flags,
 * the post and base comment ids, and its pending request.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.MatchPostInfoResponse;

import retrofit2.Call;

public final class MatchPostComment extends CommentBaseData
{

    public String baseCommentId;
    public boolean expanded;
    public boolean loading;
    public String postId;
    public Call<MatchPostInfoResponse> request;

    public final int getType()
    {
        return 4;
    }

}
