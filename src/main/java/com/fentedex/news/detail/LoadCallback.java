/*
 * Result sink for asynchronous loads: full result, result with error codes, or failure.
 */
package com.fentedex.news.detail;

import java.util.List;

public interface LoadCallback<P, T> {
    void onLoaded(P src, T des);

    void onLoadedWithErrors(P src, T des, List<Integer> errors);

    void onFailure();
}
