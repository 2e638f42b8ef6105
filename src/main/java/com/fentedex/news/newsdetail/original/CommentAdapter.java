/*
 * Renders a flat list of ContentItem entries, each holding an int type and an untyped data object:
 * onCreateViewHolder maps the type to a holder, and that holder's bind reads the entry back by
 * position and casts its data. Callers fill the public items list and notify the adapter
 * themselves. getItemViewType and every bind read that same list, so each type must come with the
 * matching data: 1 with a Comment, 2 with a String, 3 with a List of ListArticle. A mismatch
 * throws ClassCastException at bind time.
 */
package com.fentedex.news.newsdetail.original;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.ReplyPanel;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The original-article comments page: the article's title (type 2), related articles (3), hot and
 * all comments (1), or a "be the first to comment" row (4) that leads through login to the input.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    /**
     * The activity is the context for image loading and for the nested related list's layout
     * manager; postId is sent with every like request.
     */
    final FragmentActivity activity;
    final Fragment fragment;
    final String postId;
    final String tag;
    public String currentUserId;
    /**
     * Owned and filled by the caller; an entry's type picks its view and holder, and its index is
     * the position each bind receives.
     */
    public final List<ContentItem> items = new ArrayList<>();

    public CommentAdapter(FragmentActivity activity, Fragment fragment, String postId, String tag) {
        this.activity = activity;
        this.fragment = fragment;
        this.postId = postId;
        this.tag = tag;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type outside 1 to 4 falls to the default branch, which wraps a plain View built in
        // code instead of an inflated layout.
        switch (viewType) {
            case 1:
                return new CommentViewHolder(inflater.inflate(R.layout.item_article_comment, parent, false));
            case 2:
                return new FinishHolder(inflater.inflate(R.layout.item_original_comment_title, parent, false));
            case 3:
                return new RelatedHolder(inflater.inflate(R.layout.item_original_related_list, parent, false));
            case 4:
                return new LoginHolder(inflater.inflate(R.layout.item_comment_more, parent, false));
            default:
                return new CommentAdapter$1(this, new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding is handed to the holder, which reads its own entry from items, so the adapter
        // itself keeps no per-type logic.
        holder.bind(position);
    }

    /**
     * Inner rather than static, so every holder reaches items, activity and postId of the
     * enclosing adapter directly.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /** A comment: likes through the quanzi like call, replies open the replies sheet. */
    final class CommentViewHolder extends ViewHolder {
        final CommentAdapter adapter = CommentAdapter.this;

        CommentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            // The cast relies on type-1 entries carrying a Comment.
            Comment comment = (Comment) items.get(position).data;
            ImageView avatar = itemView.findViewById(R.id.iv_header);
            // The default avatar serves both as the placeholder while loading and as the image on
            // failure.
            ImageLoadUtils.loadImage(activity, comment.replyerAvatarUrl, avatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(comment.replyerNickName);
            ((TextView) itemView.findViewById(R.id.tv_time)).setText(DateUtils.getRelativeTimeSpanString(comment.createTimestamp));
            ((TextView) itemView.findViewById(R.id.tv_comment)).setText(comment.text);
            TextView title = itemView.findViewById(R.id.section_title);
            // A heading shows only on entries flagged isFirst, and isHot picks its text, so a hot
            // run followed by the rest gets two headings when the first of each run is flagged.
            title.setVisibility(comment.isFirst ? View.VISIBLE : View.GONE);
            title.setText(comment.isHot ? R.string.hot_comments : R.string.all_comments);
            // Only the exact string "1" counts as liked; anything else, null included, counts as
            // not liked, and TextUtils.equals takes null without throwing.
            boolean liked = TextUtils.equals(comment.like, "1");
            TextView likeText = itemView.findViewById(R.id.tv_zan);
            likeText.setText(comment.likeCount);
            likeText.setSelected(liked);
            // The request flips the state captured at bind time (liked sends "0", not liked sends
            // "1"), and the callback is built with that same comment and flag.
            likeText.setOnClickListener(v -> ApiFactory.getApiServiceWithNewsUser(ApiService.class)
                    .circleLike(postId, comment.commentId, liked ? "0" : "1")
                    .enqueue(new CommentAdapter$CommentViewHolder$2(this, comment, liked)));
            TextView replyText = itemView.findViewById(R.id.tv_reply);
            // A count of zero or below leaves the label blank rather than showing 0.
            replyText.setText(comment.replyCnt > 0 ? String.valueOf(comment.replyCnt) : "");
            replyText.setOnClickListener(new ReplyClickListener(this, comment));
            ReplyPanel replyPanel = itemView.findViewById(R.id.reply_panel);
            // The panel and its click listener are set only when there are replies; with none the
            // panel is GONE, so a listener left from a recycled row cannot be tapped.
            replyPanel.setVisibility(comment.replies != null && !comment.replies.isEmpty() ? View.VISIBLE : View.GONE);
            if (comment.replies != null && !comment.replies.isEmpty()) {
                replyPanel.bindComments(comment.replies, comment.replyCnt);
                replyPanel.setOnClickListener(new ReplyClickListener(this, comment));
            }
        }
    }

    /** The article's title; tapping it goes back to the article. */
    final class FinishHolder extends ViewHolder {
        final CommentAdapter adapter = CommentAdapter.this;

        FinishHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            ((TextView) itemView.findViewById(R.id.title)).setText((String) items.get(position).data);
            itemView.setOnClickListener(new FinishClickListener(this));
        }
    }

    /** No comments yet: a tap logs in and opens the comment input. */
    final class LoginHolder extends ViewHolder {
        final CommentAdapter adapter = CommentAdapter.this;

        LoginHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            ((TextView) itemView).setText(R.string.be_first_to_comment);
            itemView.setOnClickListener(new LoginClickListener(this));
        }
    }

    final class RelatedHolder extends ViewHolder {
        RelatedHolder(View itemView) {
            super(itemView);
        }

        @Override
        @SuppressWarnings("unchecked")
        void bind(int position) {
            // A new layout manager and inner adapter are set on every bind, so a recycled row
            // never keeps the previous list; LinearLayoutManager lays the articles out vertically.
            RecyclerView list = itemView.findViewById(R.id.recycler);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(new OriginalRelatedAdapter(activity, (List<ListArticle>) items.get(position).data));
        }
    }
}
