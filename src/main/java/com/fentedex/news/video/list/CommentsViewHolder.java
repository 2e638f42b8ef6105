/*
 * Binds a comments-group row in the video list: the signed-in user's avatar, the comment count
 * with a view-all button, and one of three panes (loading indicator, comment list or empty view)
 * chosen from the holder's CommentsGroupData. initItemView looks the views up once, and bindItem
 * reuses them on every bind, null-checking each. Taps on the empty view or the view-all button go
 * through the two listener classes into openCommentDialog, which shows the comment dialog and
 * pauses the shared player.
 */
package com.fentedex.news.video.list;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.Comment;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.video.contract.VideolistContract;
import com.fentedex.news.video.data.CommentsGroupData;
import com.fentedex.news.vskit.adapter.CommentListAdapter;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.LoadingViewNew;
import com.news.player.core.PlayerManager;
import com.transsnet.news.more.common.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CommentsViewHolder extends BaseVideoViewHolder<CommentsGroupData> {
    private CircleImageView avatarImage;
    private RecyclerView commentsList;
    private CommentListAdapter commentsAdapter;
    private TextView commentNumText;
    private View emptyView;
    private final Fragment hostFragment;
    private LoadingViewNew loadingView;
    private View viewAllButton;

    /**
     * num is the list's view mode, passed unchanged to the base holder together with the activity
     * and fragment.
     */
    public CommentsViewHolder(Integer num, FragmentActivity fragmentActivity, Fragment fragment, View view) {
        super(num, fragmentActivity, fragment, view);
        Intrinsics.checkParameterIsNotNull(fragmentActivity, "activity");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(view, "itemView");
        this.hostFragment = fragment;
    }

    @Override
    protected final void initItemView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "itemView");
        // Any of these lookups may return null, so every later use of these fields is guarded by a
        // null check.
        this.commentsList = (RecyclerView) view.findViewById(R.id.rv_comments);
        this.viewAllButton = view.findViewById(R.id.view_all_comments);
        this.commentNumText = (TextView) view.findViewById(R.id.tv_comment_num);
        this.emptyView = view.findViewById(R.id.view_empty);
        this.avatarImage = (CircleImageView) view.findViewById(R.id.avatar_img);
        this.loadingView = (LoadingViewNew) view.findViewById(R.id.loading_view);
        RecyclerView recyclerView = this.commentsList;
        if (recyclerView != null) {
            // The layout manager is set once here; bindItem only swaps the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
    }

    @Override
    protected final void bindItem(int i, VideolistContract.Presenter presenter, List<? extends Object> list) {
        Integer num;
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        Intrinsics.checkParameterIsNotNull(list, "payloads");
        // With no data the bind does nothing, so the views keep whatever the previous bind left in
        // them.
        if (this.data != null) {
            AccountHelper helper = AccountHelper.getInstance();
            Intrinsics.checkExpressionValueIsNotNull((Object) helper, "AccountHelper.getInstance()");
            // Signed out shows the default avatar; signed in with an empty avatar URL sets
            // nothing, leaving the recycled image as it was.
            if (helper.getAccount() == null) {
                CircleImageView circleImageView = this.avatarImage;
                if (circleImageView != null) {
                    circleImageView.setImageResource(R.drawable.ic_avatar_default);
                }
            } else {
                AccountHelper avatarHelper = AccountHelper.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object) avatarHelper, "AccountHelper.getInstance()");
                if (!TextUtils.isEmpty(avatarHelper.getAvatarUrl())) {
                    View view = this.itemView;
                    Intrinsics.checkExpressionValueIsNotNull((Object) view, "itemView");
                    Context context = view.getContext();
                    AccountHelper imageHelper = AccountHelper.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull((Object) imageHelper, "AccountHelper.getInstance()");
                    // The default avatar serves as both the placeholder and the error image.
                    ImageLoadUtils.loadImage(context, imageHelper.getAvatarUrl(), (ImageView) this.avatarImage, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
                }
            }
            View emptyClickView = this.emptyView;
            if (emptyClickView != null) {
                // The listener keeps only the holder and reads holder.data at click time, so it
                // always uses the data from the latest bind.
                emptyClickView.setOnClickListener(new EmptyCommentsClickListener(this));
            }
            CommentsGroupData groupData = (CommentsGroupData) this.data;
            if (groupData == null) {
                Intrinsics.throwNpe();
            }
            int commentNum = groupData.getCommentNum();
            // A positive count shows the formatted number and the view-all button; zero or a
            // negative count hides both.
            if (commentNum > 0) {
                View viewAllClickView = this.viewAllButton;
                if (viewAllClickView != null) {
                    viewAllClickView.setOnClickListener(new AllCommentsClickListener(this));
                }
                TextView numText = this.commentNumText;
                if (numText != null) {
                    numText.setText(TextFormatter.formatCount(commentNum));
                }
                View viewAll = this.viewAllButton;
                if (viewAll != null) {
                    viewAll.setVisibility(0);
                }
                TextView shownNumText = this.commentNumText;
                if (shownNumText != null) {
                    shownNumText.setVisibility(0);
                }
            } else {
                View viewAll = this.viewAllButton;
                if (viewAll != null) {
                    viewAll.setVisibility(8);
                }
                TextView numText = this.commentNumText;
                if (numText != null) {
                    numText.setVisibility(8);
                }
            }
            CommentsGroupData loadingData = (CommentsGroupData) this.data;
            if (loadingData == null) {
                Intrinsics.throwNpe();
            }
            // Loading wins over everything else: the list and the empty view are hidden and only
            // the indicator is shown.
            if (loadingData.isLoading()) {
                RecyclerView recyclerView = this.commentsList;
                if (recyclerView != null) {
                    recyclerView.setVisibility(8);
                }
                View empty = this.emptyView;
                if (empty != null) {
                    empty.setVisibility(8);
                }
                LoadingViewNew loadingIndicator = this.loadingView;
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(0);
                }
            } else {
                CommentsGroupData listData = (CommentsGroupData) this.data;
                List<Comment> comments;
                // A null comments list leaves num null and throws below, so data that is not
                // loading must carry a non-null list.
                if (listData != null && (comments = listData.getCommentsList()) != null) {
                    num = Integer.valueOf(comments.size());
                } else {
                    num = null;
                }
                if (num == null) {
                    Intrinsics.throwNpe();
                }
                // This tests the loaded list, not commentNum, so a positive count with an empty
                // list still shows the empty view.
                if (num.intValue() > 0) {
                    RecyclerView recyclerView = this.commentsList;
                    if (recyclerView != null) {
                        recyclerView.setVisibility(0);
                    }
                    View empty = this.emptyView;
                    if (empty != null) {
                        empty.setVisibility(8);
                    }
                    LoadingViewNew loadingIndicator = this.loadingView;
                    if (loadingIndicator != null) {
                        loadingIndicator.setVisibility(8);
                    }
                } else {
                    RecyclerView recyclerView = this.commentsList;
                    if (recyclerView != null) {
                        recyclerView.setVisibility(8);
                    }
                    View empty = this.emptyView;
                    if (empty != null) {
                        empty.setVisibility(0);
                    }
                    LoadingViewNew loadingIndicator = this.loadingView;
                    if (loadingIndicator != null) {
                        loadingIndicator.setVisibility(8);
                    }
                }
            }
            // A fresh adapter is built on every bind, even while loading, keyed by the topic id
            // and the TAG_VIDEO tag and filled with the current comments list.
            this.commentsAdapter = new CommentListAdapter((Context) this.activity, this.fragment, this.data != null ? ((CommentsGroupData) this.data).getTopicId() : null, "TAG_VIDEO");
            CommentListAdapter commentListAdapter = this.commentsAdapter;
            if (commentListAdapter != null) {
                commentListAdapter.setData(this.data != null ? ((CommentsGroupData) this.data).getCommentsList() : null);
            }
            RecyclerView adapterTarget = this.commentsList;
            if (adapterTarget != null) {
                adapterTarget.setAdapter(this.commentsAdapter);
            }
        }
    }

    /**
     * Static so both listener classes can call it: the empty view passes showInput true and the
     * view-all button passes false. It does nothing without data; otherwise it shows the dialog
     * for the topic and group ids, then pauses the app-wide player so video does not keep playing
     * behind the dialog.
     */
    public static final void openCommentDialog(CommentsViewHolder holder, boolean showInput) {
        if (holder.data != null) {
            String topicId = holder.data != null ? ((CommentsGroupData) holder.data).getTopicId() : null;
            String id;
            if (holder.data != null) {
                id = ((CommentsGroupData) holder.data).getId();
            } else {
                id = null;
            }
            // The fragment is shown through the activity's support fragment manager under an empty
            // tag.
            VskitCommnetListDialogFragment.newInstance(topicId, id, showInput, "TAG_VIDEO").show(holder.activity.getSupportFragmentManager(), "");
            PlayerManager.getInstance((Application) App.instance).pause();
        }
    }
}
