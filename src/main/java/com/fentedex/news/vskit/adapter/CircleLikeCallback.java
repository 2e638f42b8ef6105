/*
 * Handles the server reply to a like or unlike request sent from the video holder's like button.
 * On a success code it keeps the button in the requested state, moves the cached like count by
 * one, refreshes the label, logs an analytics event and broadcasts the new status locally. On any
 * other reply, or when the call fails, it sets the button to the opposite of the requested state.
 */
package com.fentedex.news.vskit.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.util2.TextFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CircleLikeCallback implements Callback<CircleBaseResponse> {

    final VskitVideoHolder holder;
    /**
     * True for a like request and false for an unlike request; it picks the direction of the count
     * change and the state to fall back to.
     */
    final boolean liked;

    CircleLikeCallback(VskitVideoHolder holder, boolean liked) {
        this.holder = holder;
        this.liked = liked;
    }

    @Override
    public final void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
        // Once the activity is finishing or the call was cancelled, a late reply changes nothing
        // on screen.
        if (holder.activity.isFinishing() || call.isCanceled()) {
            return;
        }
        // Success needs a 2xx reply with a body whose result code is 100.
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            holder.likeButton.setLiked(liked);
            if (liked) {
                ListVideo listVideo = holder.video;
                // The count in the shared ListVideo is changed in place, so a like on 41 shows 42
                // and stays there if the holder is rebound to the same object.
                listVideo.likeNum++;
                holder.likeText.setText(TextFormatter.formatCount(holder.video.likeNum));
            } else {
                ListVideo listVideo2 = holder.video;
                listVideo2.likeNum--;
                holder.likeText.setText(TextFormatter.formatCount(holder.video.likeNum));
            }

            AnalyticsReporter.reportNewsEvent(holder.video.id, "1", "button_click", "vskit_detail_like");
            // The local broadcast carries the article id and new like state for receivers
            // elsewhere in the app.
            Intent intent = new Intent();
            intent.setAction("ACTION_VSKIT_STATUS_LIKE");
            intent.putExtra("key_like_status", liked);
            intent.putExtra("key_article_id", holder.video.id);
            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
            return;
        }
        // Any non-success reply reverts the button.
        holder.likeButton.setLiked(!liked);
    }

    @Override
    public final void onFailure(Call<CircleBaseResponse> call, Throwable t) {
        // A transport failure reverts the button the same way as a rejected reply.
        holder.likeButton.setLiked(!liked);
    }
}
