/*
 * Lists the comments of one post in one of two modes. contentList, when set, wins and holds typed
 * rows: a Comment for type 982 and a MatchPostComment "more" row for 983. Otherwise comments, set
 * through setData, is shown with every row as a comment. The "more" row pages through loadMore,
 * using its postId as the cursor and its request as an in-flight marker, and inserts each page
 * above itself. Comment rows send likes with circleLike and open replies through
 * CommentReplyClickListener.
 */
package com.fentedex.news.vskit.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.data.Comment;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.MatchPostComment;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The comments of one post: either a plain list of comments (setData, comments) or the rows of
 * the comments sheet (contentList), where type 982 is a comment and 983 the "more comments" row
 * that pages on from the last comment's id. A comment row likes through CommentLikeCallback and
 * opens its replies through CommentReplyClickListener.
 */
public final class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types read from each contentList pair's first; any other value falls through to the
     * comment layout.
     */
    static final int TYPE_COMMENT = 982;
    static final int TYPE_MORE = 983;

    final Activity activity;
    final Fragment fragment;
    final String videoId;
    final String fragmentTag;
    /**
     * The position of the commented item in its own list, passed on with like events.
     */
    public int position;
    public List<Comment> comments;
    /**
     * When non-null, it replaces comments for count, types and items; each second must match its
     * type, since onBindViewHolder casts by holder class.
     */
    public List<Pair<Integer, Object>> contentList;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public CommentListAdapter(Context activity, Fragment fragment, String videoId, String fragmentTag) {
        this.activity = (Activity) activity;
        this.fragment = fragment;
        this.videoId = videoId;
        this.fragmentTag = fragmentTag;
    }

    /**
     * Only visible while contentList is null, because getItemCount and getItem check contentList
     * first.
     */
    public void setData(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (contentList != null) {
            return contentList.size();
        }
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In comments mode every row is a comment row.
        return contentList != null ? contentList.get(position).first : TYPE_COMMENT;
    }

    private Object getItem(int position) {
        return contentList != null ? contentList.get(position).second : comments.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only 983 gets the "more" layout; every other type, including 982, binds as a comment.
        if (viewType == TYPE_MORE) {
            return new MoreViewHolder(this, inflater.inflate(R.layout.item_comment_more, parent, false));
        }
        return new CommentViewHolder(this, inflater.inflate(R.layout.item_vskit_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind((Comment) item);
        } else {
            ((MoreViewHolder) holder).bind((MatchPostComment) item);
        }
    }

    /**
     * Fetches the comments after more.postId and puts them before the "more" row; an empty page
     * ends paging.
     */
    void loadMore(MatchPostComment more) {
        // A non-null request means a page is already on its way, so repeated taps send nothing; in
        // comments mode there is no "more" row to page from.
        if (more.request != null || contentList == null) {
            return;
        }
        more.request = ApiFactory.createService(ApiService.class).getAllComments(videoId, null, more.postId, "3");
        more.request.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                // Cleared first so a later tap can retry, whatever the result.
                more.request = null;
                MatchPostInfoResponse body = response.body();
                List<Comment> page = body != null && body.isSuccessful() && body.post != null ? body.post.comments : null;
                // Looked up after the response because rows may have shifted; a row no longer in
                // the list drops the page.
                int index = indexOf(more);
                if (index < 0) {
                    return;
                }
                // An empty or failed page ends paging: the row rebinds to the "no more" text and
                // loses its click listener.
                if (page == null || page.isEmpty()) {
                    more.loading = false;
                    notifyItemChanged(index);
                    return;
                }
                List<Pair<Integer, Object>> rows = new ArrayList<>();
                for (Comment comment : page) {
                    rows.add(new Pair<>(TYPE_COMMENT, comment));
                }
                // Inserting at the row's own index puts the page above it; with the row at 5 and
                // 20 comments it moves to 25.
                contentList.addAll(index, rows);
                // The next request continues after the last comment of this page.
                more.postId = page.get(page.size() - 1).commentId;
                // A full page of 20 or more keeps paging; with 7 comments the row turns into "no
                // more".
                more.loading = page.size() >= 20;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                // On network failure the row keeps its text and listener, so a tap retries.
                more.request = null;
            }
        });
    }

    private int indexOf(Object item) {
        for (int i = 0; i < contentList.size(); i++) {
            // Compared by identity to find this exact row object, not an equal one.
            if (contentList.get(i).second == item) {
                return i;
            }
        }
        return -1;
    }

    public static final class CommentViewHolder extends RecyclerView.ViewHolder {
        final CommentListAdapter adapter;
        private final ImageView avatarImage;
        private final TextView nameText;
        private final TextView timeText;
        private final TextView contentText;
        private final TextView likeText;
        private final TextView replyText;

        CommentViewHolder(CommentListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            avatarImage = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            contentText = itemView.findViewById(R.id.tv_comment);
            likeText = itemView.findViewById(R.id.tv_zan);
            replyText = itemView.findViewById(R.id.tv_reply);
        }

        void bind(Comment comment) {
            // The default avatar serves as both placeholder and error image.
            ImageLoadUtils.loadImage(avatarImage.getContext(), comment.replyerAvatarUrl, avatarImage,
                    R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            nameText.setText(comment.replyerNickName);
            timeText.setText(DateUtils.getRelativeTimeSpanString(comment.createTimestamp));
            contentText.setText(comment.text);
            // A like value of "1" marks the comment as liked by the user.
            boolean liked = TextUtils.equals(comment.like, "1");
            likeText.setText(String.valueOf(comment.likeCount));
            likeText.setSelected(liked);
            // Sends the opposite of the state captured at bind time: "0" to unlike, "1" to like;
            // the callback gets that old state too.
            likeText.setOnClickListener(v -> ApiFactory.getApiServiceWithNewsUser(ApiService.class)
                    .circleLike(adapter.videoId, comment.commentId, liked ? "0" : "1")
                    .enqueue(new CommentLikeCallback(this, comment, liked)));
            // Zero replies shows no count at all.
            replyText.setText(comment.replyCnt > 0 ? TextFormatter.formatCount(comment.replyCnt) : "");
            replyText.setOnClickListener(new CommentReplyClickListener(this, comment));
        }
    }

    static final class MoreViewHolder extends RecyclerView.ViewHolder {
        final CommentListAdapter adapter;

        MoreViewHolder(CommentListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        void bind(MatchPostComment more) {
            TextView text = (TextView) itemView;
            text.setText(more.loading ? R.string.loading_more_comments : R.string.vskit_no_more_comments);
            // The click listener exists only while more pages may follow; null clears one left
            // from an earlier bind.
            itemView.setOnClickListener(more.loading ? v -> adapter.loadMore(more) : null);
        }
    }
}
