/*
 * Loads the header of a follow page, for a followed item or an author, through the model, pushes
 * its fields to the LeagueView, and handles follow toggling. Both load paths store the reply in
 * followData, report one analytics event and make the same view calls; only the follow path treats
 * "Tag" and "SpCoverage" specially. observeFollowChanges reads followData, so it needs a load to
 * have filled it first. Each subscription's Disposable is passed to addDisposable.
 */
package com.fentedex.news.football.presenter;

import android.text.TextUtils;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.football.contract.LeagueContract;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LeaguePresenter extends LeagueContract.Presenter {

    /**
     * Last detail received, replaced on every reply with bizCode 10000 and read again by
     * observeFollowChanges.
     */
    public FollowLabelData followData;

    /**
     * Passes an empty type, which the model sends to the general follow-detail request.
     */
    public final void loadFollowDetail(String followId) {
        loadFollowDetail(followId, "");
    }

    public final void loadFollowDetail(String followId, String followType) {
        model.getFollowDetail(followId, followType).subscribe(new Observer<BaseResponse<FollowLabelData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
            @Override
            public void onNext(BaseResponse<FollowLabelData> response) {
                // A reply with any other bizCode is dropped: followData keeps its old value and
                // the view gets nothing.
                if (response.bizCode != 10000) {
                    return;
                }
                // followData is stored before the view check, so it is updated even when no view
                // is attached.
                followData = response.data;
                LeagueContract.LeagueView view = getView();
                if (view != null) {
                    // A missing body or name is shown as the empty state, and nothing else is
                    // called.
                    if (null == followData || null == followData.name) {
                        view.showEmpty();
                        return;
                    }
                    // One event per load, with action "03", referrer follow_page, source type "2",
                    // and the item id and follow type.
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = followData.id;
                    builder.actionParam = followData.followType;
                    builder.action = "03";
                    builder.referrer = "follow_page";
                    builder.sourceType = "2";
                    AnalyticsReporter.reportEvent(builder.build());
                    view.showToast(followData.name);
                    view.showFollowLabel(followData);
                    view.showAlert(followData.desc);
                    if (!TextUtils.isEmpty(followData.originalUrl)) {
                        view.showText(followData.originalUrl);
                    }

                    // The pair is shown only when both texts are present.
                    if(!TextUtils.isEmpty(followData.bannerAdUrl) && !TextUtils.isEmpty(followData.googlePlayUrl)){
                        view.showTextPair(followData.bannerAdUrl, followData.googlePlayUrl);
                    }

                    // A null or "Fake" type gets no follow state or count; hideLoading is called
                    // instead.
                    if (null != followData.followType && !followData.followType.equals("Fake")) {
                        view.setFollowed2(followData.isFollowed);
                        view.showCount(followData.count);
                    } else {
                        view.hideLoading();
                    }
                    // Tags and special topics call showLoading after the branch above, so it runs
                    // after the follow state has been set.
                    if ("Tag".equals(followData.followType) || "SpCoverage".equals(followData.followType)) {
                        view.showLoading();
                    }
                    // bizType "1" shows the background picture; special topics show it too, so a
                    // special topic with bizType "1" calls showNotice twice.
                    if (!TextUtils.isEmpty(followData.bizType) && "1".equals(followData.bizType)){
                        view.showNotice(followData.backgroundPic);
                    }
                    //专题页下的专题信息
                    if("SpCoverage".equals(followData.followType)){
                        view.showNotice(followData.backgroundPic);
                    }
                    // This viewNum call comes after any earlier showCount, so it is the last count
                    // the view receives.
                    view.showCount(followData.viewNum);
                    view.showErrorCode(followData.contentNum);
                }
            }
            // Network or mapping errors show the empty state, while followData keeps its previous
            // value.
            @Override
            public void onError(Throwable e) {
                LeagueContract.LeagueView view = getView();
                if (view != null) {
                    view.showEmpty();
                }
            }
            @Override
            public void onComplete() {}
        });
    }

    /**
     * Same steps as loadFollowDetail but from the author request, and without the Tag or
     * SpCoverage handling.
     */
    public final void loadAuthorDetail(String authorId) {
        model.getAuthorDetail(authorId).subscribe(new Observer<BaseResponse<FollowLabelData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
            @Override
            public void onNext(BaseResponse<FollowLabelData> response) {
                if (response.bizCode != 10000) {
                    return;
                }
                followData = response.data;
                LeagueContract.LeagueView view = getView();
                if (view != null) {
                    if (null == followData || null == followData.name) {
                        view.showEmpty();
                        return;
                    }
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = followData.id;
                    builder.actionParam = followData.followType;
                    builder.action = "03";
                    builder.referrer = "follow_page";
                    builder.sourceType = "2";
                    AnalyticsReporter.reportEvent(builder.build());
                    view.showToast(followData.name);
                    view.showFollowLabel(followData);
                    view.showAlert(followData.desc);
                    if (!TextUtils.isEmpty(followData.originalUrl)) {
                        view.showText(followData.originalUrl);
                    }

                    if(!TextUtils.isEmpty(followData.bannerAdUrl) && !TextUtils.isEmpty(followData.googlePlayUrl)){
                        view.showTextPair(followData.bannerAdUrl, followData.googlePlayUrl);
                    }

                    if (null != followData.followType && !followData.followType.equals("Fake")) {
                        view.setFollowed2(followData.isFollowed);
                        view.showCount(followData.count);
                    } else {
                        view.hideLoading();
                    }
                    if (!TextUtils.isEmpty(followData.bizType) && "1".equals(followData.bizType)){
                        view.showNotice(followData.backgroundPic);
                    }
                    view.showCount(followData.viewNum);
                    view.showErrorCode(followData.contentNum);
                }
            }
            @Override
            public void onError(Throwable e) {
                LeagueContract.LeagueView view = getView();
                if (view != null) {
                    view.showEmpty();
                }
            }
            @Override
            public void onComplete() {}
        });
    }

    /**
     * Asks FollowManager to toggle the follow state of followData. On success the local count
     * moves by one in the reported direction, for example 41 becomes 42 on follow, and the view is
     * refreshed from followData.isFollowed().
     */
    public final void observeFollowChanges() {
        FollowManager.getInstance().toggleFollow(this.followData, new FollowManager.FollowCallback() {
                    @Override
                    public void onSuccess(boolean isFollow) {
                        LeagueContract.LeagueView view = getView();
                        if (view != null) {
                            if (isFollow) {
                                // The count changes only while a view is attached, so a success
                                // with no view leaves followData.count as it was.
                                followData.count++;
                            } else {
                                // Unfollowing a tag also sends the unfollow_topic_mainpage event.
                                if ("Tag".equals(followData.followType)) {
                                    AnalyticsReporter.reportNewsEvent(followData.id, "2", "unfollow_topic_mainpage", null);
                                }

                                followData.count--;
                            }
                            view.showCount(followData.count);
                            view.setFollowed2(followData.isFollowed());

                        }
                    }
                    @Override
                    public void onFailure() {
                        // On failure the count is untouched and the view is set back to the stored
                        // follow state.
                        LeagueContract.LeagueView view = getView();
                        if (view != null) {
                            view.setFollowed2(followData.isFollowed());
                        }
                    }});
                }
}
