/*
 * Binds the match in a MatchItem into a feed row: team logos and names, league name, a time label
 * and a follow button whose role depends on match status. refresh sends a "match_exposure" event
 * at most once per Match object, using its isExposure flag, and attaches click listeners that read
 * pageName, pageSource and context from this holder. As the follow button's StatusListener, it
 * sends subscribe or unsubscribe requests for the Match stored in the button's tag. It then sets
 * the button, the Match and the shared SubscribeButton2 state from the reply.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.widget.SubscribeButton2;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class FeaturedMatchHolder extends ArticleViewHolder2<MatchItem>
        implements SubscribeButton2.StatusListener {
    AppCompatImageView homeLogo;
    AppCompatImageView awayLogo;
    SubscribeButton2 subscribeButton;
    TextView timeView;
    TextView homeNameView;
    TextView awayNameView;
    TextView leagueNameView;
    TextView titleView;

    /**
     * Set to "main_match" in initView; used as the referrer in every event and checked by the
     * league click listener.
     */
    String pageSource;
    /**
     * Not assigned in this class, so events carry whatever other code in the package sets, or
     * null.
     */
    String pageName;
    /**
     * Taken from the item view; the follow listener is registered only when this is an Activity,
     * and it is then cast to AppCompatActivity.
     */
    Context context;

    public FeaturedMatchHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View itemView) {
        pageSource = "main_match";
        context = itemView.getContext();
        homeLogo = itemView.findViewById(R.id.iv_home);
        titleView = itemView.findViewById(com.facebook.R.id.title);
        awayLogo = itemView.findViewById(R.id.iv_away);
        leagueNameView = itemView.findViewById(R.id.tv_league);
        subscribeButton = itemView.findViewById(R.id.follow);
        timeView = itemView.findViewById(R.id.tv_time);
        homeNameView = itemView.findViewById(R.id.tv_home);
        awayNameView = itemView.findViewById(R.id.tv_away);
    }

    /**
     * Any payload only resets the follow button from the match's subscribe flag; the other views
     * keep what refresh set.
     */
    @Override
    public void bindPayloads(List<Object> payloads) {
        subscribeButton.setSubscribe(data.match.isSubscribe());
    }

    @Override
    public void refresh() {
        final Match match = data.match;
        // The title is shown or hidden on every bind, so a recycled view does not keep a title
        // when showTitle is false.
        if (data.showTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // The flag lives on the Match, not the holder, so rebinding the same Match object to this
        // or any other row sends no second exposure event.
        if (!match.isExposure) {
            match.isExposure = true;
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = pageName;
            builder.itemId = match.getMatchId();
            builder.action = "match_exposure";
            builder.referrer = pageSource;
            builder.sourceType = "3";
            AnalyticsReporter.reportEvent(builder.build());
        }

        // Listeners are replaced on each bind so a recycled row acts on the match it now shows.
        itemView.setOnClickListener(new FeaturedMatchClickListener(this, match));
        ImageLoadUtils.loadImage(homeLogo.getContext(), match.getHomeLogo(),
                homeLogo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        ImageLoadUtils.loadImage(awayLogo.getContext(), match.getAwayLogo(),
                awayLogo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        homeNameView.setText(match.getHomeName());
        awayNameView.setText(match.getAwayName());
        leagueNameView.setText(match.getCompetitionName());
        leagueNameView.setOnClickListener(new FeaturedLeagueClickListener(this, match));

        // The time label and the follow button depend on the match status
        String matchStatus = match.getMatchStatus();
        // Fixture, Uncertain and Postponed show the follow button and tag it with the match so
        // onSubscribed and onUnsubscribed can find it. Playing and Played show the score, and
        // Cancel shows blank scores. Any other status leaves the time label and button as the
        // previous bind left them.
        if ("Fixture".equals(matchStatus)) {
            timeView.setText(match.getStartTimestr());
            subscribeButton.setSubscribe(match.isSubscribe());
            subscribeButton.setTag(match);
            // Whenever the context is an Activity, it must also be an AppCompatActivity for this
            // cast to succeed.
            if (context instanceof Activity) {
                subscribeButton.setStatusListener(this, ((AppCompatActivity) context).getSupportFragmentManager());
            }
        } else if ("Playing".equals(matchStatus)) {
            timeView.setText(TextFormatter.buildLiveLabel(match.getPlayingShowTime()));
            subscribeButton.showScore(match.getHomeScore(), match.getAwayScore());
        } else if ("Played".equals(matchStatus)) {
            subscribeButton.showScore(match.getHomeScore(), match.getAwayScore());
            timeView.setText(TextFormatter.buildTag(
                    timeView.getContext().getResources().getString(R.string.end)));
        } else if ("Uncertain".equals(matchStatus)) {
            subscribeButton.setSubscribe(match.isSubscribe());
            subscribeButton.setTag(match);
            if (context instanceof Activity) {
                subscribeButton.setStatusListener(this, ((AppCompatActivity) context).getSupportFragmentManager());
            }
            timeView.setText(TextFormatter.buildTag(
                    timeView.getContext().getResources().getString(R.string.uncertain)));
        } else if ("Postponed".equals(matchStatus)) {
            subscribeButton.setSubscribe(match.isSubscribe());
            subscribeButton.setTag(match);
            if (context instanceof Activity) {
                subscribeButton.setStatusListener(this, ((AppCompatActivity) context).getSupportFragmentManager());
            }
            timeView.setText(TextFormatter.buildTag(timeView.getResources().getString(R.string.postponed)));
        } else if ("Cancel".equals(matchStatus)) {
            // Single spaces put empty text in the score display.
            subscribeButton.showScore(" ", " ");
            timeView.setText(TextFormatter.buildTag(timeView.getResources().getString(R.string.cancelled)));
        }
    }

    /**
     * Called for a button in the subscribed state; it sends an unsubscribe request for the match
     * in the button's tag. With no tag, as for a Playing row that never set one, nothing is sent.
     */
    @Override
    public void onSubscribed(final SubscribeButton2 button) {
        final Match match = (Match) button.getTag();
        if (match == null) {
            return;
        }

        ApiFactory.createService(FootballApiService.class)
                .unsubscribe(match.getMatchId())
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The button is switched as soon as the request is subscribed to, before
                        // any reply arrives.
                        button.showFollowButton();
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        // bizCode 10000 counts as success. Only then are the Match flag and the
                        // shared state cleared; any other code puts the button back to subscribed
                        // and leaves the Match unchanged.
                        if (value.bizCode == 10000) {
                            button.setSubscribe(false);
                            match.setSubscribe(false);
                            SubscribeButton2.setSubscribeState(false, match);
                        } else {
                            button.setSubscribe(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request restores the subscribed look; the Match flag was never
                        // changed.
                        button.setSubscribe(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends a subscribe request for the tagged match. The "subscribe_match" event is reported
     * before the request, so it is counted even when the request later fails.
     */
    @Override
    public void onUnsubscribed(final SubscribeButton2 button) {
        final Match match = (Match) button.getTag();
        if (match == null) {
            return;
        }
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = pageName;
        builder.itemId = match.getMatchId();
        builder.action = "subscribe_match";
        builder.referrer = pageSource;
        builder.sourceType = "3";
        AnalyticsReporter.reportEvent(builder.build());

        ApiFactory.createService(FootballApiService.class)
                .subscribe(match.getMatchId())
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        button.showFollowButton();
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        // On success (bizCode 10000), the Match, the button and the shared state
                        // all become subscribed. Any other code, or an error, returns the button
                        // to unsubscribed.
                        if (value.bizCode == 10000) {
                            match.setSubscribe(true);
                            button.setSubscribe(true);
                            SubscribeButton2.setSubscribeState(true, match);
                        } else {
                            button.setSubscribe(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        button.setSubscribe(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
