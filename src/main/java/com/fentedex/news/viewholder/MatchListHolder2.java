/*
 * Inflates and binds one row of a match list: team logos and names, league name, a time label and
 * a follow button whose role depends on match status. bind sends a "match_exposure" event at most
 * once per Match object and attaches click listeners that read pageName, source and context from
 * this holder. As the follow button's StatusListener, it sends subscribe or unsubscribe requests
 * for the Match in the button's tag. It then updates the button, the Match and the shared
 * SubscribeButton2 state from the reply.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class MatchListHolder2 extends RecyclerView.ViewHolder
        implements SubscribeButton2.StatusListener {

    AppCompatImageView homeLogo;
    AppCompatImageView awayLogo;
    SubscribeButton2 subscribeButton;
    TextView timeView;
    TextView homeNameView;
    TextView awayNameView;
    TextView leagueNameView;

    /**
     * Set only by the three-argument constructor; with the two-argument one it stays null in every
     * event.
     */
    String pageName;
    /**
     * Used as the referrer in events and checked by the league click listener.
     */
    String source;
    /**
     * The parent's context; the follow listener is registered only when it is an Activity.
     */
    Context context;

    /**
     * Inflates item_main_matches into the parent without attaching it, as RecyclerView requires,
     * and looks up every view once for reuse across binds.
     */
    public MatchListHolder2(ViewGroup parent, String source) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_matches, parent, false));
        this.source = source;
        context = parent.getContext();
        homeLogo = itemView.findViewById(R.id.iv_home);
        awayLogo = itemView.findViewById(R.id.iv_away);
        leagueNameView = itemView.findViewById(R.id.tv_league);
        subscribeButton = itemView.findViewById(R.id.follow);
        timeView = itemView.findViewById(R.id.tv_time);
        homeNameView = itemView.findViewById(R.id.tv_home);
        awayNameView = itemView.findViewById(R.id.tv_away);
    }


    public MatchListHolder2(ViewGroup parent, String source, String pageName) {
        this(parent, source);
        this.pageName = pageName;
    }

    public void bind(final Match match) {
        // The flag is on the Match, so the exposure event is sent once per Match object however
        // often rows rebind it.
        if (!match.isExposure) {
            match.isExposure = true;
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = pageName;
            builder.itemId = match.getMatchId();
            builder.action = "match_exposure";
            builder.referrer = source;
            builder.sourceType = "3";
            AnalyticsReporter.reportEvent(builder.build());
        }

        // New listeners on each bind keep a recycled row pointing at its current match.
        itemView.setOnClickListener(new MatchListClickListener(this, match));
        ImageLoadUtils.loadImage(homeLogo.getContext(), match.getHomeLogo(),
                homeLogo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        ImageLoadUtils.loadImage(awayLogo.getContext(), match.getAwayLogo(),
                awayLogo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        homeNameView.setText(match.getHomeName());
        awayNameView.setText(match.getAwayName());
        leagueNameView.setText(match.getCompetitionName());
        leagueNameView.setOnClickListener(new LeagueListClickListener(this, match));

        // The time label and the follow button depend on the match status
        String matchStatus = match.getMatchStatus();
        // Fixture, Uncertain and Postponed show the follow button and tag it with the match.
        // Playing and Played show scores, and Cancel shows blank scores. An unknown status leaves
        // the time label and button from the previous bind.
        if ("Fixture".equals(matchStatus)) {
            timeView.setText(match.getStartTimestr());
            subscribeButton.setSubscribe(match.isSubscribe());
            subscribeButton.setTag(match);
            // An Activity context must also be an AppCompatActivity here, or the cast fails.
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
            subscribeButton.showScore(" ", " ");
            timeView.setText(TextFormatter.buildTag(timeView.getResources().getString(R.string.cancelled)));
        }
    }

    /**
     * Sends an unsubscribe request for the tagged match; an untagged button sends nothing.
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
                        button.showFollowButton();
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        // Only bizCode 10000 clears the Match flag and the shared state; other
                        // codes and errors restore the subscribed look and leave the Match as it
                        // was.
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
                        button.setSubscribe(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reports "subscribe_match" before sending the subscribe request, so the event does not depend
     * on the reply.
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
        builder.referrer = source;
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
                        // On bizCode 10000, the Match, the button and the shared state become
                        // subscribed. Otherwise, and on error, the button returns to unsubscribed.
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
