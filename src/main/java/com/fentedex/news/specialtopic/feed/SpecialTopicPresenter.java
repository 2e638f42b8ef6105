/*
 * Drives a special topic screen. It optionally fetches the related article, then the topic's
 * article groups, then pages of comments, and after each comment page it rebuilds one flat row
 * list that the bound RecyclerView adapter renders. The load chain is ordered because comments are
 * requested with the topicId that the group response supplies, and each page's cursor is the last
 * comment already held. Update callbacks scan the same row list, change the matching item's
 * counters or flags, and notify the adapter for that row, usually with a payload naming what
 * changed.
 */
package com.fentedex.news.specialtopic.feed;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.viewholder.ArticleMapper;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.specialtopic.contract.SpecialTopicContract;
import com.fentedex.news.specialtopic.data.EmptyCommentData;
import com.fentedex.news.specialtopic.data.ReadMoreData;
import com.fentedex.news.specialtopic.data.SpecialTopicGroup;
import com.fentedex.news.specialtopic.data.SpecialTopicGroupData;
import com.fentedex.news.specialtopic.data.SubtitleData;
import com.fentedex.news.specialtopic.model.SpecialTopicModel;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.core.ContentView;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public final class SpecialTopicPresenter implements FollowListContract.ArticlePresenter {


    /**
     * Flat rows shown by the adapter: the related article, then for each group a subtitle, up to
     * five articles and a read-more row, then every loaded comment or a single empty-comment
     * placeholder. It is cleared and rebuilt on each comment page, and positions in the update
     * methods index into it.
     */
    public List<BaseData> items = new ArrayList<>();
    /**
     * Article groups from the last topic response; replaced with an empty list when the response
     * has none, so the rebuild loop can always iterate it.
     */
    List<SpecialTopicGroup> groups = new ArrayList<>();
    /**
     * Comments accumulated across pages; refresh clears it, and its last element's commentId is
     * the cursor for the next page.
     */
    public List<Comment> comments = new ArrayList<>();

    /**
     * 相关文章id，相关文章为空时用于加载相关文章
     */
    private String articleId;
    /**
     * Used both to request the topic groups and to build read-more rows.
     */
    String channelId;

    /**
     * 相关文章
     */
    ListArticle article;

    /**
     * Set from the group response; it keys the comment requests and the floating comment button,
     * and stays null until that response arrives.
     */
    public String topicId;
    /**
     * Set through bindAdapter; the update methods below call it without a null check, so binding
     * must happen before any of them run.
     */
    public RecyclerView.Adapter adapter;

    SpecialTopicContract.View view;
    private SpecialTopicModel model;

    /**
     * Stores the arguments and creates the model; nothing is loaded until refresh is called.
     */
    public SpecialTopicPresenter(String channelId, @Nullable ListArticle article, @Nullable String articleId, SpecialTopicContract.View view) {
        this.view = view;
        this.model = new SpecialTopicModel();

        this.channelId = channelId;
        this.article = article;
        this.articleId = articleId;
        if (article != null) {
            article.isClicked = false;
        }
    }

    @Override
    public final void bindAdapter(RecyclerView.Adapter<ArticleViewHolder2> adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void refresh() {
        // Emptying comments first makes the next comment request go without a cursor, so the list
        // restarts at the first page and that page's first comment gets marked isFirst.
        this.comments.clear();
        // The article is fetched first only when no article object was passed but an id was. Both
        // onError and onComplete continue with loadTopic, so a failed article fetch still shows
        // the topic, just without the leading article row.
        if (this.article == null && !TextUtils.isEmpty(this.articleId)) {
            SpecialTopicModel.getArticle(this.articleId).subscribe(new Observer<BaseResponse<ListArticle>>() {
                @Override
                public void onNext(BaseResponse<ListArticle> response) {
                    if (response != null && response.data != null) {
                        article = response.data;
                        // Copies postTime into updateTime, the same normalisation the group loop
                        // applies to every article.
                        article.updateTime = article.postTime;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadTopic();
                }

                @Override
                public void onComplete() {
                    loadTopic();
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }
            });
        } else {
            loadTopic();
        }
    }

    /**
     * Fetches the groups and topicId for channelId, then starts the first comment page through
     * loadMore; comment loading waits for this response because it needs topicId.
     */
    final void loadTopic() {
        SpecialTopicModel.getTopicGroups(this.channelId).subscribe(new Observer<BaseResponse<SpecialTopicGroupData>>() {
            @Override
            public void onNext(BaseResponse<SpecialTopicGroupData> response) {
                if (response != null && response.data != null) {
                    groups = response.data.subtitles;
                    topicId = response.data.topicId;
                    if (!TextUtils.isEmpty(topicId)) {
                        view.showFloatCommentBtn(topicId);
                    }
                }

                // Covers both a null response and a response whose subtitles field is null, so the
                // rebuild never sees null groups.
                if (groups == null) {
                    groups = new ArrayList<>();
                }

                // Runs even when the response or its data was null, so the screen still lists
                // comments or the empty placeholder.
                loadMore(null);
            }

            @Override
            public void onError(Throwable e) {
                // On failure no comment request is made; the whole page shows the network error
                // state for a ConnectException and the generic error state otherwise.
                if (view == null) return;
                if (e instanceof ConnectException) {
                    view.showCallback(NetworkErrorCallback.class);
                } else {
                    view.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    @Override
    public final void loadMore(FollowListContract.LoadListener listener) {
        loadComments(false);
    }

    EmptyCommentData emptyComment;

    /**
     * Requests the comment page after the last held comment, appends it, then rebuilds items from
     * scratch; scrollToFirst asks the view to jump to the first comment after a successful
     * rebuild.
     */
    public final void loadComments(final boolean scrollToFirst) {
        boolean isLoadMore;
        String cursor = null;
        if (this.comments != null && this.comments.size() > 0) {
            cursor = this.comments.get(this.comments.size() - 1).commentId;
        }
        // An empty comments list gives a null cursor and so a first-page request; any other state
        // is a load-more.
        isLoadMore = !TextUtils.isEmpty(cursor);

        final boolean hasCursor = isLoadMore;
        SpecialTopicModel.getComments(this.topicId, cursor).subscribe(new Observer<MatchPostInfoResponse>() {
            @Override
            public void onNext(MatchPostInfoResponse response) {
                boolean isEmpty = true;
                if (response != null && response.isSuccessful() && response.post != null) {
                    List<Comment> data = response.post.comments;
                    if (data != null) {
                        isEmpty = data.isEmpty();
                        // The first comment of the first page is flagged, since comments was empty
                        // before this page was added.
                        if (SpecialTopicPresenter.this.comments.isEmpty() && !data.isEmpty()) {
                            data.get(0).isFirst = true;
                        }
                        SpecialTopicPresenter.this.comments.addAll(data);
                    }
                }
                final boolean isEmptyComment = isEmpty;

                // start is the row count before the rebuild. On a load-more the rebuilt list
                // repeats the old rows in the same order and only adds the new comments, so rows
                // start to end-1 are the inserted ones; e.g. 9 old rows plus 4 new comments give
                // start 9, end 13, and notifyItemRangeInserted(9, 4).
                final int start = getItemCount();
                items.clear();

                if (article != null) {
                    // The lead article's specialCoverageVO is cleared before it becomes the first
                    // row, as is done for every group article.
                    article.specialCoverageVO = null;
                    items.add(article);
                }

                if (groups != null) {
                    for (SpecialTopicGroup group : groups) {
                        if (group != null) {
                            List<ListArticle> articles = group.articles;
                            if (articles != null && articles.size() > 0) {
                                // A group holding only the current article would show a subtitle
                                // with nothing under it, so the whole group, subtitle and
                                // read-more included, is skipped.
                                if (articles.size() == 1) {
                                    ListArticle listArticle = articles.get(0);
                                    if (isCurrentArticle(listArticle)) {
                                        continue;
                                    }
                                }

                                if (!TextUtils.isEmpty(group.subtitleName)) {
                                    items.add(new SubtitleData(group.subtitleName));
                                }

                                // 每个分组最多显示 5 篇文章
                                for (int i = 0, size = 0; i < articles.size(); i++) {
                                    ListArticle listArticle = articles.get(i);
                                    if (listArticle != null) {
                                        listArticle.updateTime = listArticle.postTime;
                                        if (listArticle.getType() == 6000) {
                                            listArticle.updateTime = listArticle.voteVO.getPostTime();
                                        }
                                        listArticle.specialCoverageVO = null;
                                        if (isCurrentArticle(listArticle)) {
                                            continue;
                                        }

                                        items.add((new ArticleMapper()).normalizeArticle(listArticle));
                                        if (++size >= 5) {
                                            break;
                                        }
                                    }
                                }

                                if (group.hasMore) {
                                    items.add(new ReadMoreData(channelId, group));
                                }
                            }
                        }
                    }
                }

                // Comments always follow the group rows; when there are none, a single placeholder
                // is added and load-more is turned off so the view stops asking for pages.
                items.addAll(comments);
                if (comments.isEmpty()) {
                    // The placeholder is created once with the current topicId, and the same
                    // instance is reused on later rebuilds.
                    if (emptyComment == null) {
                        emptyComment = new EmptyCommentData(topicId);
                    }
                    items.add(emptyComment);
                    view.setEnableLoadMore(false);
                } else {
                    view.setEnableLoadMore(true);
                }

                final int end = getItemCount();
                if (view == null) {
                    return;
                }

                if (getItemCount() == 0) {
                    view.showCallback(EmptyCallback.class);
                    return;
                }

                // A load-more that brought no comments leaves the rows as they were, so nothing is
                // notified and the view is told there is no more data.
                if (hasCursor && isEmptyComment) {
                    view.finishLoadMoreWithNoMoreData();
                } else {
                    view.showCallback(ContentView.class);
                    if (adapter != null) {
                        // Load-more pages notify only the appended range so existing rows stay
                        // bound; a first page or refresh resets the whole adapter because the
                        // rebuilt list may differ throughout.
                        if (hasCursor) {
                            adapter.notifyItemRangeInserted(start, end - start);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    view.finishLoadMore();
                    if (scrollToFirst) {
                        view.scrollToFirstComment();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // With rows already on screen, a failure only shows a toast and ends the load-more
                // state; the full error page is used only when nothing is listed.
                if (view == null) return;
                if (getItemCount() == 0) {
                    if (e instanceof ConnectException) {
                        view.showCallback(NetworkErrorCallback.class);
                    } else {
                        view.showCallback(ErrorCallback.class);
                    }
                } else {
                    if (e instanceof ConnectException) {
                        view.showToast(App.instance.getString(R.string.no_connect));
                    } else {
                        view.showToast(App.instance.getString(R.string.time_out));
                    }

                    view.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    @Override
    public final void preLoad() {
    }

    @Override
    public final void midRefresh() {
    }

    @Override
    public final void setClicked(String articleId, boolean isClicked) {
    }

    /**
     * Marks the first article row with this id as shared and adds one to its share count; the
     * isShare check makes repeated calls for the same article count only once. The "share" payload
     * reaches the adapter's bind as a partial-update hint.
     */
    @Override
    public final void updateShare(String articleId) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if (TextUtils.equals(articleId, article.id) && !article.isShare) {
                    article.isShare = true;
                    article.shareNum++;
                    this.adapter.notifyItemChanged(i, "share");
                    break;
                }
            }
        }
    }

    @Override
    public final void notifyItemChanged(int postition) {
        this.adapter.notifyItemChanged(postition);
    }

    /**
     * The playlist and audio hooks return fixed values; getAudioArticleList hands back a new empty
     * list on each call.
     */
    @Override
    public final String getPlayListName() {
        return "";
    }

    @Override
    public final boolean isFeedAudioList() {
        return true;
    }

    @Override
    public final List getAudioArticleList() {
        return new ArrayList();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    @Override
    public void setRelatedUnableDelete() {

    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final String getChannelId() {
        return this.channelId;
    }

    /**
     * Rows of type 7, 10, 11, 15 and 16 match on their own id, and the scan stops at the first
     * unshared match. Type 6 rows match on the id of their first video and count the share on that
     * video, and the scan goes on, so every such video row with that id is updated.
     */
    @Override
    public final void articleUpdateShare(String articleId) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if ((article.getType() == 7 || article.getType() == 11 || article.getType() == 15 || article.getType() == 16 || article.getType() == 10) && TextUtils.equals(articleId, article.id) && !article.isShare) {
                    article.shareNum++;
                    article.isShare = true;
                    this.adapter.notifyItemChanged(i, "share");
                    break;
                } else if (article.getType() == 6 && article.videos != null && article.videos.size() > 0) {
                    ListVideo video = article.videos.get(0);
                    if (TextUtils.equals(articleId, video.id) && !video.isShare) {
                        video.shareNum++;
                        video.isShare = true;
                        this.adapter.notifyItemChanged(i, "share");
                    }
                }
            }
        }
    }

    /**
     * Matches on topicId instead of article id and changes only the first match. Liking adds one
     * and sets like to "1", unliking subtracts one and sets "0"; e.g. a likeNum of 4 becomes 5 or
     * 3.
     */
    @Override
    public final void articleUpdateLikeTopicId(String topicId, boolean number) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if (TextUtils.equals(topicId, article.topicId)) {
                    if (number) {
                        article.likeNum++;
                    } else {
                        article.likeNum--;
                    }
                    article.like = number ? "1" : "0";
                    this.adapter.notifyItemChanged(i, "like");
                    break;
                }
            }
        }
    }

    /**
     * Same counting as the topicId variant, but matched by article id for the listed types and
     * stopping at the first; type 6 rows are matched and changed through their first video, and
     * the scan continues past them.
     */
    @Override
    public final void articleUpdateLike(String articleId, boolean number) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if ((article.getType() == 7 || article.getType() == 15 || article.getType() == 16 || article.getType() == 11 || article.getType() == 10) && TextUtils.equals(articleId, article.id)) {
                    if (number) {
                        article.likeNum++;
                    } else {
                        article.likeNum--;
                    }
                    article.like = number ? "1" : "0";
                    this.adapter.notifyItemChanged(i, "like");
                    break;
                } else if (article.getType() == 6 && article.videos != null && article.videos.size() > 0) {
                    ListVideo video = article.videos.get(0);
                    if (TextUtils.equals(articleId, video.id)) {
                        if (number) {
                            video.likeNum++;
                        } else {
                            video.likeNum--;
                        }
                        video.like = number ? "1" : "0";
                        this.adapter.notifyItemChanged(i, "like");
                    }
                }
            }
        }
    }

    /**
     * Unlike the counters above, this visits every row, since several rows may share an author.
     * The publisher is read from the article for types 7, 10, 15 and 16, from the first video for
     * type 6, and from voteVO for type 6000.
     */
    @Override
    public final void notifyAuthorFollow(String authorId, boolean isFollow) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if (article.getType() == 7 || article.getType() == 15 || article.getType() == 16 || article.getType() == 10) {
                    if (article.publisher != null && TextUtils.equals(article.publisher.authorId, authorId)) {
                        article.publisher.isFollow = isFollow;
                        this.adapter.notifyItemChanged(i, "follow");
                    }
                } else if (article.getType() == 6) {
                    if (article.videos != null && article.videos.size() > 0) {
                        if (article.videos.get(0).publisher != null && TextUtils.equals(article.videos.get(0).publisher.authorId, authorId)) {
                            article.videos.get(0).publisher.isFollow = isFollow;
                            this.adapter.notifyItemChanged(i, "follow");
                        }
                    }
                } else if (article.getType() == 6000 && (article.voteVO != null && article.voteVO.getPublisher() != null) && TextUtils.equals(article.voteVO.getPublisher().authorId, authorId)) {
                    article.voteVO.getPublisher().isFollow = isFollow;
                    this.adapter.notifyItemChanged(i, "follow");
                }
            }
        }
    }

    /**
     * Type -9 rows are treated as match cards. The scan ends at the first row with the given
     * matchId; when its state already equals subscribe nothing is notified, otherwise the state is
     * set and the row is rebound at the position found with indexOf.
     */
    @Override
    public final void allNotifyMatchSubscribed(boolean subscribe, String matchId) {
        for (BaseData item : items) {
            if (-9 == item.getType()) {
                ListArticle article = (ListArticle) item;
                if (article.footballMatch.getMatchId().equals(matchId)) {
                    boolean isSubscribe = article.footballMatch.isSubscribe();
                    if (isSubscribe == subscribe) return;
                    article.footballMatch.setSubscribe(subscribe);
                    this.adapter.notifyItemChanged(items.indexOf(article));
                    return;
                }
            }
        }
    }

    /**
     * Runs the scan in CommentCountUpdater through a one-shot Observable; the emitted position
     * goes to ItemChangedConsumer, and any exception thrown while scanning reaches NoOpConsumer
     * and is dropped. With no scheduler applied, the whole chain runs synchronously on the
     * caller's thread.
     */
    @SuppressLint("CheckResult")
    @Override
    public final void updateCommentNum(String id, int commentNum) {
        Observable.create(new CommentCountUpdater(this, id, commentNum))
                .subscribe(new ItemChangedConsumer(this), NoOpConsumer.INSTANCE);
    }

    /**
     * Counts one more comment on the first article row whose topicId matches, with a "comment"
     * payload for a partial rebind.
     */
    @Override
    public final void updateCommentNumTopicId(String topicId) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if (TextUtils.equals(topicId, article.topicId)) {
                    article.commentNum++;
                    this.adapter.notifyItemChanged(i, "comment");
                    break;
                }
            }
        }
    }

    /**
     * Finds the vote row whose voteVO id matches. Status 3 removes the row from items and notifies
     * the removal at the same index; any other status passes the VoteData itself as the change
     * payload. The break right after the removal keeps the loop from reading shifted indices.
     */
    @Override
    public final void updateVote(VoteData item) {
        for (int i = 0; i < items.size(); i++) {
            BaseData baseData = items.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle article = (ListArticle) baseData;
                if (article.getType() == 6000) {
                    if (TextUtils.equals(article.voteVO.getId(), item.getId())) {
                        if (item.getStatus() == 3) {
                            items.remove(baseData);
                            this.adapter.notifyItemRemoved(i);
                        } else {
                            this.adapter.notifyItemChanged(i, item);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * True when the id equals either the loaded article's id or the id given to the constructor,
     * so the current article is left out of the groups even when its fetch failed and article is
     * still null.
     */
    final boolean isCurrentArticle(ListArticle article) {
        if (this.article != null && TextUtils.equals(this.article.getId(), article.getId())) {
            return true;
        }
        return TextUtils.equals(articleId, article.getId());
    }

    @Override
    public final BaseData getData(int position) {
        return items.get(position);
    }

    /**
     * The deletion, removal, detail-open, vskit and player hooks do nothing on this screen.
     */
    @Override
    public final void deleteItem(String id) {

    }

    @Override
    public final void notifyItemRemoved(int position, BaseData baseData) {

    }

    @Override
    public final void onOpenNewsDetails(ListArticle article) {

    }

    @Override
    public final void vskitUpdateCommnet(String id, long commentNum) {

    }

    @Override
    public final void vskitUpdateLike(String id, boolean number) {

    }

    @Override
    public final void vskitUpdateShare(String id, long shareNum) {

    }

    @Override
    public final void notifyPlayerChanged(String articleId, String playType) {

    }

    @Override
    public final void vskitUpdateViewNum(String id) {

    }

}
