package com.fentedex.news.data;

import com.fentedex.news.base2.BaseHolder;

/**
 * Posted on the bus when the original comments of an article finished loading.
 */
public class OriginalCommentLoadResult extends BaseHolder {

    /**
     * Final, so a posted event cannot change under later subscribers.
     */
    private final boolean loadSuccess;

    public OriginalCommentLoadResult(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }
}
