package com.fentedex.news.listening.service;

import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;

/**
 * Emits the response's audios one by one. data and its audio list must be non-null, or this
 * throws.
 */
final class AudioListFlattener implements d.b.d.g {
    static final d.b.d.g FLATTENER = new AudioListFlattener();
    @Override
    public final Object apply(Object obj) {
        return d.b.n.fromIterable(((BaseResponse<AuthorAudio>) obj).data.getAudios());
    }

    private AudioListFlattener() {
    }
}
