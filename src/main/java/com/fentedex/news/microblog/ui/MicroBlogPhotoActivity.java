/*
 * Shows a microblog article's images in a full-screen, swipeable pager with like, comment, share
 * and download actions. start2 packs the article and the starting index into an Intent, and
 * onCreate reads them back to build the pager, the "n/total" counter and the action counts. A
 * local broadcast receiver registered in onCreate keeps the comment and share counts in step with
 * other screens, and onDestroy unregisters it. A like toggle is sent to the server and rolled back
 * if the request fails; on success the article is updated and the new state is broadcast.
 * Downloads need the storage permission and fetch the current image on a new thread.
 */
package com.fentedex.news.microblog.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MicroBlog;
import com.fentedex.news.microblog.adapter.MicroBlogPhotoPagerAdapter;
import com.fentedex.news.microblog.download.DownloadCallbacks;
import com.fentedex.news.microblog.download.FileDownloader;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

@Instrumented
public class MicroBlogPhotoActivity extends AppCompatActivity
        implements View.OnClickListener, MicroBlogPhotoPagerAdapter.PhotoClickCallback, OnLikeListener {

    private AppCompatImageView closeButton;
    private AppCompatImageView downloadButton;

    private ViewPager viewPager;

    /**
     * Shows the 1-based page number over the total number of image URLs, as in "2/5".
     */
    TextView positionText;

    private LikeButton likeButton;
    private AppCompatImageView commentButton;
    private AppCompatImageView shareButton;

    private TextView likeCountText;
    private TextView commentCountText;
    private TextView shareCountText;

    private View bottomContainer;

    /**
     * Built from article.microblogVOS in onCreate; only its size is used, as the counter's total.
     */
    List<String> imageUrls;
    ListArticle article;

    /**
     * Zero-based index of the page on screen; the page-change listener updates it and
     * downloadCurrentImage uses it to pick the MicroBlog.
     */
    int position;

    /**
     * The extra keys "article" and "key_position" must match the ones onCreate reads; the article
     * goes in as a Parcelable and comes back through getParcelableExtra.
     */
    public static void start2(Context context, ListArticle article, int position) {
        Intent intent = new Intent(context, MicroBlogPhotoActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("key_position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // TraceMachine.enterMethod is paired with exitMethod on both exits, the early finish and
        // the normal end of onCreate.
        TraceMachine.enterMethod(this.getClass().getName(),"onCreate#(Landroid/os/Bundle;)V",null);
        super.onCreate(savedInstanceState);
        LocaleUtils.getInstance();
        LocaleUtils.setActivityLocale(this, CountryManager.getLanguageCode());
        setContentView(R.layout.activity_micro_blog_photo);

        // The article may be absent; without it there is nothing to show, so the screen closes.
        article = getIntent()
                .getParcelableExtra("article");
        if(null != article) {
            imageUrls = MicroBlogUtils.extractImageUrls(article.microblogVOS);
        }
        if (null == article) {
            finish();
            TraceMachine.exitMethod();
            return;
        }
        // Defaults to the first page when the caller passed no index.
        position = getIntent().getIntExtra("key_position", 0);

        positionText = findViewById(R.id.tv_position);
        viewPager = findViewById(R.id.view_pager);
        likeButton = findViewById(R.id.btn_like);
        closeButton = findViewById(R.id.iv_close);
        downloadButton = findViewById(R.id.iv_download);
        commentButton = findViewById(R.id.iv_comment);
        shareButton = findViewById(R.id.iv_share);
        likeCountText = findViewById(R.id.tv_like);
        commentCountText = findViewById(R.id.tv_comment);
        shareCountText = findViewById(R.id.tv_share);
        bottomContainer = findViewById(R.id.bottom_container);

        // The like and unlike icons are loaded through AppCompatResources, which also resolves
        // vector drawables on older API levels.
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));

        // The activity is passed as the PhotoClickCallback, so tapping a photo calls onPhotoClick,
        // which closes the screen.
        viewPager.setAdapter(new MicroBlogPhotoPagerAdapter(this, article.microblogVOS, this));
        viewPager.setCurrentItem(position);
        // The display is 1-based. For example, index 0 with four URLs shows "1/4". Locale.US keeps
        // the digits ASCII whatever locale was applied above.
        positionText.setText(String.format(Locale.US, "%d/%d",
                position + 1, imageUrls.size()));

        // 更新状态
        updateLikeCount();
        updateCommentCount();
        updateShareCount();

        // The like, comment and share bar only appears when the article has a topicId, the key
        // that the like request and the comment dialog both use.
        if (article != null && !TextUtils.isEmpty(article.topicId)
        ) {
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The field is updated as well as the text, so a later download takes the image
                // now on screen. Swiping to index 2 of 5 shows "3/5".
                MicroBlogPhotoActivity.this.position = position;
                MicroBlogPhotoActivity.this.positionText.setText(String.format(Locale.US, "%d/%d",
                        MicroBlogPhotoActivity.this.position + 1,
                        MicroBlogPhotoActivity.this.imageUrls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Tapping the like count forwards the click to likeButton, so it toggles exactly as the
        // icon does and reaches liked or unLiked.
        likeCountText.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        shareCountText.setOnClickListener(this);
        likeButton.setOnLikeListener(this);

        // 接收评论数、分享状态变化广播
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(action != null && article != null) {
                        String articleId = intent.getStringExtra("key_article_id");
                        switch (action) {
                            case "action_comment_numbers":
                                // Broadcasts for other articles are ignored by comparing the extra
                                // article id with article.id.
                                if (articleId != null && TextUtils.equals(articleId, article.id)) {
                                    if (!article.isShare) {
                                        // If the broadcast carries no count, the current
                                        // commentNum is kept.
                                        article.commentNum = intent.getIntExtra("key_comment_numbers", article.commentNum);
                                        updateCommentCount();
                                    }
                                }
                                break;
                            case "ACTION_ARTICLE_STATUS_SHARE":
                                if (articleId != null && TextUtils.equals(articleId, article.id)) {
                                    // isShare makes the increment happen only once per article
                                    // object. For example, shareNum 4 becomes 5 and isShare
                                    // becomes true, and a second share broadcast leaves it at 5.
                                    if (!article.isShare) {
                                        article.shareNum++;
                                        article.isShare = true;
                                        updateShareCount();
                                    }
                                }
                                break;
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_comment_numbers");
        filter.addAction("ACTION_ARTICLE_STATUS_SHARE");
        // The receiver is registered on the app-wide LocalBroadcastManager, so it must be removed
        // in onDestroy or it keeps this activity reachable.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(receiver, filter);
        TraceMachine.exitMethod();
    }
    /**
     * Stays null when onCreate finished early for a missing article, and onDestroy then skips
     * unregistering.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * The icon state comes from article.like being "1". A count of zero or less shows the plain
     * "like" label instead of a number, and any other count goes through
     * TextFormatter.formatCount.
     */
    private void updateLikeCount() {
        if (null == article){
            return;
        }
        likeButton.setLiked("1".equals(article.like));
        if (article.likeNum <= 0) {
            likeCountText.setText(R.string.like);
        } else {
            likeCountText.setText(TextFormatter.formatCount(article.likeNum));
        }
    }

    /**
     * Uses the same label-or-count scheme for comments; it is called from onCreate and from the
     * broadcast receiver.
     */
    final void updateCommentCount() {
        if (null == article){
            return;
        }
        if (article.commentNum <= 0) {
            commentCountText.setText(R.string.comment);
        } else {
            commentCountText.setText(TextFormatter.formatCount(article.commentNum));
        }
    }

    /**
     * Uses the same label-or-count scheme for shares; the share broadcast calls it after
     * incrementing shareNum.
     */
    final void updateShareCount() {
        if (null == article){
            return;
        }
        if (article.shareNum <= 0) {
            shareCountText.setText(R.string.share);
        } else {
            shareCountText.setText(TextFormatter.formatCount(article.shareNum));
        }

    }

    @Override
    public void onClick(View v) {
        // The icon and the count text of the comment and share actions lead to the same handler.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_like:
                likeButton.onClick(likeButton);
                break;
            case R.id.tv_comment:
            case R.id.iv_comment:
                // The last two arguments tell the dialog whether the article has no comments yet
                // and which screen opened it.
                VskitCommnetListDialogFragment.newInstance(article.topicId, article.id, article.commentNum == 0, "TAG_MICRO_BLOG").show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_share:
            case R.id.iv_share:
                ShareUtils.showArticleShareDialog(getSupportFragmentManager(), article, ShareUtils.getShareUrl());
                break;
            case R.id.iv_download:
                // Request code 1 links this request to case 1 in onRequestPermissionsResult, which
                // resumes the download once the permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrentImage();
                } else {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The loop stops at the first denied result, so the download only runs when every
                // requested permission was granted.
                boolean granted = true;
                for (int result : grantResults) {
                    granted = result == PackageManager.PERMISSION_GRANTED;

                    if (!granted) {
                        break;
                    }
                }
                if (granted) {
                    downloadCurrentImage();
                }
                break;
        }
    }

    private void downloadCurrentImage() {
        if (null == article){
            return;
        }
        // Guards the list access below; the index must lie inside microblogVOS.
        if (article.microblogVOS == null || article.microblogVOS.size() <= position) {
            return;
        }

        MicroBlog microBlog = article.microblogVOS.get(position);
        String imageUrl = null;
        if (microBlog != null) {
            // The original image is preferred and the webp version is the fallback. A null
            // MicroBlog, or both URLs empty, means nothing is downloaded.
            if (!TextUtils.isEmpty(microBlog.originUrl)) {
                imageUrl = microBlog.originUrl;
            } else if (!TextUtils.isEmpty(microBlog.webpUrl)) {
                imageUrl = microBlog.webpUrl;
            }
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // The files go under the external storage root, which is why WRITE_EXTERNAL_STORAGE is
        // checked before this method is reached.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/AfricaNews/MicroBlog/";
        DownloadCallbacks.Listener listener = new DownloadCallbacks.Listener() {
            @Override
            public void onFinished() {
                // onFinished can come from the download thread, so the ImageSavedRunnable is
                // posted to the UI thread.
                MicroBlogPhotoActivity.this.runOnUiThread(ImageSavedRunnable.INSTANCE);
            }
        };

        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(dirPath)) {
            FileDownloader fileDownloader = new FileDownloader(dirPath, listener, imageUrl, this);
            // FileDownloader runs as a Runnable on its own thread, which keeps the network and
            // disk work off the main thread.
            new Thread(fileDownloader).start();
        }
    }

    /**
     * By the time this is called the LikeButton has already switched its icon; likeArticle then
     * confirms the change or reverts it.
     */
    @Override
    public void liked(LikeButton likeButton) {
        likeArticle(true);
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        likeArticle(false);
    }

    private void likeArticle(final boolean like) {
        if (null == article){
            return;
        }
        // The like is keyed by topicId and sent as "1" to like or "0" to unlike.
        ApiFactory.createService(ApiService.class)
                .circleLike(article.topicId, null, like ? "1" : "0")
                .enqueue(new retrofit2.Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CircleBaseResponse> call,
                                           @NonNull Response<CircleBaseResponse> response) {
                        // The request counts as failed if the HTTP call failed, the body is null
                        // or the body reports failure. The button is then set back to its state
                        // before the tap, and the article is not changed.
                        if (!(response.isSuccessful()
                                && response.body() != null
                                && response.body().isSuccessful())) {
                            likeButton.setLiked(!like);
                            return;
                        }

                        // The local state is changed only after the server accepts the toggle. For
                        // example, likeNum 7 becomes 8 on a like and 6 on an unlike.
                        article.like = like ? "1" : "0";
                        if(like) {
                            article.likeNum = article.likeNum + 1;
                        } else {
                            article.likeNum = article.likeNum - 1;
                        }
                        updateLikeCount();

                        // Other screens can follow this broadcast to update the same article's
                        // like state; key_is_from_bottom is false for this screen.
                        Intent intent = new Intent();
                        intent.setAction("action_like_status");
                        intent.putExtra("key_article_id", article.id);
                        intent.putExtra("key_like_status", "1".equals(article.like));
                        intent.putExtra("key_is_from_bottom", false);
                        LocalBroadcastManager.getInstance(App
                                .getInstance())
                                .sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(@NonNull Call<CircleBaseResponse> call, @NonNull Throwable t) {
                        // A network error reverts the icon the same way a rejected response does.
                        likeButton.setLiked(!like);
                    }
                });
    }

    @Override
    public void onPhotoClick() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The state monitor's start and stop calls follow the onStart and onStop lifecycle pair.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(),"onStart#()V",null,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(),"onStop#()V",null,this);
    }
}
