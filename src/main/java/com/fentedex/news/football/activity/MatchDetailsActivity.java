/*
 * Shows one football match: a header with team logos, names, subscribe button, status and fan
 * voting, above five tabbed pages. The screen starts from either a parcelled Match or a bare match
 * id. onCreate asks the presenter to load match info, and the MatchDetailsContract view callbacks
 * (showMatch, showTeams, showScore, showStatus, onMatchInfoLoaded and others) then fill the header
 * and, for an id-only start, build the tabs. The match field is shared with the package's helper
 * listeners and runnables. The subscribe button's tag carries the same Match to the subscribe and
 * unsubscribe requests.
 */
package com.fentedex.news.football.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.motion.MotionLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.common.mvpbase.BaseActivity;
import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.football.adapter.MatchPagerAdapter;
import com.fentedex.news.football.contract.MatchDetailsContract;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.data.SubscribeResult;
import com.fentedex.news.football.fragment.H2HFragment;
import com.fentedex.news.football.fragment.LinesupFragment;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.fentedex.news.football.fragment.TimelineFragment;
import com.fentedex.news.football.model.MatchDetailsModel;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.presenter.MatchDetailsPresenter;
import com.fentedex.news.football.widget.SubscribeButton;
import com.fentedex.news.football.widget.SubscribeButtonClickListener;
import com.fentedex.news.football.widget.VoteViewGroup;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.StatusBarUtils2;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.vskit.fragment.CommentsFragment;
import com.transsnet.news.more.common.R;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the pager listener that slides the comment bar, the click handler for the back,
 * share, vote and write buttons, and the subscribe button's status listener.
 */
public class MatchDetailsActivity extends BaseActivity<MatchDetailsPresenter, MatchDetailsModel> implements ViewPager.OnPageChangeListener, View.OnClickListener, MatchDetailsContract.MatchDetailsView, SubscribeButton.StatusListener, CommentsFragment.MatchInteractionListener {
    private RtlViewPager viewPager;
    private AppCompatImageView backButton;
    private AppCompatImageView shareButton;
    private TabLayout tabLayout;
    private View statusBar;
    private View statusbarHolder;
    private ImageView homeLogo;
    private ImageView awayLogo;
    private TextView awayName;
    private TextView homeName;
    private TextView title;
    /**
     * Package-private so SubscribedStateRunnable can set its state; its tag holds the Match used
     * by the subscribe requests.
     */
    SubscribeButton subscribeButton;
    private TextView statusText;
    /**
     * setupFragments fixes the order, and index 1 is the comments page, which onMatchInfoLoaded
     * and onPageScrolled both assume.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Null after an id-only start until showMatch supplies one; LeagueFollowClickListener reads it
     * directly.
     */
    Match match;
    /**
     * Package-private because MinHeightRunnable adjusts its minimum height.
     */
    MotionLayout motionLayout;
    private VoteViewGroup voteView;
    private TextView voteAwayButton;
    private TextView voteHomeButton;
    /**
     * Set by showTeams; the share text gets its team line only when both names are non-empty.
     */
    private String homeTeamName;
    private String awayTeamName;
    /**
     * Stays null until setupFragments runs, so the write button does nothing before then.
     */
    private CommentsFragment commentsFragment;
    private TextView writeButton;
    private LinearLayout commentContainer;
    /**
     * Default display width in pixels, the distance the comment bar moves over one page of
     * swiping; it is read once in onCreate.
     */
    private int screenWidth;
    /**
     * Id from the MATCH_ID extra, used to load info when no Match extra was passed.
     */
    private String matchId;
    /**
     * Set by showLoading and never cleared here, so once true every later showStatus leaves both
     * vote buttons without listeners.
     */
    private boolean votingDisabled;

    /**
     * With a full Match the tabs are built right away in onCreate.
     */
    public static void startWithMatch(Context context, Match match) {
        Intent intent = new Intent(context, MatchDetailsActivity.class);
        intent.putExtra("MATCH", match);
        context.startActivity(intent);
    }

