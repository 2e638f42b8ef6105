/*
 * Shared homepage screen for a followed label. onCreate inflates a collapsing header, builds the
 * tab pager from the fragments and titles a subclass supplies, wires header resizing for the
 * expandable description, then calls loadData2 so the subclass asks the presenter for data. The
 * presenter answers through the LeagueView callbacks: showToast sets the title, showAlert the
 * description, showCount the follower number, showText and showTextPair the links, and
 * setFollowed2 the follow button. showToast and showText also enlarge the app bar after layout
 * through posted runnables. An RxBus subscription, disposed in onDestroy, copies follow changes
 * for the same label id into the loaded data and the button.
 */
package com.fentedex.news.follow.homepage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.motion.MotionLayout;
import android.support.constraint.motion.TransitionAdapter;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.common.mvpbase.BaseActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.football.adapter.MatchPagerAdapter;
import com.fentedex.news.football.contract.LeagueContract;
import com.fentedex.news.football.model.LeagueModel;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.football.widget.LeagueCollapsibleToolbar;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.StatusBarUtils2;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.fentedex.news.widget.base.ReadMoreTextView;
import com.netease.tech.uibus.UIBusService;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The click handlers for the link, banner and follow button read mPresenter.followData's id and
 * followType directly, so they depend on the presenter having loaded a label.
 */
