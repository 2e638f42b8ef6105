package com.fentedex.news.widget;

import android.content.Context;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.R;
import com.fentedex.news.base2.StringFlagHolder;
import com.fentedex.news.channel.SavedManager;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.like.LikeManager;
import com.fentedex.news.saved.ResultCallback;
import com.fentedex.news.util2.NumberFormatUtils;
import com.fentedex.news.util2.RxBus;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.reactivex.disposables.Disposable;

/**
 * The comment bar at the bottom of the article, podcast, microblog and video screens: a tap on the
 * input opens the comment dialog, and the bar shows the comment count, the like state and the
 * saved state of the item it was given.
 */
public class CommentBottomView extends LinearLayout implements View.OnClickListener {
    /**
     * topicId and likeButton are package-private because CommentLikeConsumer reads them.
     */
    String topicId;
    LikeButton likeButton;
    private FragmentActivity activity;
    private String contentId;
    private String contentType;
    private TextView countView;
    private ImageView savedView;
    private Disposable likeSubscription;

    public CommentBottomView(Context context) {
        this(context, null);
    }

    public CommentBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_comment_bottom, this, true);
        countView = findViewById(R.id.tv_comment_count);
        savedView = findViewById(R.id.iv_saved);
        likeButton = findViewById(R.id.like_button);
        // The drawables for the liked and unliked states.
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_news_like_bluey_grey));
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                // The listener fires after the button has already flipped, so it shows the new
                // state before the request.
                like(true);
            }

            @Override
            public void unLiked(LikeButton button) {
                like(false);
            }
        });
        findViewById(R.id.tv_comment_input).setOnClickListener(this);
        countView.setOnClickListener(this);
        savedView.setOnClickListener(this);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setArticleCommentData(ListArticle article) {
        setData(article.topicId, article.id, article.contentType);
    }

    public void setPodcastCommentData(AudioVO podcast) {
        setData(podcast.topicId, podcast.id, podcast.contentType);
    }

    public void setVideoCommentData(ListVideo video) {
        setData(video.topicId, video.id, video.contentType);
    }

    private void setData(String topicId, String contentId, int contentType) {
        this.topicId = topicId;
        this.contentId = contentId;
        // Kept as a string for SavedManager calls and for the news-type test in refreshSavedState.
        this.contentType = String.valueOf(contentType);
        // Each new item refreshes the saved icon, so it never shows the previous item's state.
        refreshSavedState();
    }

    public void setCountTv(int count) {
        countView.setText(NumberFormatUtils.formatCount(count));
    }

    public void setLikeStatus(boolean liked) {
        likeButton.setLiked(liked);
    }

    /**
     * Reads the saved state from SavedManager; "0" and "2" are news, every other type is video.
     */
    public void refreshSavedState() {
        // Before any setData there is nothing to look up.
        if (contentId == null) {
            return;
        }
        SavedManager manager = SavedManager.getInstance();
        savedView.setSelected("0".equals(contentType) || "2".equals(contentType)
                ? manager.isNewsFavorite(contentId) : manager.isVideoFavorite(contentId));
    }

    /**
     * With no activity or topic id there is no thread to post to, so the dialog is not shown.
     */
    public void showCommentInput() {
        if (activity != null && topicId != null) {
            // TAG_ARTICLE is used for every content type.
            CommentInputDialogFragment.newInstance(topicId).show(activity.getSupportFragmentManager(), CommentInputDialogFragment.TAG_ARTICLE);
        }
    }

    /**
     * The button shows the new state at once; a failed request sets it back.
     */
    private void like(boolean liked) {
        // Likes go by topicId, not contentId. The state reported by the listener becomes the shown
        // state.
        LikeManager.getInstance().like2(topicId, liked, new LikeManager.LikeListener() {
            @Override
            public void onLikeResult(boolean isLiked) {
                likeButton.setLiked(isLiked);
            }
        });
    }

    /**
     * Asks for the opposite of the shown state; the local favorites change after the server
     * confirms, and SavedManager's broadcast lets the screens refresh.
     */
    private void toggleSaved() {
        // Captured before the request, so that the callback records the requested state even if
        // the icon changed meanwhile.
        final boolean save = !savedView.isSelected();
        SavedManager.getInstance().setFavorite(save, contentId, contentType, new ResultCallback() {
            @Override
            public void onSuccess() {
                if (save) {
                    SavedManager.getInstance().addFavoriteLocal(contentType, contentId);
                } else {
                    SavedManager.getInstance().removeFavoriteLocal(contentType, contentId);
                }
                // The icon is read back from SavedManager, so it changes only after the local
                // store has.
                refreshSavedState();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(Object data) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == savedView) {
            // Before setData, a tap on the saved icon does nothing.
            if (contentId != null) {
                toggleSaved();
            }
        } else {
            // Both the input and the count open the comment dialog.
            showCommentInput();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed while attached and disposed on detach, so the bus holds the view only while
        // it is on screen; re-attaching subscribes again.
        likeSubscription = RxBus.SingletonHolder.getInstance().toObservable(StringFlagHolder.class).subscribe(new CommentLikeConsumer(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (likeSubscription != null) {
            likeSubscription.dispose();
        }
    }
}
