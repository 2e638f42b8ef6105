/*
 * Consumer that throws RuntimeException("err") when a response's bizCode is not 10000 or its data
 * or audio list is null, turning such responses into a stream error.
 */
package com.fentedex.news.listening.service;

import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;

final class AudioResponseCheck implements io.reactivex.functions.Consumer {
    static final io.reactivex.functions.Consumer INSTANCE = new AudioResponseCheck();
    @Override
    public final void accept(Object o) {
        BaseResponse<AuthorAudio> obj = (BaseResponse<AuthorAudio>) o;
        if (obj.bizCode != 10000 || obj.data == null || obj.data.getAudios() == null) {
            throw new RuntimeException("err");
        }
    }

    private AudioResponseCheck() {
    }
}