public abstract class BaseFollowHomepageActivity extends BaseActivity<LeaguePresenter, LeagueModel>
        implements View.OnClickListener, LeagueContract.LeagueView, FollowButton.OnFollowClickListener {
    protected AppBarLayout appBar;

    protected LeagueCollapsibleToolbar collapsingToolbar;

    protected TextView titleText;

    protected ReadMoreTextView detailText;

    protected TextView numText;

    protected TextView linkText;

    protected TextView followersText;

    protected FollowButton followButton;

    protected CircleImageView logoView;

    protected AppCompatImageView backButton;

    protected AppCompatImageView shareButton;

    protected AppCompatImageView backgroundImage;

    protected View maskView;

    protected ImageView topicIcon;

    protected ImageView marketBanner;

    private View statusBarHolder;

    private View statusBar;

    protected TabLayout tabLayout;

    private RtlViewPager viewPager;

    protected String followId;

    private Disposable subscription;

    private List<Fragment> fragments = new ArrayList<>(8);

    private ArrayList<String> titles = new ArrayList<>(8);

    /**
     * Holds the raw description text last passed to showAlert.
     */
    String detailString;

    /**
     * Cached app bar height in pixels. 0 means not yet measured, so the expand and collapse
     * callbacks read it from the view on first use. showToast and showText overwrite it with the
     * height they measure just before enlarging the bar.
     */
    int appBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.getInstance().setActivityLocale(this, CountryManager.getLanguageCode());
        setContentView(R.layout.activity_league_follow);

        followId = getIntent().getStringExtra("followId");

        findViewById(R.id.main_content);
        appBar = findViewById(R.id.app_bar);
        collapsingToolbar = findViewById(android.support.design.R.id.container);
        statusBarHolder = findViewById(R.id.statusbar_holder);
        titleText = findViewById(R.id.tv_name);
        detailText = findViewById(R.id.tv_detail);
        backgroundImage = findViewById(R.id.iv_bg);
        maskView = findViewById(R.id.iv_mask_dark);
        topicIcon = findViewById(R.id.iv_topic);
        marketBanner = findViewById(R.id.iv_market);
        numText = findViewById(R.id.tv_num);
        linkText = findViewById(R.id.tv_link);
        followersText = findViewById(R.id.tv_followers);
        followButton = findViewById(R.id.fb_follow);
        logoView = findViewById(R.id.iv_logo);

        statusBar = findViewById(R.id.statusbar);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp_content);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Posted so it runs after layout. It adds the status bar height to the toolbar's minimum
        // height, so the collapsed header leaves room for the status bar.
        collapsingToolbar.post(() -> {
            collapsingToolbar.setMinimumHeight(collapsingToolbar.getMinimumHeight()
                    + StatusBarUtils2.getStatusBarHeight((Context) BaseFollowHomepageActivity.this));
        });

        StatusBarUtils2.setupStatusBar(this, statusBar);
        StatusBarUtils2.setupStatusBar(this, 0, statusBarHolder);

        // Each subclass hook is called once here, before loadData2 runs.
        fragments.addAll(createFragments());
        titles.addAll(createTitles());
        MatchPagerAdapter adapter = new MatchPagerAdapter(getSupportFragmentManager(),
                fragments, titles);
        viewPager.setAdapter(adapter);

        // Keeps up to 9 pages on each side alive, so switching tabs does not recreate the pages'
        // fragments.
        viewPager.setOffscreenPageLimit(9);

        // With no titles the tab strip is hidden, but it is still bound to the pager below.
        if (titles.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
        }

        tabLayout.setupWithViewPager(viewPager);
        // Hook for subclasses once the pager and tabs are bound; the default does nothing.
        onViewPagerBound(viewPager);

        // Both callbacks capture and mutate this same LayoutParams instance before reassigning it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

        detailText = findViewById(R.id.tv_detail);
        detailText.setCallBack(new ReadMoreTextView.ExpandCallback() {
            @Override
            public void onExpand() {
                // Cached on the first toggle, so every later expand and collapse computes from
                // that base instead of from the height it just set.
                if (appBarHeight == 0) {
                    appBarHeight = appBar.getHeight();
                }

                // Adds one line height for each line beyond three. Example: a 600px base, 7 lines
                // and 40px lines give 600 + 4 * 40 = 760.
                params.height = appBarHeight + (detailText.getLineCount() - 3) * detailText.getLineHeight();
                appBar.setLayoutParams(params);
                appBar.requestLayout();
            }

            @Override
            public void onCollapse() {
                if (appBarHeight == 0) {
                    appBarHeight = appBar.getHeight();
                }

                // Subtracts from the cached base rather than from the expanded height. With the
                // line count back at 3 the result is the base height; with 7 lines of 40px on a
                // 600px base it would be 440.
                params.height = appBarHeight - (detailText.getLineCount() - 3) * detailText.getLineHeight();
                appBar.setLayoutParams(params);
                appBar.requestLayout();
            }
        });

        // Runs only after all views and the pager exist, because the LeagueView callbacks it leads
        // to write into them.
        loadData2();

        // Listens for FollowLabelHolder events on the bus. An event is applied only once the
        // presenter has loaded followData and only when the event's label id matches that data's
        // id; otherwise it is dropped.
        subscription = RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(event -> { FollowLabelHolder holder = (FollowLabelHolder) event;
                    FollowLabelData data = mPresenter.followData;
                    if (data != null) {
                        String id = data.id;
                        if (TextUtils.equals(holder.followLabel.id, id)) {
                            // The model is updated first, so followData.isFollowed and the button
                            // state agree.
                            data.setFollowed(holder.followLabel.isFollowed);
                            setFollowed2(data.isFollowed);
                        }
                    }
                });
    }

    protected void onViewPagerBound(RtlViewPager viewPager) {

    }

    protected abstract List<Fragment> createFragments();

    protected abstract List<String> createTitles();

    protected abstract void loadData2();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the subscription stops bus events from reaching this activity's views after it
        // is destroyed.
        RxBus.disposeDisposable(subscription);
    }

    @Override
    public final void showLoading() {
        // The loading state here only sets the topic icon.
        topicIcon.setImageResource(R.drawable.ic_topic);
    }

    @Override
    public final void showErrorCode(int code) {

    }

    @Override
    public final void hideLoading() {
        // Hides and clears the follower count row and hides the follow button. showCount shows the
        // row again for counts of 100 or more.
        numText.setVisibility(View.GONE);
        numText.setText("");

        followersText.setVisibility(View.GONE);
        followersText.setText("");

        followButton.setVisibility(View.GONE);
    }

    @Override
    public final void showToast(final String text) {
        // Used as the title setter. SpCoverage and Tag labels get a leading '#', so "Football"
        // becomes "#Football". Other types, or a null followData, keep the text unchanged.
        String newText = text;

        if (mPresenter.followData != null) {
            if (TextUtils.equals("SpCoverage", mPresenter.followData.followType)
                    || TextUtils.equals("Tag", mPresenter.followData.followType)) {
                newText = String.format("#%s", text);
            }
        }

        titleText.setText(newText);


        // Posted so the measured width and height are known. The pivot sits at the right edge in
        // RTL and at the left edge otherwise, vertically centred, so any scaling of the title
        // keeps its start side fixed.
        titleText.post(() -> {
            if (RtlUtils.isRtl(BaseFollowHomepageActivity.this)) {
                titleText.setPivotX(titleText.getMeasuredWidth());
                titleText.setPivotY(titleText.getHeight() / 2.0f);
            } else {
                titleText.setPivotX(0.0f);
                titleText.setPivotY(titleText.getHeight() / 2.0f);
            }
        });


        // After layout, the app bar grows by the title's height: a 600px bar with a 120px title
        // becomes 720px. This also resets the appBarHeight cache used by the description
        // callbacks.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

                appBarHeight = appBar.getHeight();
                params.height = appBarHeight + titleText.getHeight();
                appBar.setLayoutParams(params);
                appBar.requestLayout();
            }
        });

        collapsingToolbar.setTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                super.onTransitionStarted(motionLayout, startId, endId);
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                super.onTransitionChange(motionLayout, startId, endId, progress);

                // Recomputed on every frame in RTL, because changing maxLines below can change the
                // measured width.
                if (RtlUtils.isRtl(motionLayout.getContext())) {
                    titleText.setPivotX(titleText.getMeasuredWidth());
                    titleText.setPivotY(titleText.getHeight() / 2.0f);
                }
                // 折叠超过0.3时标题只显示一行，否则不限行数
                if (progress > 0.3f) {
                    // The checks avoid calling setMaxLines again on each transition frame when the
                    // value is already set.
                    if (titleText.getMaxLines() != 1) {
                        titleText.setMaxLines(1);
                    }
                } else {
                    if (titleText.getMaxLines() != Integer.MAX_VALUE) {
                        titleText.setMaxLines(Integer.MAX_VALUE);
                    }
                }

                // The title's height changes with maxLines, so the vertical centre pivot is
                // refreshed on every frame.
                titleText.setPivotY(titleText.getHeight()/2.0f);
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                super.onTransitionCompleted(motionLayout, currentId);
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
                super.onTransitionTrigger(motionLayout, triggerId, positive, progress);
            }
        });
    }

    @Override
    public final void showAlert(final String text) {
        this.detailString = text;
        detailText.setText(text);
    }

    @Override
    public final void showTimestamp(long timestamp) {

    }

    @Override
    public final void showCount(int count) {
        // The count row appears only from 100 upward: 99 hides and clears both views, while 100
        // shows the followers label and TextFormatter.formatCount's text.
        if (count < 100) {
            numText.setVisibility(View.GONE);
            numText.setText("");

            followersText.setVisibility(View.GONE);
            followersText.setText("");
        } else {
            numText.setVisibility(View.VISIBLE);
            followersText.setVisibility(View.VISIBLE);

            followersText.setText(R.string.followers);

            String text = TextFormatter.formatCount(count);
            numText.setText(text);
        }

        // Visibility of the count row has just changed, so the toolbar scene is rebuilt to match
        // the new layout.
        collapsingToolbar.rebuildScene();
    }

    @Override
    public final void showText(final String text) {
        linkText.setText(text);

        // A click reports the source link, then opens the text as a URI through UIBusService. If
        // no UIBusService is registered, only the report is sent.
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = mPresenter.followData.id;
                builder.action = "button_click";
                builder.referrer = "editor_mainpage_sourcelink";
                builder.actionParam = mPresenter.followData.followType;
                builder.sourceType = "2";
                AnalyticsReporter.reportEvent(builder.build());

                UIBusService uiBusService = ServiceLocator.getService(UIBusService.class);
                if (uiBusService != null) {
                    uiBusService.openUri(Uri.parse(text), null);
                }
            }
        });

        // After layout, the app bar grows by a fixed 21dp for the link row; at a density of 2 that
        // is 42px.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

                appBarHeight = appBar.getHeight();
                params.height = appBarHeight + DensityUtils.dp2px(getApplicationContext(), 21);
                appBar.setLayoutParams(params);
                appBar.requestLayout();
            }
        });

    }

    @Override
    public final void showTextPair(String icon, final String text) {
        // The banner is made visible whatever the icon is. The image and click handler are set
        // only when the icon URL is non-empty.
        marketBanner.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(icon)) {
            ImageLoadUtils.loadImage(this, icon, marketBanner, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
            
            marketBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty link leaves the click without effect, and nothing is reported.
                    if (!TextUtils.isEmpty(text)) {
                        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                        builder.itemId = mPresenter.followData.id;
                        builder.action = "button_click";
                        builder.actionParam = mPresenter.followData.followType;
                        builder.referrer = "editor_mainpage_banner";
                        builder.sourceType = "2";
                        AnalyticsReporter.reportEvent(builder.build());
                        
                        Uri uri = Uri.parse(text);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 没有可打开该链接的应用时忽略
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void setFollowed2(boolean isFollow) {
        // The subclass's follow and unfollow permissions decide what the button allows. The
        // listener is set again on every call.
        followButton.updateFollowState(isFollow, isFollowEnabled(), isUnfollowEnabled());
        followButton.setFollowListener(this);
    }

    @Override
    public void showEmpty() {
        shareButton.setVisibility(View.GONE);
    }

    @Override
    public void showNotice(String imageUrl) {
        ImageLoadUtils.loadImage(this, imageUrl, backgroundImage, R.drawable.bg_league_follow, R.drawable.bg_league_follow);
    }

    @Override
    public void showFollowLabel(FollowLabelData followData) {
        // The avatar is bound only on non-tablet devices; on tablets logoView is left as it is.
        if (!DensityUtils.isTablet(this)) {
            FollowManager.getInstance().bindVipAvatar(logoView, followData);
        }
    }

    /**
     * Helper for subclasses: shows the dark overlay over the header background.
     */
    protected final void showMask() {
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_share) {
            // The share click is reported only once label data has loaded, but the share dialog
            // opens either way.
            FollowLabelData data = mPresenter.followData;
            if (data != null) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = data.id;
                builder.actionParam = data.followType;
                builder.action = "22";
                builder.referrer = "follow_page";
                builder.sourceType = "2";
                AnalyticsReporter.reportEvent(builder.build());
            }

            String title = getShareTitle();
            ShareUtils.showShareDialog(getSupportFragmentManager(), title, null);
        }
    }

    protected abstract String getShareTitle();

    /**
     * Uses the views found in onCreate, so it must be called after it. It clears the background
     * image, which a later showNotice call would load again.
     */
    public final void applyLightTheme() {
        int textColor = getResources().getColor(R.color.dark);

        StatusBarUtils2.setLightStatusBar(this);
        titleText.setTextColor(textColor);
        detailText.setTextColor(getResources().getColor(R.color.bluey_grey));
        numText.setTextColor(textColor);
        backgroundImage.setImageDrawable(null);
        followersText.setTextColor(textColor);

        int backColor = getResources().getColor(R.color.charcoal_grey);
        Drawable backDrawable = DrawableUtils.getTintedDrawable(this, R.drawable.ic_back_svg_white, backColor);
        backButton.setImageDrawable(backDrawable);

        Drawable shareDrawable = DrawableUtils.getTintedDrawable(this, R.drawable.svg_share_whats_app, backColor);
        shareButton.setImageDrawable(shareDrawable);

    }

    protected abstract boolean isFollowEnabled();

    protected abstract boolean isUnfollowEnabled();

    @Override
    public final void onFollowClick(FollowButton holder) {
        // The click is reported before following is handed to the presenter's
        // observeFollowChanges.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = mPresenter.followData.id;
        builder.actionParam = mPresenter.followData.followType;
        builder.action = "button_click";
        builder.referrer = "editor_mainpage_follow";
        builder.sourceType = "2";
        AnalyticsReporter.reportEvent(builder.build());

        mPresenter.observeFollowChanges();
    }
}
