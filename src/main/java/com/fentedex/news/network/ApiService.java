/*
 * Declares the app's HTTP endpoints as a Retrofit interface, whose methods become requests at
 * runtime. On each method, the annotations fix the verb and the relative path, and they say where
 * each argument goes: the query string, a form field, a path segment, a header or the raw body.
 * The endpoints group by path prefix: config, wallet trades, account and verification under
 * patron, feeds and follows under contentQuery, push tokens under msg, and comments, likes and
 * messages under quanzi. Several paths are declared twice, once returning Call and once
 * Observable, so one request can be run either way. The package's interceptors match some of these
 * paths by text, so renaming a path can change how those interceptors treat it.
 */
package com.fentedex.news.network;

import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.AdsData;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.MessageCountResponse;
import com.fentedex.news.data.MessageResponse;
import com.fentedex.news.data.ParticipateInfo;
import com.fentedex.news.data.PodcastData;
import com.fentedex.news.data.PullData;
import com.fentedex.news.data.PushResponse;
import com.fentedex.news.data.ReplyMatchPostsResponse;
import com.fentedex.news.data.TopicInfo;
import com.fentedex.news.data.VersionData;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.listening.data.ListenAuthors;
import com.fentedex.news.service.AccountHolder;
import com.fentedex.news.specialtopic.data.SpecialTopicGroup;
import com.fentedex.news.specialtopic.data.SpecialTopicGroupData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoint declarations; paths are relative, so each resolves against the base URL the
 * Retrofit instance was built with. Methods returning Call are run by the caller, while those
 * returning Observable follow that type's own subscription rules.
 */
public interface ApiService {

    /**
     * configurations
     */

    @Headers("Content-Type: application/json")
    @POST("common/config/query")
    Call<BaseResponse<JsonArray>> getCommonConfig(@Body String param);

    /**
     * Same endpoint as getCommonConfig, but the reply is bound to a typed list and delivered as an
     * Observable rather than a raw JsonArray in a Call.
     */
    @Headers("Content-Type: application/json")
    @POST("common/config/query")
    Observable<BaseResponse<List<CommonConfigResponse>>> getCommonConfigObsevable(@Body String param);






    /**
     * deposit & withdraw
     */


    @Headers("Content-Type: application/json")
    @POST("pocket/v1/bankTrades/bankTrade/deposit")
    Call<BaseResponse<JsonObject>> deposit(@Body String param);

    /**
     * As with deposit, the caller serialises the trade request to a JSON string; the Content-Type
     * header only labels that body, and the reply is left as an untyped JsonObject.
     */
    @Headers("Content-Type: application/json")
    @POST("pocket/v1/bankTrades/bankTrade/withdraw")
    Call<BaseResponse<JsonObject>> withdraw(@Body String param);

    /**
     * Takes no arguments, so the request carries only the path plus whatever headers the client
     * adds.
     */
    @GET("marketing/v1/activities/firstDeposit/registrationInfo")
    Call<BaseResponse<JsonObject>> getRegAd();




    /**
     * The raw BaseResponse type has no payload type argument, so callers get no typed data back
     * from this call.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/updateUserHobbies")
    Call<BaseResponse> updateUserHobbies(@Body String param);


    @GET("contentQuery/userFollows")
    Call<BaseResponse<List<FollowLabelData>>> getUseFollows();



    /**
     * POSTs the follow changes as a JSON string and gets a follow list back in the same reply.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/infiniteFollows/update")
    Observable<BaseResponse<List<FollowLabelData>>> infiniteFollows(@Body String param);



    /**
     * Call twin of recommendFollows below; count is an int, so it is always sent and can't be left
     * out.
     */
    @GET("contentQuery/recommendFollows/withType")
    Call<BaseResponse<List<FollowLabelData>>> getRecommendFollows(@Query("followType") String type, @Query("count") int count);


    /**
     * Sends a single articleId query parameter; Retrofit leaves it out of the URL when the
     * argument is null.
     */
    @GET("contentQuery/recommendArticles")
    Call<BaseResponse<List<ListArticle>>> getRecommendArticles(@Query("articleId") String articleId);


    /**
     * A plain GET with no arguments, so the identity of the account comes only from headers added
     * to the request.
     */
    @GET("patron/account/info")
    Call<BaseResponse<AccountInfo>> getAccountInfo();


