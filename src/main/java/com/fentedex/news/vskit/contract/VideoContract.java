/*
 * Declares the two sides of a video list screen: View2 is told about load states, refresh results,
 * toasts, list changes and the end of paging, while Presenter loads videos, returns them as a raw
 * List, and updates a video's like, view, comment and share counts by id.
 */
package com.fentedex.news.vskit.contract;

import android.support.annotation.StringRes;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import java.util.List;

/**
 * The vskit list screen and the presenter that holds its videos.
 */
public interface VideoContract {

    interface View2 {
        void showCallback(Class<? extends LoadCallback> callback);

        void refreshComplete(boolean success, int newCount);

        void showToast(@StringRes int string);

        void showSuccess();

        void notifyDataSetChanged();

        void finishLoad();

        void loadMoreEmpty();
    }

    interface Presenter {
        void loadVideos();

        void loadMoreVideos();

        List getVideos();

        int updateLikeStatus(String id, boolean like);

        int updateViewNum(String id);

        void updateCommentNum(String id, long commentNum);

        void updateShareNum(String id);
    }
}
