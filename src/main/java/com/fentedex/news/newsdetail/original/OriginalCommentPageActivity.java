/*
 * Hosts a comments page for a ListArticle passed in by start(). The Intent carries the article and
 * a show-input flag, and the page slides up from the bottom. onCreate adds an
 * OriginalCommentsFragment to fl_container unless one is already there, and wires the ll_comment
 * bar to open a CommentInputDialogFragment for the article's topicId. When the flag is set, it
 * opens that dialog after a one-second delay. It also subscribes to OriginalCommentLoadResult
 * events on RxBus. onDestroy disposes that subscription and cancels any pending delayed open.
 */
package com.fentedex.news.newsdetail.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.OriginalCommentLoadResult;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.StatusBarUtils2;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

public class OriginalCommentPageActivity extends BaseActivity2 implements View.OnClickListener {
    View commentView;
    private io.reactivex.disposables.Disposable loadDisposable;
    private ListArticle article;
    private boolean showInput;

    /**
     * z becomes the show_input extra; when true, onCreate opens the comment dialog one second
     * after creation.
     */
    public static void start(Activity activity, ListArticle listArticle, boolean z) {
        Intent intent = new Intent(activity, OriginalCommentPageActivity.class);
        intent.putExtra("article", listArticle);
        intent.putExtra("show_input", z);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A value of 1 requests portrait; if the request throws, the error is logged and the
            // page still loads.
            setRequestedOrientation(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_comments_original_news);
        // The status-bar helpers run only on API 23 and above; older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtils2.initStatusBar(this);
            StatusBarUtils2.setLightStatusBar(this);
        }
        this.article = (ListArticle) getIntent().getParcelableExtra("article");
        this.showInput = getIntent().getBooleanExtra("show_input", false);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        OriginalCommentsFragment originalCommentsFragment = (OriginalCommentsFragment) supportFragmentManager.findFragmentById(R.id.fl_container);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation and two never stack.
        if (originalCommentsFragment == null) {
            OriginalCommentsFragment newInstance = OriginalCommentsFragment.newInstance(this.article, "TAG_ARTICLE");
            supportFragmentManager.beginTransaction().add(R.id.fl_container, newInstance).setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right).commit();
        }
        this.commentView = findViewById(R.id.ll_comment);
        this.commentView.setOnClickListener(this);
        if (this.showInput) {
            // Delayed so the dialog opens after the page has settled; onDestroy removes it.
            ThreadUtils.postToMainDelayed(this.showInputTask, 1000L);
        }
        this.loadDisposable = RxBus.SingletonHolder.getInstance().toObservable(OriginalCommentLoadResult.class).subscribe(new LoadResultConsumer(this));
    }

    /**
     * Held in a single field so the same Runnable instance can be removed from the main-thread
     * queue in onDestroy.
     */
    private final Runnable showInputTask = this::showCommentInput;

    final void showCommentInput() {
        // With no article or topic id there is no thread to post to, and a finishing page takes
        // no dialog, so the dialog is not shown.
        if (!(this.article == null || this.article.topicId == null || isFinishing())) {
            CommentInputDialogFragment.newInstance(this.article.topicId).show(getSupportFragmentManager(), "TAG_ARTICLE");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.disposeDisposable(this.loadDisposable);
        ThreadUtils.removeFromMain(this.showInputTask);
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish(), pairing push_bottom_out with the
        // push_bottom_in used in start().
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_comment) {
            showCommentInput();
        }
    }
}
