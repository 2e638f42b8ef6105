/*
 * Shows a comment thread as a flat list of rows from a list the caller passes in. Each
 * RecentComment is a comment row, and a MatchPostComment is the paging row. Tapping the paging row
 * while it is loading fetches the next page of replies. The new rows go just before that row, and
 * its cursor and loading flag are updated for the next tap. Each comment row sends a like or
 * unlike request and hands the answer to LikeClickCallback.
 */
package com.fentedex.news.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.data.Comment;
import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.RecentComment;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.MatchPostComment;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The rows of the replies screen: the main comment and its replies (RecentComment), then a
 * MatchPostComment row that pages on from the last reply's id while more may exist.
 */
public final class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MORE = 4;

    final Activity activity;
    public String currentUserId;
    final String postId;
    final String commentId;
    public List<CommentBaseData> items;

    public ReplyAdapter(Activity activity, String currentUserId, String postId, String commentId, List<CommentBaseData> items) {
        this.activity = activity;
        this.currentUserId = currentUserId;
        this.postId = postId;
        this.commentId = commentId;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a MatchPostComment is taken as a comment row and is later cast to
        // RecentComment.
        return items.get(position) instanceof MatchPostComment ? TYPE_MORE : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MORE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_comment_more, parent, false)) {
            };
        }
        return new LikeClickHandler(this, inflater.inflate(R.layout.item_vskit_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentBaseData item = items.get(position);
        // Holders are made by view type, so a LikeClickHandler always sits on a RecentComment
        // item.
        if (holder instanceof LikeClickHandler) {
            ((LikeClickHandler) holder).bind(((RecentComment) item).comments);
            return;
        }
        MatchPostComment more = (MatchPostComment) item;
        ((TextView) holder.itemView).setText(more.loading ? R.string.loading_more_comments : R.string.vskit_no_more_comments);
        // Only a row still marked loading reacts to taps; the null clears a listener left by a
        // recycled row.
        holder.itemView.setOnClickListener(more.loading ? v -> loadMore(more) : null);
    }

    /**
     * Fetches the replies after more.postId and puts them before the "more" row; a short page ends
     * paging.
     */
    void loadMore(MatchPostComment more) {
        // Only one request per paging row runs at a time; taps are ignored until it answers or
        // fails.
        if (more.request != null) {
            return;
        }
        more.request = ApiFactory.createService(ApiService.class).getAllComments(postId, more.baseCommentId, more.postId, "3");
        more.request.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                more.request = null;
                MatchPostInfoResponse body = response.body();
                // Anything but a body with result 100 and a post counts as no page, which ends
                // paging below.
                List<Comment> page = body != null && body.result == 100 && body.post != null ? body.post.comments : null;
                // The row is looked up again because the list may have changed during the request;
                // if it is gone or the screen is closing, the page is dropped.
                int index = items.indexOf(more);
                if (index < 0 || activity.isFinishing()) {
                    return;
                }
                List<CommentBaseData> rows = new ArrayList<>();
                if (page != null) {
                    for (Comment comment : page) {
                        RecentComment row = new RecentComment();
                        row.comments = comment;
                        row.baseCommentId = comment.commentId;
                        rows.add(row);
                    }
                }
                items.addAll(index, rows);
                // A page of 20 or more replies keeps the row loading; fewer, e.g. 7, switch it to
                // the no-more text.
                more.loading = rows.size() >= 20;
                if (!rows.isEmpty()) {
                    // The last reply's id becomes the cursor for the next request.
                    more.postId = page.get(page.size() - 1).commentId;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                // Clearing the request lets a later tap retry; the loading flag stays as it was.
                more.request = null;
            }
        });
    }

    /** A comment or reply row; its like goes through LikeClickCallback. */
    static final class LikeClickHandler extends RecyclerView.ViewHolder {
        final ReplyAdapter adapter;

        LikeClickHandler(ReplyAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        void bind(Comment comment) {
            ImageView avatar = itemView.findViewById(R.id.iv_header);
            ImageLoadUtils.loadImage(avatar.getContext(), comment.replyerAvatarUrl, avatar,
                    R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(comment.replyerNickName);
            ((TextView) itemView.findViewById(R.id.tv_time)).setText(DateUtils.getRelativeTimeSpanString(comment.createTimestamp));
            ((TextView) itemView.findViewById(R.id.tv_comment)).setText(TextUtils.isEmpty(comment.toNickName) ? comment.text
                    : itemView.getContext().getString(R.string.to_nickname_prefix, comment.toNickName) + " " + comment.text);
            // A like value of "1" marks it as liked; a tap sends the opposite value, "0" or "1".
            boolean liked = TextUtils.equals(comment.like, "1");
            TextView likeText = itemView.findViewById(R.id.tv_zan);
            likeText.setText(comment.likeCount);
            likeText.setSelected(liked);
            // The position at bind time goes to the callback along with the comment and its old
            // like state.
            int position = getAdapterPosition();
            likeText.setOnClickListener(v -> ApiFactory.getApiServiceWithNewsUser(ApiService.class)
                    .circleLike(adapter.postId, comment.commentId, liked ? "0" : "1")
                    .enqueue(new LikeClickCallback(this, comment, liked, position)));
            // Rows on this screen hide their reply button.
            itemView.findViewById(R.id.tv_reply).setVisibility(View.GONE);
        }
    }
}