    /**
     * With only an id the tabs wait until showMatch delivers the Match.
     */
    public static void startWithMatchId(Context context, String matchId) {
        Intent intent = new Intent(context, MatchDetailsActivity.class);
        intent.putExtra("MATCH_ID", matchId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the language code from CountryManager to this activity before the layout is
        // inflated.
        LocaleUtils.getInstance();
        LocaleUtils.setActivityLocale(this, CountryManager.getLanguageCode());
        setContentView(R.layout.activity_match_details);
        // Either extra may be absent; match stays null when only the id was passed.
        match = getIntent().getParcelableExtra("MATCH");
        matchId = getIntent().getStringExtra("MATCH_ID");

        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp_content);
        statusBar = findViewById(R.id.statusbar);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        statusbarHolder = findViewById(R.id.statusbar_holder);
        homeLogo = findViewById(R.id.iv_home_logo);
        awayLogo = findViewById(R.id.iv_away_log);
        awayName = findViewById(R.id.tv_away_name);
        homeName = findViewById(R.id.tv_home_name);
        title = findViewById(R.id.tv_title);
        subscribeButton = findViewById(R.id.tv_score);
        subscribeButton.setTextColor(Color.WHITE);
        statusText = findViewById(R.id.tv_status);
        voteView = findViewById(R.id.vote_view);
        voteAwayButton = findViewById(R.id.vote_away);
        voteHomeButton = findViewById(R.id.vote_home);
        motionLayout = findViewById(android.support.design.R.id.container);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // onSubscribed and onUnsubscribed read the match from this tag; it may be null here, and
        // showMatch refreshes it.
        subscribeButton.setTag(match);
        subscribeButton.setOnClickListener(new SubscribeButtonClickListener(subscribeButton, this, getSupportFragmentManager()));
        // The vote buttons start with this activity as handler; showStatus and showLoading later
        // replace or remove these listeners.
        voteAwayButton.setOnClickListener(this);
        voteHomeButton.setOnClickListener(this);
        writeButton = findViewById(R.id.write_btn);
        writeButton.setOnClickListener(this);
        commentContainer = findViewById(R.id.ll_comment_container);

        /**
         * grow the motion layout's minimum height by the status bar height.
         */
        motionLayout.post(new MinHeightRunnable(this));

        StatusBarUtils2.applyStatusBarHeight(this, statusBar);
        StatusBarUtils2.applyStatusBarColor(this, Color.TRANSPARENT, statusbarHolder);

        // Returns without building tabs when match is null; showMatch calls it again later.
        setupFragments();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();


        // Loads by the Match's own id when one exists, otherwise by the extra id.
        if (match != null){
            mPresenter.loadMatchInfo(match.getMatchId());
        } else {
            mPresenter.loadMatchInfo(matchId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the five pages and their five titles in the same order, and both lists go together to
     * MatchPagerAdapter, so they must stay in step when a page is added or moved.
     */
    private void setupFragments() {
        if (match == null) {
            return;
        }
        // 新闻
        fragments.add(NewsListFragment.newInstance(
                match.getHomeFollowId(), match.getAwayFollowId(), match.getMatchId()
        ));

        // 评论
        commentsFragment = CommentsFragment.newInstance(match.getPostId(), "TAG_FOOTBALL");
        fragments.add(commentsFragment);
        // 时间线
        fragments.add(TimelineFragment.newInstance(match.getMatchId()));
        // 阵容
        fragments.add(LinesupFragment.newInstance(match));
        // 历史战绩
        fragments.add(H2HFragment.newInstance(match));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.news));
        titles.add(getString(R.string.no_comments));
        titles.add(getString(R.string.timeline));
        titles.add(getString(R.string.linesup));
        titles.add(getString(R.string.htoh));

        MatchPagerAdapter adapter = new MatchPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(adapter);
        // A limit of 20 is above the five pages, so all of them stay attached and keep their state
        // when swiped away.
        viewPager.setOffscreenPageLimit(20);

        tabLayout.setupWithViewPager(viewPager);
        // Registered after the adapter and tabs are set, so scroll callbacks can drive the comment
        // bar's position.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        if (RtlUtils.isRtl(this)) {
            commentContainer.setTranslationX(-screenWidth + screenWidth * (i + v));
        } else {
            commentContainer.setTranslationX(screenWidth - screenWidth * (i + v));
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public final void showScore(String homeLogoUrl, String awayLogoUrl) {

        FollowLabelData homeData = new FollowLabelData();
        homeData.id = match.getHomeFollowId();
        homeData.bizType = "2";
        homeData.followType = "Tag";
        homeLogo.setOnClickListener(new HomeLogoFollowListener(this, homeData));
        FollowLabelData awayData = new FollowLabelData();
        awayData.id = match.getAwayFollowId();
        awayData.bizType = "2";
        awayData.followType = "Tag";
        awayLogo.setOnClickListener(new AwayLogoFollowListener(this, awayData));
        ImageLoadUtils.loadImageCacheOnly(this, homeLogoUrl, homeLogo);
        ImageLoadUtils.loadImageCacheOnly(this, awayLogoUrl, awayLogo);
    }

    @Override
    public final void showTeams(String homeTeam, String awayTeam) {
        FollowLabelData homeData = new FollowLabelData();
        homeData.id = match.getHomeFollowId();
        homeData.bizType = "2";
        homeData.followType = "Tag";
        homeName.setOnClickListener(new HomeNameFollowListener(this, homeData));
        FollowLabelData awayData = new FollowLabelData();
        awayData.id = match.getAwayFollowId();
        awayData.bizType = "2";
        awayData.followType = "Tag";
        awayName.setOnClickListener(new AwayNameFollowListener(this, awayData));
        awayName.setText(awayTeam);
        homeName.setText(homeTeam);
        homeTeamName = homeTeam;
        awayTeamName = awayTeam;
        motionLayout.rebuildScene();
    }

    @Override
    public final void showEvent(String home, String away) {
        subscribeButton.showEvent(home, away);
    }

    @Override
    public final void showStatus(boolean homeVoted, boolean awayVoted, int homeCount, int awayCount) {
        if (homeVoted || awayVoted) {
            CannotVoteClickListener cannotVote = new CannotVoteClickListener(this);
            voteAwayButton.setOnClickListener(awayVoted ? null : cannotVote);
            voteHomeButton.setOnClickListener(homeVoted ? null : cannotVote);
        }
        if (votingDisabled) {
            voteAwayButton.setOnClickListener(null);
            voteHomeButton.setOnClickListener(null);
        }
        // The counts go to the bar as given, and each side's flag sets its selection mark and its
        // Vote or Voted label.
        voteView.setVisibility(View.VISIBLE);
        voteView.setProgress(homeCount, awayCount);
        voteView.setSelected(homeVoted, awayVoted);
        voteAwayButton.setSelected(awayVoted);
        if (awayVoted) {
            voteAwayButton.setText(R.string.voted);
        } else {
            voteAwayButton.setText(R.string.vote);
        }
        voteHomeButton.setSelected(homeVoted);
        if (homeVoted) {
            voteHomeButton.setText(R.string.voted);
        } else {
            voteHomeButton.setText(R.string.vote);
        }
    }


    @Override
    public final void showTitle(CharSequence s) {
        statusText.setText(s);
    }

    @Override
    public final void showMessage(String message) {
        title.setOnClickListener(new LeagueFollowClickListener(this));
        title.setText(message);
    }


    @Override
    public final void setActive(boolean active) {
        // Posted through the button, so the state change runs on the UI thread whatever thread
        // calls this.
        subscribeButton.post(new SubscribedStateRunnable(this, active));
    }

    @Override
    public final void showMatch(Match match) {
        if (this.match == null) {
            this.match = match;
            subscribeButton.setTag(match);
            setupFragments();
        }
    }

    @Override
    public final void showLoading() {
        votingDisabled = true;
        voteAwayButton.setOnClickListener(null);
        voteHomeButton.setOnClickListener(null);
    }

    @Override
    public final void hideLoading() {
        // 提示比赛语言错误
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.message = getString(R.string.match_language_err);
        CommonDialogFragment.Builder okBuilder = builder.setPositiveButton(getString(R.string.ok), new CommonDialogFragment.Builder.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog) {
                        super.onClick(dialog);
                        dialog.dismiss();
                    }
                });
        okBuilder.dismissListener = new CommonDialogFragment.Builder.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog) {
                super.onClick(dialog);
                finish();
            }
        };
        okBuilder.build(false, null).show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_share:
                FragmentManager fm = getSupportFragmentManager();
                // The share text is an optional team line, a newline and the site address. When
                // match is set, it adds the match path with the match id, the lang and country
                // query values from CountryManager, and a final newline.
                StringBuilder shareContent = new StringBuilder();
                if (!TextUtils.isEmpty(homeTeamName) && !TextUtils.isEmpty(awayTeamName)) {
                    shareContent.append(getString(R.string.match_details_share_default, homeTeamName, awayTeamName));
                }
                shareContent.append("\n");
                shareContent.append("https://www.matchhub.example/");
                if (match != null){
                    shareContent.append("football/match/");
                    shareContent.append(match.getMatchId()).append(String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode())).append("\n");
                }
                ShareUtils.showShareDialog(fm, shareContent.toString(), null);
                break;
            case R.id.vote_away:
                // The vote buttons can be tapped before showMatch has set match; such taps are
                // ignored.
                if (match == null) {
                    break;
                }
                mPresenter.voteAway(match.getPostId());

                break;
            case R.id.vote_home:
                if (match == null) {
                    break;
                }
                mPresenter.voteHome(match.getPostId());
                break;
            case R.id.write_btn:
                // commentsFragment is null until the tabs exist, so the write button does nothing
                // before then.
                if (commentsFragment == null) {
                    break;
                }
                commentsFragment.writeComment();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSubscribed(final SubscribeButton button) {
        final Match match = (Match) button.getTag();
        if (match == null) {
            return;
        }
        ApiFactory.createService(FootballApiService.class).unsubscribe(match.getMatchId())
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<SubscribeResult>>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                        button.showLoading();
                    }

                    @Override
                    public final void onNext(BaseResponse<SubscribeResult> t) {
                        if (t.bizCode == 10000) {
                            boolean subscribe = t.data.isSubscribe();
                            SubscribeButton.sendSubscribeEvent(false, match);
                            button.setSubscribe(subscribe);
                        } else {
                            button.setSubscribe(true);
                        }
                    }

                    @Override
                    public final void onError(Throwable e) {
                        button.setSubscribe(true);
                    }

                    @Override
                    public final void onComplete() {

                    }
                });
    }

    @Override
    public final void onUnsubscribed(final SubscribeButton button) {
        final Match match = (Match) button.getTag();
        if (match == null) {
            return;
        }
        AnalyticsReporter.reportNewsEvent(null, "3", "football_subscribe_match", null);
        ApiFactory.createService(FootballApiService.class).subscribe(match.getMatchId())
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                        button.showLoading();
                    }

                    @Override
                    public final void onNext(BaseResponse t) {
                        if (t.bizCode == 10000) {
                            SubscribeButton.sendSubscribeEvent(true, match);
                            button.setSubscribe(true);
                        } else {
                            button.setSubscribe(false);
                        }
                    }

                    @Override
                    public final void onError(Throwable e) {
                        button.setSubscribe(false);
                    }

                    @Override
                    public final void onComplete() {

                    }
                });
    }

    @Override
    public final void onMatchInfoLoaded(MatchPostInfoResponse info) {
        // Index 1 is the comments tab, which exists only once setupFragments has run.
        TabLayout.Tab commentTab = tabLayout.getTabAt(1);
        // A missing post or a non-numeric count counts as 0.
        String commentCountString = info.post == null ? "0" : info.post.commentCount;
        // For example, "12" gives 12, and "" or "1.5" gives 0. A zero count leaves the tab's
        // default title.
        int commentCount = TextUtils.isEmpty(commentCountString) || !TextUtils.isDigitsOnly(commentCountString) ? 0 : Integer.parseInt(commentCountString);
        if (commentCount > 0) {
            commentTab.setText(getString(R.string.football_comments, TextFormatter.formatCount(commentCount)));
        }

        String selectType = info.selectType;
        // A selectType of "3" marks a home vote and "0" an away vote; any other value, including
        // null, means no vote.
        boolean homeVoted = "3".equals(selectType);
        boolean awayVoted = "0".equals(selectType);
        // winSupp and loseSupp must hold decimal integers because they go straight to
        // Integer.parseInt; missing statistics count as 0 for both sides.
        int homeCount = Integer.parseInt(info.matchStatistics == null ? "0" : info.matchStatistics.winSupp);
        int awayCount = Integer.parseInt(info.matchStatistics == null ? "0" : info.matchStatistics.loseSupp);
        showStatus(homeVoted, awayVoted, homeCount, awayCount);
    }
}
