/*
 * Completes a follow toggle that FollowClickListener started for one topic card. In every case the
 * button is reset from the label's isFollowed() flag. When the label became followed, the code
 * asks the server through infiniteFollows for one replacement label. If one arrives while the
 * holder is still bound, it is placed in the adapter at the holder's current position with the
 * "infiniteFollows" payload, which makes FollowLabelAdapter animate and rebind that card.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;

import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

final class FollowLabelCallback implements FollowManager.FollowCallback {
    final FollowLabelAdapter.FollowLabelViewHolder holder;
    final FollowLabelData label;

    FollowLabelCallback(@NonNull final FollowLabelAdapter.FollowLabelViewHolder holder, @NonNull final FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onSuccess(boolean followed) {
        holder.followButton.setFollowed(label.isFollowed());
        if(followed) {
            // The request body is JSON. replacedIds holds the followed label's id, and excludedIds
            // holds every id in the adapter plus every id in the follow cache. Example: the
            // adapter holds A, B and C, the user follows B and the cache holds D, giving
            // replacedIds [B] and excludedIds [A, B, C, D].
            final JsonObject requestData = new JsonObject();
            final JsonArray replaced = new JsonArray();
            replaced.add(label.id);
            requestData.add("replacedIds", replaced);

            final JsonArray excluded = new JsonArray();
            for(int i = 0; i < holder.adapter.data.size(); i++) {
                excluded.add(holder.adapter.data.get(i).id);
            }
            final List<FollowLabelData> listData = FollowLabelHelper.getFollowCache();
            for(int i = 0; i < listData.size(); i++) {
                excluded.add(listData.get(i).id);
            }

            requestData.add("excludedIds", excluded);

            ApiFactory.createService(ApiService.class)
                    .infiniteFollows(requestData.toString())
                    .compose(IoMainTransformer.INSTANCE)
                    .subscribe(new Observer<BaseResponse<List<FollowLabelData>>>() {
                        @Override
                        public final void onSubscribe(Disposable d) {

                        }

                        @Override
                        public final void onNext(BaseResponse<List<FollowLabelData>> listBaseResponse) {
                            // Only a bizCode of 10000 with a non-empty list is used, and only its
                            // first item; errors and other codes leave the card unchanged.
                            if(listBaseResponse.bizCode == 10000) {
                                if(listBaseResponse.data.size() > 0) {
                                    final FollowLabelData data = listBaseResponse.data.get(0);
                                    // The position is read when the response arrives, not when the
                                    // request was sent, because items may have moved or the holder
                                    // may be unbound. An unbound holder gives a position outside
                                    // the checked range, so nothing changes.
                                    final int position = holder.getAdapterPosition();
                                    if(position >= 0 && position < holder.adapter.data.size()) {
                                        holder.adapter.data.set(position, data);
                                        holder.adapter.notifyItemChanged(position, "infiniteFollows");
                                    }
                                }
                            }
                        }

                        @Override
                        public final void onError(Throwable e) {

                        }

                        @Override
                        public final void onComplete() {

                        }
                    });
        }
    }

    @Override
    public final void onFailure() {
        holder.followButton.setFollowed(label.isFollowed());
    }
}
