/*
 * Callback that receives progress as a pair of current and total values.
 */
package com.fentedex.news.listening;

public interface ProgressCallback {

    void onProgress(long progress, long total);

}