    /**
     * Form-encoded: both credentials go in the request body as URL-encoded fields, not in the
     * query string.
     */
    @FormUrlEncoded
    @POST("patron/accessToken")
    Call<BaseResponse<JsonObject>> login(@Field("username") String username, @Field("password") String password);


    @GET("patron/password/check")
    Call<BaseResponse<JsonObject>> checkOldPassword(@Query("oldPassword") String OldPassword);

    /**
     * PUT with the token and the new password as form fields.
     */
    @FormUrlEncoded
    @PUT("patron/password/changeWithToken")
    Call<BaseResponse<String>> changeWithToken(@Field("token") String token, @Field("password") String password);


    /**
     * The avatar address is sent as the single form field avatarUrl.
     */
    @FormUrlEncoded
    @PUT("patron/account/info/avatar")
    Call<BaseResponse<String>> modifyUserAvatar(@Field("avatarUrl") String avatarUrl);

    /**
     * Sends the new name under the generic field name "value", the same shape modifyUserInfo uses.
     */
    @FormUrlEncoded
    @PUT("patron/account/info/nickname")
    Call<BaseResponse<String>> updateNickName(@Field("value") String nickname);


    /**
     * The property argument fills {property}, so one method updates whichever account field the
     * caller names; e.g. "nickname" gives patron/account/info/nickname, the path updateNickName
     * uses. Retrofit URL-encodes the segment and omits any form field passed as null.
     */
    @FormUrlEncoded
    @PUT("patron/account/info/{property}")
    Call<BaseResponse<String>> modifyUserInfo(@Path("property")String property,@Field("value")String value,@Field("state")String state,@Field("area")String area);
    /**
     * Form POST of the refresh token; any new token values come back inside the JsonObject
     * payload.
     */
    @FormUrlEncoded
    @PUT("patron/refreshToken")
    Call<BaseResponse<JsonObject>> refreshAccessToken(@Field("refreshToken") String refreshToken);

    /**
     * Posts deviceId and password to base/cipher; compare getAccountKey, which posts only deviceId
     * to patron/cipher.
     */
    @FormUrlEncoded
    @POST("base/cipher")
    Call<BaseResponse<JsonObject>> getBusinessKey(@Field("deviceId") String deviceId, @Field("password") String password);


    /**
     * Phone and password travel as form fields of a POST to the account collection.
     */
    @FormUrlEncoded
    @POST("patron/account")
    Call<BaseResponse<JsonObject>> signUp(@Field("phone") String phone, @Field("password") String password);

