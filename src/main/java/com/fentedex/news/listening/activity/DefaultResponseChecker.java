/*
 * Used as a doOnNext check on the default-playlist request. A response passes only when its data
 * is present and that data's audio list is non-null; anything else throws, so the subscriber's
 * error handler runs instead.
 */
package com.fentedex.news.listening.activity;

import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import io.reactivex.functions.Consumer;

/**
 * Fails the stream when the response carries no audio list.
 */
final class DefaultResponseChecker<T> implements Consumer {
    public static final DefaultResponseChecker INSTANCE = new DefaultResponseChecker();

    @Override
    public final void accept(final Object o) {
        final BaseResponse response = (BaseResponse) o;
        if (response.data != null) {
            final AuthorAudio data = (AuthorAudio) response.data;
            if (data.getAudios() != null) {
                return;
            }
        }
        throw new RuntimeException();
    }
}
