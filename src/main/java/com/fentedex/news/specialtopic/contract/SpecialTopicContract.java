package com.fentedex.news.specialtopic.contract;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

/**
 * Contract between a special coverage feed and its presenter.
 */
public interface SpecialTopicContract {

    interface View {

        /**
         * Switches the screen to the load state named by the given callback class.
         */
        void showCallback(Class<? extends LoadCallback> loadCallback);

        /**
         * Shows the floating comment button for the coverage's topic.
         */
        void showFloatCommentBtn(String topicId);

        void setEnableLoadMore(boolean enableLoadMore);

        void finishLoadMore();

        /**
         * Ends the current page load and marks that no further comments can be loaded.
         */
        void finishLoadMoreWithNoMoreData();

        void scrollToFirstComment();

        void showToast(String text);
    }

    /**
     * The screen side, as the fragment names it.
     */
    interface SpecialTopicView extends View {
    }
}
