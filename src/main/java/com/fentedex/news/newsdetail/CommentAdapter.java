/*
 * Turns a list of ItemWrapper rows, each a type code plus its data, into the lower part of the
 * article page by picking a view holder per type and letting each holder bind itself by position.
 * The activity owns and changes the list and calls notifyDataSetChanged, while the adapter only
 * reads it and unwraps the data through data(position). Comment likes and the empty-row input post
 * under articleId, which the activity sets once the article loads. PanelHelper keeps the current
 * detail activity in a static, so code without an activity reference can still open its comment
 * input.
 */
package com.fentedex.news.newsdetail;

import android.support.annotation.NonNull;
import android.support.v4.app.CommentInputDialogFragment;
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
import com.fentedex.news.newsdetail.original.OriginalRelatedAdapter;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.base.VideoDetailShareLikeRegionView;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * The rows under the article: like and share (TYPE_LIKE), the copyright notice, related news, then
 * the comments (hot first), an empty row that opens the input, and the "more comments" row.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ItemViewHolder> {
    /**
     * The activity's firstCommentIndex treats every type below TYPE_COMMENT as a header row, so
     * the numeric order of these codes matters.
     */
    public static final int TYPE_LIKE = 0;
    public static final int TYPE_COPYRIGHT = 1;
    public static final int TYPE_RELATED = 2;
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_MORE = 5;

    final FragmentActivity activity;
    /**
     * A raw list of ItemWrapper: getItemViewType and data cast each element, so any other object
     * here fails with a ClassCastException.
     */
    final List items;
    /** The article's comment thread (its topic id), which the likes, replies and input post to. */
    String articleId;

    /**
     * articleId may be null at construction, because the activity passes null and fills the field
     * in once the article arrives.
     */
    public CommentAdapter(FragmentActivity activity, List items, String articleId) {
        this.activity = activity;
        this.items = items;
        this.articleId = articleId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ItemWrapper) items.get(position)).type;
    }

    Object data(int position) {
        return ((ItemWrapper) items.get(position)).data;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_LIKE:
                VideoDetailShareLikeRegionView share = new VideoDetailShareLikeRegionView(activity);
                share.setActivity(activity);
                // Reads the activity's own article id, so this row works only when the adapter
                // runs inside a NewsDetailActivity and the cast fails anywhere else.
                share.setArticleId(((NewsDetailActivity) activity).articleId);
                return new LikeHolder(share);
            case TYPE_COPYRIGHT:
            case TYPE_EMPTY:
            case TYPE_MORE:
                return new ItemHolder(inflater.inflate(R.layout.item_comment_more, parent, false));
            case TYPE_RELATED:
                return new RelatedHolder(inflater.inflate(R.layout.item_original_related_list, parent, false));
            case TYPE_COMMENT:
                return new CommentViewHolder(inflater.inflate(R.layout.item_article_comment, parent, false));
            default:
                // Unknown view types get an empty plain view.
                return new CommentAdapter$1(this, new View(activity));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Brings up the comment input of the article on screen (DefaultClickListener's rows).
     */
    static final class PanelHelper {
        /**
         * Set by the activity in onCreate and cleared in onDestroy only while it still points to
         * that same instance, so an older screen never unsets a newer one.
         */
        static NewsDetailActivity current;

        static void show() {
            // Does nothing until an article has loaded, because the dialog needs that article's
            // topicId.
            if (current != null && current.article != null) {
                CommentInputDialogFragment.newInstance(current.article.topicId)
                        .show(current.getSupportFragmentManager(), "TAG_ARTICLE");
            }
        }
    }

    abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    final class LikeHolder extends ItemViewHolder {
        LikeHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            // The row counts as liked only when the like string is "1", so any other value, null
            // included, shows as not liked; likeNum goes into the state's position field.
            ListArticle article = ((NewsDetailActivity.LikeData) data(position)).detail;
            ArticleState state = new ArticleState();
            state.article = article;
            state.selected = TextUtils.equals(article.like, "1");
            state.position = article.likeNum;
            ((VideoDetailShareLikeRegionView) itemView).setArticleBean(state);
        }
    }

    /** A text row: the copyright notice, the empty comments prompt or the "more comments" row. */
    final class ItemHolder extends ItemViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            TextView text = (TextView) itemView;
            switch (getItemViewType()) {
                case TYPE_COPYRIGHT:
                    text.setText(R.string.copyright_issues);
                    text.setOnClickListener(new CopyrightClickListener(this, (String) data(position)));
                    break;
                case TYPE_EMPTY:
                    text.setText(R.string.be_first_to_comment);
                    // articleId is read when the row is clicked, not when it is bound, so the
                    // value set after loading is the one used.
                    text.setOnClickListener(v -> CommentInputDialogFragment.newInstance(articleId)
                            .show(activity.getSupportFragmentManager(), "TAG_ARTICLE"));
                    break;
                default:
                    text.setText(R.string.view_more_comments);
                    // false asks for the next page after the last comment shown instead of
                    // refreshing the list.
                    text.setOnClickListener(v -> ((NewsDetailActivity) activity).loadComments(false));
                    break;
            }
        }
    }

    final class RelatedHolder extends ItemViewHolder {
        RelatedHolder(View itemView) {
            super(itemView);
        }

        @Override
        @SuppressWarnings("unchecked")
        void bind(int position) {
            RecyclerView list = itemView.findViewById(R.id.recycler);
            // A new layout manager and adapter are made on each bind, so a row that is bound again
            // shows the latest related list.
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(new OriginalRelatedAdapter(activity, (List<ListArticle>) data(position)));
        }
    }

    /** A comment: like through the quanzi like call, replies through the replies sheet. */
    final class CommentViewHolder extends ItemViewHolder {
        final CommentAdapter adapter = CommentAdapter.this;

        CommentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            Comment comment = (Comment) data(position);
            ImageView avatar = itemView.findViewById(R.id.iv_header);
            ImageLoadUtils.loadImage(activity, comment.replyerAvatarUrl, avatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(comment.replyerNickName);
            ((TextView) itemView.findViewById(R.id.tv_time)).setText(DateUtils.getRelativeTimeSpanString(comment.createTimestamp));
            ((TextView) itemView.findViewById(R.id.tv_comment)).setText(comment.text);
            TextView title = itemView.findViewById(R.id.section_title);
            // Only the first comment of a section, flagged by the activity, shows the section
            // header, and isHot picks between the hot and the all title.
            title.setVisibility(comment.isFirst ? View.VISIBLE : View.GONE);
            title.setText(comment.isHot ? R.string.hot_comments : R.string.all_comments);
            // liked is captured at bind time: the click sends "0" to unlike or "1" to like based
            // on it, and the callback gets the same value.
            boolean liked = TextUtils.equals(comment.like, "1");
            TextView likeText = itemView.findViewById(R.id.tv_zan);
            likeText.setText(comment.likeCount);
            likeText.setSelected(liked);
            likeText.setOnClickListener(v -> ApiFactory.getApiServiceWithNewsUser(ApiService.class)
                    .circleLike(articleId, comment.commentId, liked ? "0" : "1")
                    .enqueue(new CommentAdapter$CommentViewHolder$2(this, comment, liked)));
            TextView replyText = itemView.findViewById(R.id.tv_reply);
            // A reply count of zero shows no number instead of 0.
            replyText.setText(comment.replyCnt > 0 ? String.valueOf(comment.replyCnt) : "");
            replyText.setOnClickListener(new CommentAdapter$CommentViewHolder$3(this, comment));
            ReplyPanel replyPanel = itemView.findViewById(R.id.reply_panel);
            // The inline reply panel appears only when at least one embedded reply exists, and a
            // null list counts as none.
            boolean hasReplies = comment.replies != null && !comment.replies.isEmpty();
            replyPanel.setVisibility(hasReplies ? View.VISIBLE : View.GONE);
            if (hasReplies) {
                replyPanel.bindComments(comment.replies, comment.replyCnt);
                // Tapping the panel does the same as tapping the reply count, through a listener
                // of the same kind.
                replyPanel.setOnClickListener(new CommentAdapter$CommentViewHolder$3(this, comment));
            }
        }
    }
}