    /**
     * Only the phone number is sent, as a form field.
     */
    @FormUrlEncoded
    @POST("patron/verifyCode/call")
    Call<BaseResponse<JsonObject>> getCallNumber(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("patron/verifyCode/sms")
    Call<BaseResponse<JsonObject>> requestSmsCode(@Field("phone") String phone, @Field("bizType") String bizType, @Field("token") String token);

    /**
     * accountId fills the path segment; token and type are form fields of the PUT.
     */
    @FormUrlEncoded
    @PUT("patron/account/{accountId}/completeByCall")
    Call<BaseResponse<JsonObject>> checkCallResult(@Path("accountId") String accountId, @Field("token") String token, @Field("type") String type);

    /**
     * Sends only the token; completeByThird below adds a phoneVerifyCode field on a sibling path.
     */
    @FormUrlEncoded
    @PUT("patron/account/completeThirdPartyBySms")
    Call<BaseResponse<JsonObject>> completeThirdPartyBySms(@Field("token") String token);

    /**
     * Like checkCode, but with no account id in the path.
     */
    @FormUrlEncoded
    @PUT("patron/account/completeThirdParty")
    Call<BaseResponse<JsonObject>> completeByThird(@Field("token") String token, @Field("phoneVerifyCode") String phoneVerifyCode);

    /**
     * Same path shape as checkCode, but without the phoneVerifyCode field.
     */
    @FormUrlEncoded
    @PUT("patron/account/{accountId}/completeBySms")
    Call<BaseResponse<JsonObject>> verifySentCode(@Path("accountId") String accountId, @Field("token") String token);

    /**
     * accountId in the path, with token and phoneVerifyCode as form fields.
     */
    @FormUrlEncoded
    @PUT("patron/account/{accountId}/complete")
    Call<BaseResponse<JsonObject>> checkCode(@Path("accountId") String accountId, @Field("token") String token, @Field("phoneVerifyCode") String phoneVerifyCode);

    /**
     * Provider name, token and token secret are all sent as form fields.
     */
    @FormUrlEncoded
    @POST("patron/account/thirdParty")
    Call<BaseResponse<JsonObject>> checkThirdAccount(@Field("provider") String provider, @Field("thirdPartyToken") String thirdPartyToken, @Field("thirdPartyTokenSecret") String thirdPartyTokenSecret);

    /**
     * POSTs the vote as JSON to the same path that voteDetail reads with GET.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/vote")
    Observable<BaseResponse<VoteData>> vote(@Body String param);

    /**
     * The Java name voteId is sent as the query parameter id.
     */
    @GET("contentQuery/vote")
    Observable<BaseResponse<VoteData>> voteDetail(@Query("id") String voteId);

    /**
     * phone and bizCode both go in the query string.
     */
    @GET("contentQuery/activity/status")
    Observable<BaseResponse<ParticipateInfo>> getParticipateStatus(@Query("phone") String phone, @Query("bizCode") String bizCode);

    /**
     * msg center
     */
    @FormUrlEncoded
    @POST("msg/noticeToken/byUser")
    Call<ResponseBody> bindUser(@Field("pushDevice") String pushDevice,
                                @Field("notificationDevice") String notificationDevice,
                                @Field("serviceProvider") int productType);

    /**
     * Same fields as bindUser, but posted to byDevice; serviceProvider is filled from the int
     * productType, so the Java name and the wire name differ.
     */
    @FormUrlEncoded
    @POST("msg/noticeToken/byDevice")
    Call<ResponseBody> bindDevice(@Field("pushDevice") String pushDevice,
                                  @Field("notificationDevice") String notificationDevice,
                                  @Field("serviceProvider") int productType);
    //deleteByUser

    @DELETE("msg/noticeToken/deleteByUser")
    Call<ResponseBody> logout(@Header("Authorization") String token);

    /**
     * A form POST rather than a DELETE, carrying the two device identifiers as fields.
     */
    @FormUrlEncoded
    @POST("msg/noticeToken/deleteByDevice")
    Call<ResponseBody> deleteByDevice(@Field("pushDevice") String pushDevice,
                                      @Field("notificationDevice") String notificationDevice);

    /**
     * No arguments; the list is emitted through an Observable.
     */
    @GET("contentQuery/push/message")
    Observable<BaseResponse<List<PullData>>> pullNotificationMessage();

    /**
     * Overloaded with the one-argument getListArticle, which hits media/info instead, so the
     * number of arguments decides the endpoint; null query values are left out.
     */
    @GET("contentQuery/indexArticles")
    Observable<BaseResponse<List<ListArticle>>> getListArticle(@Query("channelId") String channelId,
                                                          @Query("source") String source, @Query("bizType") String bizType, @Query("extraMsg") String extraMsg);


    /**
     * 预置频道
     * @param channelId
     */

    @GET("contentQuery/offlineArticles")
    Call<BaseResponse<List<ListArticle>>> getOfflineArticles(@Query("channelId") String channelId,
                                                             @Query("count") int count);



    @Deprecated
    @GET("contentQuery/authorArticles")
    Observable<BaseResponse<List<ListArticle>>> getAuthorArticle(@Query("id") String id,
                                                            @Query("lastId") String lastId, @Query("count") int count);

    /**
     * lastId pages through the list; a null lastId is left out of the URL, while count is always
     * sent.
     */
    @GET("contentQuery/authorContents")
    Observable<BaseResponse<List<ListArticle>>> getAuthorContents(@Query("id") String id,
                                                             @Query("lastId") String lastId,
                                                             @Query("count") int count);

    /**
     * The Java name authorId is sent as the query parameter id.
     */
    @GET("contentQuery/author")
    Observable<BaseResponse<FollowLabelData>> getAuthorDetails(@Query("id") String authorId);

    /**
     * Same lastId/count paging as the other list endpoints.
     */
    @GET("contentQuery/videoFollows")
    Observable<BaseResponse<List<FollowLabelData>>> videoFollows(@Query("lastId") String lastId,
                                                            @Query("count") int count);


    /**
     * followId picks the follow; lastId and count page through its articles.
     */
    @GET("contentQuery/followArticles")
    Observable<BaseResponse<List<ListArticle>>> getFollowArticle(@Query("followId") String followId,
                                                            @Query("lastId") String lastId, @Query("count") int count);

    /**
     * Sends both the id and the followType, so the same id can be looked up under different types.
     */
    @GET("contentQuery/follow")
    Observable<BaseResponse<FollowLabelData>> getFollowDetails(@Query("id") String followId,
                                                          @Query("followType") String followType);

    /**
     * Single item by id, returned as one ListArticle, not a list.
     */
    @GET("contentQuery/live")
    Observable<BaseResponse<ListArticle>> getLiveDetails(@Query("id") String id);

    /**
     * sortType is an int, so it is always present in the query string.
     */
    @GET("contentQuery/live/list")
    Observable<BaseResponse<List<ListArticle>>> getLiveList(@Query("id") String id,
                                                       @Query("lastId") String lastId, @Query("count") int count, @Query("sortType") int sortType);

    /**
     * articleId is sent as id, alongside channel.
     */
    @GET("contentQuery/listening/recommendList")
    Call<BaseResponse<List<ListArticle>>> getRecommendListenArticles(@Query("channel") String channel,
                                                                     @Query("id") String articleId);
    /**
     * Call-based, like getRecommendArticles, but on the original/ sub-path.
     */
    @GET("contentQuery/original/recommendArticles")
    Call<BaseResponse<List<ListArticle>>> getOriginalRecommendArticles(@Query("articleId") String articleId);

    /**
     * articleId is the only query parameter.
     */
    @GET("contentQuery/listening/feed/recommendList")
    Call<BaseResponse<List<ListArticle>>> getFeedAudioList(@Query("articleId") String articleId);
    /**
     * 推荐微博
     *
     * @param articleId
     */
    @GET("contentQuery/microblogs/recommendArticles")
    Observable<BaseResponse<List<ListArticle>>> getRecommendMicroBlog(@Query("articleId") String articleId);



    /**
     * channel and lastId page the listening list; a null lastId is omitted.
     */
    @GET("contentQuery/listening/list")
    Call<BaseResponse<List<ListArticle>>> getListenList(@Query("channel") String channel,
                                                        @Query("lastId") String lastId);

    /**
     * Only channel is sent.
     */
    @GET("contentQuery/listening/top")
    Call<BaseResponse<List<ListArticle>>> getListenTopList(@Query("channel") String channel);

    /**
     * No arguments; all authors come back in one ListenAuthors object.
     */
    @GET("contentQuery/listening/authors")
    Observable<BaseResponse<ListenAuthors>> getListenAuthors();


    /**
     * Single video by id, as a Call.
     */
    @GET("contentQuery/video")
    Call<BaseResponse<ListVideo>> getVideoDetail(@Query("id") String id);

    /**
     * Same path as indexVideosChannel, but with no channel parameter in the URL.
     */
    @GET("contentQuery/indexVideos")
    Call<BaseResponse<List<ListVideo>>> getVideoList();

    /**
     * Observable variant that adds a channel query parameter.
     */
    @GET("contentQuery/indexVideos")
    Observable<BaseResponse<List<ListVideo>>> indexVideosChannel(@Query("channel") String channel);

    /**
     * Call twin of relatedVideos; both send only videoId.
     */
    @GET("contentQuery/relatedVideos")
    Call<BaseResponse<List<ListVideo>>> getRelatedVideos(@Query("videoId") String videoId);

    /**
     * Observable twin of getRelatedVideos.
     */
    @GET("contentQuery/relatedVideos")
    Observable<BaseResponse<List<ListVideo>>> relatedVideos(@Query("videoId") String videoId);

    /**
     * Raw BaseResponse, so the favourite contents come back with no payload type.
     */
    @GET("contentQuery/favoriteContents")
    Call<BaseResponse> getFavoriteContents();

    /**
     * The favourite is posted as a JSON string body.
     */
    @Headers("Content-Type: application/json")
    @POST("patron/favorite/contentId")
    Call<BaseResponse> addFavourite(@Body String param);

    /**
     * Same JSON-string body style as addFavourite, on a separate commit path.
     */
    @Headers("Content-Type: application/json")
    @POST("patron/firstFavorite/commit")
    Call<BaseResponse> firstFavorite(@Body String param);

    /**
     * 取消收藏
     *
     * @param param
     */
    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "patron/favorite/contentId", hasBody = true)
    Call<BaseResponse> cancelFavourite(@Body String param);

