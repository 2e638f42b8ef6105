/*
 * Binds a Comment to a list row: avatar, name, text, relative time, like count and state, a header
 * shown only for the first comment, and a panel previewing its replies. Tapping the row, the reply
 * button or the reply panel opens a RepliesFragment dialog for that comment; only the reply button
 * asks it to show the keyboard. Like toggles send a circleLike request, and a shared field keeps
 * only the latest call. On a result of 100, the comment's count and flag are flipped locally and
 * the row is rebound through the presenter. initView must find the views before refresh uses them.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.fragment.RepliesFragment;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.ReplyPanel;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.NumberFormatUtils;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.google.android.gms.common.util.CollectionUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.transsnet.news.more.common.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CommentViewHolder extends ArticleViewHolder2<Comment>
        implements View.OnClickListener {

    /**
     * Created once per holder; every like request from this row goes through it.
     */
    private ApiService apiService = ApiFactory.createService(ApiService.class);

    private ReplyPanel replyPanel;
    private CircleImageView avatarImage;
    private TextView userName;
    private TextView commentText;
    private TextView commentTime;
    private TextView likeCountText;
    private LikeButton likeButton;
    private TextView replyButton;
    private RelativeLayout commentContainer;

    private View titleContainer;
    private TextView commentsTitle;

    /**
     * The latest like request. Each new toggle cancels the previous call, and both callbacks
     * return early on a cancelled call, so only the newest response can change the comment.
     */
    private Call<CircleBaseResponse> circleLikeCall;

    public CommentViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View itemView) {
        replyPanel = itemView.findViewById(R.id.reply_panel);
        avatarImage = itemView.findViewById(R.id.avatar);
        titleContainer = itemView.findViewById(R.id.title_container);
        commentsTitle = itemView.findViewById(R.id.comments_title);
        userName = itemView.findViewById(R.id.user_name);
        commentText = itemView.findViewById(R.id.user_comment);
        commentTime = itemView.findViewById(R.id.comment_time);
        likeCountText = itemView.findViewById(R.id.like_cnt);
        likeButton = itemView.findViewById(R.id.like_img);
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_news_like));
        commentContainer = itemView.findViewById(R.id.comment_container);
        commentContainer.setOnClickListener(this);
        replyButton = itemView.findViewById(R.id.reply_btn);
        replyButton.setOnClickListener(this);
    }

    @Override
    public final void refresh() {
        // Nothing is bound while data is null; the views keep what they last showed.
        final Comment comment = data;
        if (comment == null) {
            return;
        }

        // Only the comment flagged as first shows the all-comments header. The else branch hides
        // it again when a recycled row is reused for a later comment.
        if (comment.isFirst) {
            titleContainer.setVisibility(View.VISIBLE);
            commentsTitle.setText(R.string.all_comments);
        } else {
            titleContainer.setVisibility(View.GONE);
        }

        ImageLoadUtils.loadImage(activity, comment.replyerAvatarUrl, avatarImage, R.drawable.ic_default, R.drawable.ic_default);
        userName.setText(comment.replyerNickName);
        commentText.setText(comment.text);
        commentTime.setText(TimeUtils2.formatTimeAgo(comment.createTimestamp));

        // The panel shows only when there is at least one reply. Its listener is rebuilt on every
        // bind, so it opens the comment that is bound now.
        if (comment.replies != null && comment.replies.size() > 0) {
            replyPanel.setVisibility(View.VISIBLE);
            replyPanel.bindComments(comment.replies, comment.replyCnt);
            replyPanel.setOnClickListener(new ReplyClickListener(this, comment));
        } else {
            replyPanel.setVisibility(View.GONE);
        }
        likeCountText.setText(NumberFormatUtils.formatCountOrLike(comment.likeCount, true));
        // The tag carries the comment to the like listener and, through the tags set below, to
        // onClick. The callbacks act on the comment that is bound when tapped.
        likeButton.setTag(comment);
        // like is a string flag: only "1" counts as liked, and null or any other value is not
        // liked.
        final boolean likeStatus = TextUtils.equals("1", comment.like);
        likeButton.setLiked(likeStatus);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(com.like.LikeButton likeButton) {
                Object tag = likeButton.getTag();
                if (tag instanceof Comment) {
                    final Comment comment = ((Comment) tag);
                    // The requested state is the opposite of the model's flag, not of the button.
                    // For example, like "1" sends "0", and like null sends "1".
                    final boolean oldLikeStatus = TextUtils.equals("1", comment.like);

                    // Cancelling first means a response to an earlier toggle can't flip the count
                    // twice.
                    if (circleLikeCall != null) {
                        circleLikeCall.cancel();
                    }
                    circleLikeCall = apiService.circleLike(comment.postId, comment.commentId, oldLikeStatus ? "0" : "1");
                    circleLikeCall.enqueue(new Callback<CircleBaseResponse>() {
                        @Override
                        public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                            // Skips the update while the activity is finishing or after a newer
                            // toggle has cancelled this call.
                            if (activity.isFinishing() || call.isCanceled()) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                CircleBaseResponse baseResponse = response.body();
                                // Only result code 100 counts as success. Other codes,
                                // unsuccessful HTTP responses and onFailure all leave the comment
                                // unchanged.
                                if (baseResponse != null && baseResponse.result == 100) {
                                    // likeCount must hold an integer string, or Integer.valueOf
                                    // throws. Example: likeCount "7" with like "1" becomes "6"
                                    // with like "0"; likeCount "7" with like "0" becomes "8" with
                                    // like "1".
                                    int oldLikeCount = Integer.valueOf(comment.likeCount);
                                    if (oldLikeStatus) {
                                        oldLikeCount--;
                                    } else {
                                        oldLikeCount++;
                                    }
                                    String likeCount = String.valueOf(oldLikeCount);
                                    String like = oldLikeStatus ? "0" : "1";
                                    comment.likeCount = likeCount;
                                    comment.like = like;
                                    // Asks the presenter to rebind this row at its current adapter
                                    // position, so the text and button are redrawn from the
                                    // updated comment.
                                    presenter.notifyItemChanged(getAdapterPosition());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CircleBaseResponse> call, Throwable t) {

                        }
                    });
                }
            }

            // Same steps as liked. The request is still derived from the model's flag, so both
            // callbacks send the opposite of the stored state, whatever the button shows.
            @Override
            public void unLiked(com.like.LikeButton likeButton) {
                Object tag = likeButton.getTag();
                if (tag instanceof Comment) {
                    final Comment comment = ((Comment) tag);
                    final boolean oldLikeStatus = TextUtils.equals("1", comment.like);
                    if (circleLikeCall != null) {
                        circleLikeCall.cancel();
                    }
                    circleLikeCall = apiService.circleLike(comment.postId, comment.commentId, oldLikeStatus ? "0" : "1");
                    circleLikeCall.enqueue(new Callback<CircleBaseResponse>() {
                        @Override
                        public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                            if (activity.isFinishing() || call.isCanceled()) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                CircleBaseResponse baseResponse = response.body();
                                if (baseResponse != null && baseResponse.result == 100) {
                                    int oldLikeCount = Integer.valueOf(comment.likeCount);
                                    if (oldLikeStatus) {
                                        oldLikeCount--;
                                    } else {
                                        oldLikeCount++;
                                    }
                                    String likeCount = String.valueOf(oldLikeCount);
                                    String like = oldLikeStatus ? "0" : "1";
                                    comment.likeCount = likeCount;
                                    comment.like = like;
                                    presenter.notifyItemChanged(getAdapterPosition());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CircleBaseResponse> call, Throwable t) {

                        }
                    });
                }
            }
        });

        // onClick reads the comment back from these tags and casts it without a check, so the tags
        // must be set before either view can be tapped.
        commentContainer.setTag(comment);
        replyButton.setTag(comment);
    }

    @Override
    public final void bindPayloads(List payloads) {
        // Only a full rebind with no payloads is handled; any non-empty payload list leaves the
        // row as it is.
        if (CollectionUtils.isEmpty(payloads)) {
            refresh();
        }
    }

    /**
     * Called by ReplyClickListener when the reply panel is tapped. It opens the dialog without the
     * keyboard and with an empty name.
     */
    final void openReplies(Comment comment) {
        // Does nothing while the fragment has no fragment manager, for example when it isn't
        // attached.
        if (fragment.getFragmentManager() != null) {
            String postId = comment.postId;
            String commentId = comment.commentId;
            int replyCount = comment.replyCnt;
            RepliesFragment.newInstance(getAdapterPosition(), postId, commentId, replyCount, false, "")
                    .show(fragment.getFragmentManager(), "TAG_ARTICLE");
        }
    }

    @Override
    public final void onClick(View v) {
        if (fragment.getFragmentManager() != null) {
            Comment comment = ((Comment) v.getTag());
            String postId = comment.postId;
            String commentId = comment.commentId;
            int replyCount = comment.replyCnt;
            // Only the reply button opens the dialog with the keyboard shown; a tap on the row
            // opens it without. The commenter's nickname is passed along in both cases.
            boolean showKeyboard = v.getId() == R.id.reply_btn;
            RepliesFragment.newInstance(getAdapterPosition(), postId, commentId, replyCount, showKeyboard, comment.replyerNickName)
                    .show(fragment.getFragmentManager(), "TAG_ARTICLE");
        }
    }
}
