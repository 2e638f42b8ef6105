/*
 * Declares the Retrofit GET endpoints for football competitions, teams, matches, standings,
 * articles, votes and match subscriptions, each parameter becoming a query string. Every method
 * but getTimeline returns an RxJava Observable, and every one but matchVote wraps its payload in
 * BaseResponse. Callers get an instance from ApiFactory.createService and add their own thread
 * switching.
 */
package com.fentedex.news.football.net;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.Competition;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.football.data.FootballStandings;
import com.fentedex.news.football.data.H2HBean;
import com.fentedex.news.football.data.LeaguePlayer;
import com.fentedex.news.football.data.LinesupBean;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.data.StatisticsBean;
import com.fentedex.news.football.data.SubscribeMatch;
import com.fentedex.news.football.data.SubscribeResult;
import com.fentedex.news.football.data.TeamPlayer;
import com.fentedex.news.football.data.TimelineModel;
import com.fentedex.news.football.data.Vote;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FootballApiService {

    @GET("contentQuery/football/competition/players")
    Observable<BaseResponse<List<LeaguePlayer>>>
    competitionPlayers(@Query("followId") String followId);

    /**
     * Paged by lastId and count, with type sent as the string the caller gives.
     */
    @GET("contentQuery/football/competition/fixture")
    Observable<BaseResponse<List<Match>>>
    leagueFixture(@Query("followId") String followId, @Query("lastId") String lastId,
                  @Query("type") String type,@Query("count")int count);

    @GET("contentQuery/football/match/h2h")
    Observable<BaseResponse<H2HBean>>
    h2h(@Query("matchId") String matchId);

    @GET("contentQuery/football/match/lineups")
    Observable<BaseResponse<LinesupBean>>
    lineups(@Query("matchId") String matchId);

    /**
     * Unlike the other endpoints, this one yields a Vote directly, not a BaseResponse.
     * MatchDetailsPresenter sends "3" for home and "0" for away.
     */
    @GET("quanzi/matchVote")
    Observable<Vote> matchVote(@Query("postId") String postId, @Query("selectType") String selectType);

    @GET("contentQuery/football/match/main")
    Observable<BaseResponse<List<Match>>>
    mainMatches();

    /**
     * Two declarations share the timeline path: timeline is reactive, while getTimeline returns a
     * Retrofit Call that runs only when executed or enqueued.
     */
    @GET("contentQuery/football/match/timeline")
    Observable<BaseResponse<TimelineModel>>
    timeline(@Query("matchId") String matchId);

    @GET("contentQuery/football/match/timeline")
    Call<BaseResponse<TimelineModel>>
    getTimeline(@Query("matchId") String matchId);

    @GET("contentQuery/football/team/fixture")
    Observable<BaseResponse<List<Match>>>
    teamFixture(@Query("followId") String followId, @Query("lastId") String lastId,
                @Query("type") String type,@Query("count")int count);

    @GET("contentQuery/football/team/players")
    Observable<BaseResponse<List<TeamPlayer>>>
    teamPlayers(@Query("followId") String followId);

    @GET("contentQuery/football/match/statistics")
    Observable<BaseResponse<StatisticsBean>>
    statistics(@Query("matchId") String matchId);

    /**
     * Several competition ids travel in one query string.
     */
    @GET("contentQuery/football/competition/teams")
    Observable<BaseResponse<List<Competition>>>
    teams(@Query("competitionIds") String competitionIds);


    /**
     * NewsAdapterModel calls this for list type 0, with lastId "first" on a first page and count
     * 50, then 10.
     */
    @GET("contentQuery/football/match/articles")
    Observable<BaseResponse<List<ListArticle>>>
    matchArticles(@Query("homeFollowId") String homeFollowId, @Query("awayFollowId") String awayFollowId, @Query("lastId") String lastId, @Query("count") int count);

    /**
     * Paged like the fixtures and filtered by an integer matchStatus.
     */
    @GET("contentQuery/football/competition/matches")
    Observable<BaseResponse<List<Match>>> matches(
            @Query("followId") String followId,
            @Query("lastId") String lastId,
            @Query("matchStatus") int matchStatus,
            @Query("count") int count);

    @GET("contentQuery/football/standings")
    Observable<BaseResponse<FootballStandings>>
    standings(@Query("followId") String followId,
              @Query("type") String standingType);


    @GET("contentQuery/football/match/info")
    Observable<BaseResponse<Match>>
    matchInfo(@Query("matchId") String matchId);


    /**
     * Subscribe and unsubscribe sit under msg/ rather than contentQuery/, and both report a
     * SubscribeResult.
     */
    @GET("msg/football/subscribe")
    Observable<BaseResponse<SubscribeResult>> subscribe(
            @Query("matchId") String matchId
    );


    @GET("msg/football/unsubscribe")
    Observable<BaseResponse<SubscribeResult>> unsubscribe(
            @Query("matchId") String matchId

    );


    /**
     * Lists subscribed matches page by page; no follow or match id is sent.
     */
    @GET("contentQuery/football/subscribe")
    Observable<BaseResponse<SubscribeMatch>> querySubscribe(

            @Query("lastId") String lastId,
            @Query("count") int count);


}