    /**
     * 取消所有收藏
     *
     * @param param
     */
    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "patron/favorite/contentIds", hasBody = true)
    Call<BaseResponse> cancelAllFavourites(@Body String param);

    /**
     * contentType is an int, so a filter value is always sent.
     */
    @GET("patron/favorite/contentIds")
    Call<BaseResponse<List<String>>> getFavoriteList(@Query("contentType") int contentType);

    /**
     * 版本检测
     *
     * @param appVersion
     */

    @GET("common/config/versionInfo/android")
    Call<BaseResponse<VersionData>> checkUpdate(@Query("appVersion") String appVersion,
                                                @Query("product") String product);

    /**
     * No arguments; the location comes back as a LocationModel.
     */
    @GET("msg/local/info")
    Call<BaseResponse<LocationModel>> getLocalInfo();


    /**
     * The ad query is posted as a JSON string, and the ads come back as AdsData.
     */
    @Headers("Content-Type: application/json")
    @POST("promotion/v1/ads/query")
    Call<BaseResponse<AdsData>> getAdsList(@Body String param);


    /**
     * ContentQuery
     * 获取频道
     */
    @GET("contentQuery/channelsWithFollow")
    Observable<BaseResponse<List<ChannelData>>> channelsWithFollow();

    /**
     * version is sent as a query parameter and omitted when null.
     */
    @GET("contentQuery/allChannels")
    Call<BaseResponse<List<ChannelData>>> getChannels(@Query("version") String version);

    /**
     * withType is filled from the boolean isFirstRequest, so it goes on the wire as "true" or
     * "false"; lastType and lastId mark the paging position and are dropped when null.
     */
    @GET("contentQuery/channelFollows")
    Observable<BaseResponse<List<FollowLabelData>>> channelFollows(@Query("channelId") String channelId,
                                                              @Query("lastType") String lastType,
                                                              @Query("lastId") String lastId,
                                                              @Query("count") int count,
                                                              @Query("withType") boolean isFirstRequest);


    /**
     * ContentQuery
     */
    @GET("contentQuery/userFollows")
    Observable<BaseResponse<List<FollowLabelData>>> userFollows(@Query("followType") String followType);

    /**
     * The two-argument overload adds bizType to the same request.
     */
    @GET("contentQuery/userFollows")
    Observable<BaseResponse<List<FollowLabelData>>> userFollows(@Query("followType") String followType, @Query("bizType") String bizType);

    /**
     * audioId is the only query parameter.
     */
    @GET("contentQuery/recommendPodcasts")
    Observable<BaseResponse<List<PodcastData>>> recommendPodcasts(@Query("audioId") String audioId);

    /**
     * channelId picks the channel; lastId and count page through it.
     */
    @GET("contentQuery/listening/channel")
    Observable<BaseResponse<List<FollowLabelData>>> getPodCastList(@Query("channelId") String channelId,
                                                              @Query("lastId") String lastId,
                                                              @Query("count") int count);

    /**
     * Overload order differs: this Call takes (lastId, count, channel) and the Observable below
     * takes (channel, lastId, count). The compiler tells them apart by argument types
     * (String,int,String versus String,String,int), so check the order when switching between
     * them.
     */
    @GET("contentQuery/headlines/list")
    Call<BaseResponse<HeadlineBean>> getHeadlineList(@Query("lastId") String lastId,
                                                     @Query("count") int count,
                                                     @Query("channel") String channel);
    /**
     * count is an Integer here, so passing null omits it, unlike the int counts elsewhere.
     */
    @GET("contentQuery/authorVideos")
    Observable<BaseResponse<List<ListVideo>>> authorVideos(@Query("id") String articleId,
                                                        @Query("lastId") String lastId,
                                                        @Query("count") Integer count);
    /**
     * Observable overload of getHeadlineList for the same path; note that channel comes first.
     */
    @GET("contentQuery/headlines/list")
    Observable<BaseResponse<HeadlineBean>> getHeadlineList(@Query("channel") String channel,
                                                  @Query("lastId") String lastId,
                                                  @Query("count") int count);
    /**
     * The parameter named channel is sent as the query id.
     */
    @GET("contentQuery/authorAudios")
    Observable<BaseResponse<AuthorAudio>> authorAudios(@Query("id") String channel,
                                                  @Query("lastId") String lastId,
                                                  @Query("count") int count,
                                                  @Query("sortType") int sortType);


    /**
     * Observable twin of getRecommendFollows.
     */
    @GET("contentQuery/recommendFollows/withType")
    Observable<BaseResponse<List<FollowLabelData>>> recommendFollows(@Query("followType") String followType,
                                                                @Query("count") int count);

    /**
     * Takes no arguments.
     */
    @GET("contentQuery/popularFollows/withType")
    Observable<BaseResponse<List<FollowLabelData>>> popularFollows();

    /**
     * follow and unFollow share one path and JSON body, and differ only in verb.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/follows/withType")
    Observable<BaseResponse> follow(@Body String param);

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "contentQuery/follows/withType", hasBody = true)
    Observable<BaseResponse> unFollow(@Body String param);

    /**
     * Returns the details as a FollowLabelData, the type used for other follow details.
     */
    @GET("contentQuery/specialCoverage/info")
    Observable<BaseResponse<FollowLabelData>> getSpecialTopicFollowDetails(@Query("id") String id);

    /**
     * The SubtitleId argument is sent as the query id.
     */
    @GET("contentQuery/specialCoverage/list")
    Observable<BaseResponse<SpecialTopicGroupData>> getSpecialTopicGroupData(@Query("id") String SubtitleId);

    /**
     * coverageId and subtitleId select the group; lastId and count page within it.
     */
    @GET("contentQuery/specialCoverage/more")
    Observable<BaseResponse<SpecialTopicGroup>> getSubtitleArticle(@Query("coverageId") String coverageId,
                                                              @Query("subtitleId") String subtitleId,
                                                              @Query("lastId") String lastId,
                                                              @Query("count") int count);

    /**
     * content detail
     *
     * @param param
     */
    @GET("contentQuery/media/info")
    Observable<BaseResponse<ListArticle>> getListArticle(@Query("id") String param);

    /**
     * authorId selects the author; lastId and count page the list.
     */
    @GET("contentQuery/author/list")
    Observable<BaseResponse<List<ListArticle>>> getAuthorMicroBlog(@Query("authorId") String param,
                                                              @Query("lastId") String lastId, @Query("count") int count);

    /**
     * A single microblog by id.
     */
    @GET("contentQuery/microblogs")
    Observable<BaseResponse<ListArticle>> getMicroBlogDetail(@Query("id") String param);

    /**
     * The report is sent as a JSON string, with a raw BaseResponse reply.
     */
    @Headers("Content-Type: application/json")
    @POST("contentQuery/report")
    Call<BaseResponse> addOtherReport(@Body String param);


    /**
     * max-age is 60*60*24*30 = 2,592,000 seconds (30 days), a compile-time constant as annotation
     * values require. CacheControlInterceptor sees this non-empty value on a contentQuery/article
     * URL and forces the cache for it.
     */
    @GET("contentQuery/article")
    @Headers({"Cache-Control: public, max-age=" + 60 * 60 * 24 * 30})
    Call<BaseResponse<ListArticle>> getArticleDetail(@Query("id") String id);

    /**
     * Sends bankCode and bankAccNum as query parameters to the resolve path.
     */
    @GET("pocket/v1/bankTrades/bankTrade/resolve")
    Call<BaseResponse<JsonObject>> getBankAccountName(@Query("bankCode") String bankCode, @Query("bankAccNum") String bankAccNum);


    /**
     * The reply is typed as AccountHolder from the service package.
     */
    @GET("pocket/v1/wallet/assetsInfo")
    Call<BaseResponse<AccountHolder>> getAssetsInfo();

    /**
     * discovery
     */

    @FormUrlEncoded
    @POST("quanzi/replyPosts")
    Call<ReplyMatchPostsResponse> circleReplyPosts(@FieldMap Map<String, String> body);


    @FormUrlEncoded
    @POST("quanzi/replyPosts")
    Observable<ReplyMatchPostsResponse> replyPosts(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("quanzi/postInfo")
    Observable<MatchPostInfoResponse> postInfo(@Query("postId") String postId, @Query("commentId") String commentId,
                                            @Field("lastId") String lastId, @Query("product") String product);


    /**
     * Call twin of postInfo, with the identical parameter layout.
     */
    @FormUrlEncoded
    @POST("quanzi/postInfo")
    Call<MatchPostInfoResponse> getAllComments(@Query("postId") String postId, @Query("commentId") String commentId,
                                            @Field("lastId") String lastId, @Query("product") String product);


    /**
     * 获取热点评论
     *
     * @param postId
     */
    @GET("quanzi/topComments")
    Call<CircleBaseResponse<List<Comment>>> getHotComments(@Query("postId") String postId);

    /**
     * 获取微博热点评论
     *
     * @param postId
     */
    @GET("quanzi/hotComments")
    Call<CircleBaseResponse<List<Comment>>> getMicroBlogHotComments(@Query("postId") String postId);

    /**
     * lastId is the only query parameter.
     */
    @GET("quanzi/messages")
    Call<MessageResponse> getMessageList(@Query("lastId") String lastId);

    /**
     * Same path as setMessagePush, sent with no query parameter.
     */
    @GET("quanzi/userConfig")
    Call<PushResponse> getMessagePush();

    /**
     * Adds isPush to the same userConfig GET.
     */
    @GET("quanzi/userConfig")
    Call<PushResponse> setMessagePush(@Query("isPush") int type);

    /**
     * No arguments.
     */
    @GET("quanzi/user/message/noticecount")
    Call<MessageCountResponse> getNewMessageCount();

    /**
     * like is passed as a string query value.
     */
    @GET("quanzi/like")
    Call<CircleBaseResponse> circleLike(@Query("postId") String postId,
                                        @Query("commentId") String commentId, @Query("like") String like);

    /**
     * Observable twin of circleLike.
     */
    @GET("quanzi/like")
    Observable<CircleBaseResponse> circleLike1(@Query("postId") String postId,
                                        @Query("commentId") String commentId, @Query("like") String like);

    /**
     * POST with only query parameters, so the request has no body.
     */
    @POST("quanzi/user/login")
    Call<CircleBaseResponse> circleLogin(@Query("avatarUrl") String avatarUrl,
                                         @Query("nickName") String nickName, @Query("sign") String sign);


    /**
     * A single audio item by id.
     */
    @GET("contentQuery/audio")
    Observable<BaseResponse<AudioVO>> audioDetail(@Query("id") String id);

    @GET
    Observable<String> youtube(@Url String url, @Query("video_id") String id);

    /**
     * The argument is sent under the query name phone.
     */
    @GET("patron//email/checkStatus")
    Call<BaseResponse<JsonObject>> checkEmailStatus(@Query("phone") String param);


    /**
     * The phone is passed as a query parameter.
     */
    @GET("patron/phone/checkStatus")
    Call<BaseResponse<JsonObject>> checkMobileStatus(@Query("phone") String param);

    /**
     * The Java parameter named phone is sent as the email field.
     */
    @FormUrlEncoded
    @POST("patron/verifyCode/email")
    Call<BaseResponse<JsonObject>> requestEmailCode(@Field("email") String phone, @Field("bizType") String bizType, @Field("token") String token);


    /**
     * Token-only form field, like verifySentCode, on the reset path.
     */
    @FormUrlEncoded
    @PUT("patron/password/completeResetBySms")
    Call<BaseResponse<JsonObject>> verifySentCodeForReset(@Field("token") String token);


    /**
     * Token plus phoneVerifyCode, mirroring checkCode.
     */
    @FormUrlEncoded
    @PUT("patron/password/completeReset")
    Call<BaseResponse<JsonObject>> checkCodeForReset(@Field("token") String token,
                                                     @Field("phoneVerifyCode") String phoneVerifyCode);


    /**
     * Token and new password are sent as form fields of a PUT.
     */
    @FormUrlEncoded
    @PUT("patron/password/reset")
    Call<BaseResponse<JsonObject>> resetPassword(@Field("token") String token,
                                                 @Field("password") String password);


    /**
     * deviceId is the only form field.
     */
    @FormUrlEncoded
    @POST("patron/cipher")
    Call<BaseResponse<JsonObject>> getAccountKey(@Field("deviceId") String id);

    /**
     * contentType is an int and is always sent with the id.
     */
    @GET("contentQuery/topicInfo")
    Call<BaseResponse<TopicInfo>> getTopicInfo(@Query("contentType") int contentType, @Query("id") String id);

    /**
     * topicId selects the topic; lastId and count page its latest items.
     */
    @GET("contentQuery/topic/latest")
    Observable<BaseResponse<List<ListArticle>>> getTopicLatest(@Query("topicId") String topicId,
                                                          @Query("lastId") String lastId,
                                                          @Query("count") int count);

    /**
     * Same parameters as getTopicLatest, on the hot path.
     */
    @GET("contentQuery/topic/hot")
    Observable<BaseResponse<List<ListArticle>>> getTopicHot(@Query("topicId") String topicId,
                                                       @Query("lastId") String lastId,
                                                       @Query("count") int count);


}
