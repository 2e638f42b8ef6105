package com.fentedex.news.data;

import java.util.List;

/**
 * One page of an author's episodes.
 */
public class AuthorAudio {

    public List<AudioVO> audios;
    public int totalNum;

    public List<AudioVO> getAudios() {
        return audios;
    }

    public int getTotalNum() {
        return totalNum;
    }
}
