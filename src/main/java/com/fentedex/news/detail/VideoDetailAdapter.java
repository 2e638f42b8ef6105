/*
 * Shows the rows of a video's detail screen in a RecyclerView. Each element of items is an
 * AdapterItem whose type picks the view holder and whose item is the model bound into it. Binding
 * dispatches first on the holder class, then on the model class. Info rows subscribe to
 * follow-state events, and comment rows send like requests under postId. The subscriptions stay in
 * a shared CompositeDisposable until release() clears them.
 */
package com.fentedex.news.detail;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detail.model.AdapterItem;
import com.fentedex.news.detail.model.CommentModel;
import com.fentedex.news.detail.model.LoadMoreModel;
import com.fentedex.news.detail.model.OtherModel;
import com.fentedex.news.detail.model.ShareModel;
import com.fentedex.news.detail.model.VideoInfoModel;
import com.fentedex.news.detail.model.VideoTopicItem;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.video.ui.VideoDetailActivity;
import com.fentedex.news.widget.FollowButton;
import com.fentedex.news.widget.base.VideoDetailShareLikeRegionView;
import com.transsnet.news.more.common.R;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The video detail list: the video's info and share rows, related videos, then the hot and all
 * comments (types of AdapterItem).
 */
public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final FragmentActivity activity;
    /**
     * Raw list shared with the caller; every element must be an AdapterItem, since getItemViewType
     * and onBindViewHolder cast to it.
     */
    final List items;
    final ListVideo video;
    /**
     * The topic id sent with comment likes. It is read when a like is tapped, so a later
     * setTopicId also applies to rows already bound.
     */
    String postId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public VideoDetailAdapter(FragmentActivity activity, List items, ListVideo video) {
        this.activity = activity;
        this.items = items;
        this.video = video;
        this.postId = video != null ? video.topicId : null;
    }

    public void setTopicId(String topicId) {
        postId = topicId;
    }

    /**
     * Only changes the list; the caller must notify the RecyclerView of the insertion.
     */
    public void addItem(int index, AdapterItem item) {
        items.add(index, item);
    }

    public void addItems(int index, List items) {
        this.items.addAll(index, items);
    }

    /**
     * Disposes every follow-state subscription made by bound info rows; after this they get no
     * more follow events.
     */
    public void release() {
        disposables.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((AdapterItem) items.get(position)).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // Types 4 and 5 share one comment layout. Any type not listed, such as load-more or
            // state rows, gets item_comment_more, whose root onBindViewHolder treats as a
            // TextView.
            case 0:
                return new VideoInfoHolder(inflater.inflate(R.layout.item_video_detail_info, parent, false));
            case 1:
                VideoDetailShareLikeRegionView share = new VideoDetailShareLikeRegionView(parent.getContext());
                share.setActivity(activity);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(share) {
                };
            case 4:
            case 5:
                return new CommentHolder(this, inflater.inflate(R.layout.item_vskit_comment, parent, false));
            case 2:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_original_related_news, parent, false)) {
                };
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_comment_more, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type and model must agree: a type 1 row needs a ShareModel and a type 4 or 5 row a
        // CommentModel, or the casts below fail.
        Object model = ((AdapterItem) items.get(position)).item;
        if (holder instanceof VideoInfoHolder) {
            ((VideoInfoHolder) holder).bind((VideoInfoModel) model);
        } else if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).bind(((CommentModel) model).comment);
        } else if (model instanceof ShareModel) {
            ((VideoDetailShareLikeRegionView) holder.itemView).setVideoBean((ShareModel) model);
        } else if (model instanceof VideoTopicItem) {
            VideoTopicItem topic = (VideoTopicItem) model;
            ImageView cover = holder.itemView.findViewById(R.id.iv_original_related_news_pic);
            ImageLoadUtils.loadImage(activity, topic.coverUrl, cover, R.drawable.default_latest_news, R.drawable.default_latest_news);
            ((TextView) holder.itemView.findViewById(R.id.tv_original_news_title)).setText(topic.title);
            // Tapping a related video opens its own detail screen by id.
            holder.itemView.setOnClickListener(v -> VideoDetailActivity.start(activity, topic.id));
        } else if (model instanceof LoadMoreModel) {
            ((TextView) holder.itemView).setText(R.string.loading_more_comments);
        } else if (model instanceof OtherModel) {
            // Code -3 shows no more comments, -1 no recent videos and -4 failed; any other code,
            // say -2, shows the generic load-failed text.
            int code = ((OtherModel) model).code;
            ((TextView) holder.itemView).setText(code == -3 ? R.string.vskit_no_more_comments
                    : code == -1 ? R.string.no_recent_videos : code == -4 ? R.string.failed : R.string.vskit_load_failed);
        }
    }

    /** The video's title, publisher and follow button. */
    class VideoInfoHolder extends RecyclerView.ViewHolder {
        FollowButton followView;

        VideoInfoHolder(View itemView) {
            super(itemView);
            followView = itemView.findViewById(R.id.follow_button);
        }

        void bind(VideoInfoModel info) {
            ((TextView) itemView.findViewById(R.id.title)).setText(info.title);
            ((TextView) itemView.findViewById(R.id.name)).setText(info.name);
            ((TextView) itemView.findViewById(R.id.publish_time)).setText(info.postTime > 0 ? DateUtils.getRelativeTimeSpanString(info.postTime) : "");
            // Falls back to the author id and stores it in the model, so later binds of the same
            // model keep it.
            if (info.followId == null) {
                info.followId = info.authorId;
            }
            // Each bind adds one more subscription, which FollowStateConsumer handles with this
            // holder and the model; all of them stay alive until release().
            disposables.add(RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                    .subscribe(new FollowStateConsumer(this, info)));
        }
    }

    /** A hot or full-list comment; the first of a section shows its title. */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final VideoDetailAdapter adapter;

        CommentHolder(VideoDetailAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        void bind(Comment comment) {
            ImageView avatar = itemView.findViewById(R.id.iv_header);
            ImageLoadUtils.loadImage(avatar.getContext(), comment.replyerAvatarUrl, avatar,
                    R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(comment.replyerNickName);
            ((TextView) itemView.findViewById(R.id.tv_time)).setText(DateUtils.getRelativeTimeSpanString(comment.createTimestamp));
            ((TextView) itemView.findViewById(R.id.tv_comment)).setText(comment.text);
            // A comment counts as liked only when like is "1"; any other value, null included,
            // shows as not liked.
            boolean liked = TextUtils.equals(comment.like, "1");
            TextView likeText = itemView.findViewById(R.id.tv_zan);
            likeText.setText(comment.likeCount);
            likeText.setSelected(liked);
            // The click sends the opposite of the state seen at bind time, so a liked comment
            // sends "0". The adapter position is taken at click time, so a row moved since binding
            // reports where it is now.
            likeText.setOnClickListener(v -> ApiFactory.getApiServiceWithNewsUser(ApiService.class)
                    .circleLike(adapter.postId, comment.commentId, liked ? "0" : "1")
                    .enqueue(new CommentLikeCallback(this, comment, liked, getAdapterPosition())));
            TextView replyText = itemView.findViewById(R.id.tv_reply);
            // A reply count of zero shows blank rather than 0.
            replyText.setText(comment.replyCnt > 0 ? String.valueOf(comment.replyCnt) : "");
            replyText.setOnClickListener(new CommentReplyClickListener(this, comment));
        }
    }
}
