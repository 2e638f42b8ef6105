/*
 * Hosts a special-topic page on the shared follow-homepage base: a header image, logo and mask sit
 * above a single list fragment with no tab titles. Static starters pack the topic id, either a
 * list article or an article id, and a referrer into the intent. onCreate reads these back,
 * reports a view event, and makes the header mask more opaque as the app bar collapses. The
 * fragment calls back into this activity to reload the cover, collapse the app bar and open
 * comment input.
 */
package com.fentedex.news.specialtopic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.follow.homepage.BaseFollowHomepageActivity;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 专题页
 *
 */
public class SpecialTopicActivity extends BaseFollowHomepageActivity {

    /**
     * Package-visible so the list fragment can reveal it and attach a click listener once a
     * comment target is known; it is hidden at creation.
     */
    View floatCommentButton;

    /**
     * Each starter puts only one of the two extras, the parcel or the plain id, and both fields
     * are forwarded to the fragment as they are.
     */
    private ListArticle listArticle;

    private String articleId;
    private String referrer;

    /**
     * Returns without launching when topicId is empty; the article travels as a parcelable extra
     * and may be null.
     */
    public static void startWithArticle(Context context, String topicId, @Nullable ListArticle listArticle, @Nullable String referrer) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }

        Intent intent = new Intent(context, SpecialTopicActivity.class);
        intent.putExtra("followId", topicId);
        intent.putExtra("LIST_ARTICLE", listArticle);
        intent.putExtra("REFER", referrer);
        context.startActivity(intent);
    }

    /**
     * Same as startWithArticle but passes only the article id; an empty topicId again means no
     * launch.
     */
    public static void startWithArticleId(Context context, String topicId, @Nullable String articleId, @Nullable String referrer) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }

        Intent intent = new Intent(context, SpecialTopicActivity.class);
        intent.putExtra("followId", topicId);
        intent.putExtra("ARTICLE_ID", articleId);
        intent.putExtra("REFER", referrer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so these fields are already set before any
        // base-class setup runs that might call the overrides below, such as createFragments.
        listArticle = getIntent().getParcelableExtra("LIST_ARTICLE");
        articleId = getIntent().getStringExtra("ARTICLE_ID");
        referrer = getIntent().getStringExtra("REFER");
        super.onCreate(savedInstanceState);
        backgroundImage.setImageResource(R.drawable.bg_special_topic_header);
        showMask();
        //隐藏分割线
        findViewById(R.id.divider).setVisibility(View.GONE);
        floatCommentButton = findViewById(R.id.float_btn_comment);
        floatCommentButton.setVisibility(View.GONE);
        // The view report uses the topic as item id and the article as action parameter, taken
        // from the parcel if present and otherwise from the plain id; both may be null.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = followId;
        builder.sourceType = "8";
        builder.action = "special_topic";
        builder.referrer = referrer;
        builder.actionParam = listArticle != null ? listArticle.getId() : articleId;
        AnalyticsReporter.reportEvent(builder.build());
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset runs from 0 when expanded down to minus the scroll range, so the
            // ratio goes from 0 to 1 and alpha from 128 to 255. For example, -100 of 200 gives
            // 0.5, alpha 128+63=191 and color 0xBF1B1E25. A zero scroll range with offset 0 gives
            // NaN, which casts to 0 and leaves alpha at 128.
            float curVerticalOffset = -verticalOffset / Float.valueOf(appBarLayout.getTotalScrollRange());
            int alpha = 128 + (int) (curVerticalOffset * 127);
            int color =  0x1b1e25 | (alpha << 24);
            maskView.setBackgroundColor(color);
        });
    }

    @Override
    protected final List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SpecialTopicFragment.newInstance(this.followId, listArticle, articleId));
        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        return Collections.emptyList();
    }

    @Override
    protected final void loadData2() {
        // Fetches the topic's follow detail using the "SpCoverage" type string; ensureCoverLoaded
        // reuses this for retries.
        mPresenter.loadFollowDetail(this.followId, "SpCoverage");
    }

    @Override
    public final void showEmpty() {

    }

    @Override
    protected final String getShareTitle() {
        // Assumes the presenter is a LeaguePresenter, and the cast fails otherwise. With no follow
        // data yet, the text is just a newline followed by the share URL.
        FollowLabelData label = ((LeaguePresenter) mPresenter).followData;
        StringBuilder sharText = new StringBuilder()
                .append(label != null ? getString(R.string.special_topic_share, label.name) : "")
                .append("\n")
                .append(ShareUtils.getShareUrl());
        return sharText.toString();
    }

    @Override
    public final void showNotice(String url) {
        // The header drawable serves as both placeholder and error image, so a failed load keeps
        // the default header.
        ImageLoadUtils.loadImage(this, url, backgroundImage, R.drawable.bg_special_topic_header, R.drawable.bg_special_topic_header);
    }

    @Override
    public final void showFollowLabel(FollowLabelData followData) {
        // A missing logo URL shows the default logo directly instead of starting a load.
        if (TextUtils.isEmpty(followData.logo)) {
            logoView.setImageResource(R.drawable.special_topic_logo);
            return;
        }
        ImageLoadUtils.loadImage(this, followData.logo, logoView, R.drawable.special_topic_logo, R.drawable.special_topic_logo);
    }

    /**
     * fragment重试加载时调用，关注数据为空时重新加载
     */
    public final void ensureCoverLoaded() {
        // Reloads only when no follow data has arrived yet, so a list retry does not refetch a
        // cover that is already loaded.
        if (((LeaguePresenter) mPresenter).followData == null) {
            loadData2();
        }
    }

    @Override
    protected final boolean isFollowEnabled() {
        return false;
    }

    @Override
    protected final boolean isUnfollowEnabled() {
        return true;
    }

    /**
     * 展示并处理评论输入框
     *
     * @param id
     */
    final void showCommentInput(String id) {
        // Opens the comment dialog for the given id under the tag "TAG_ARTICLE", then reports the
        // click with the topic as item id.
        CommentInputDialogFragment.newInstance(id).show(getSupportFragmentManager(), "TAG_ARTICLE");
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = followId;
        builder.action = "button_click";
        builder.referrer = "special_topic";
        AnalyticsReporter.reportEvent(builder.build());
    }

    /**
     * 设置收起展开状态
     *
     * @param expand
     * @param animator
     */
    public final void setAppBarExpanded(boolean expand, boolean animator) {
        appBar.setExpanded(expand, animator);
    }
}
