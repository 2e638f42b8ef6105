/*
 * Function that turns a BaseResponse of AuthorAudio into an Observable emitting each audio of its
 * list in order; null data or list is rejected earlier by AudioResponseCheck.
 */
package com.fentedex.news.listening.service;

import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;

final class AudioListFlattener implements io.reactivex.functions.Function {
    static final io.reactivex.functions.Function FLATTENER = new AudioListFlattener();
    @Override
    public final Object apply(Object obj) {
        return io.reactivex.Observable.fromIterable(((BaseResponse<AuthorAudio>) obj).data.getAudios());
    }

    private AudioListFlattener() {
    }
}
