/*
 * Holder wrapping one VoteData value, set by its only constructor.
 */
package com.fentedex.news.base2;

import com.fentedex.news.data.VoteData;

public class VoteHolder extends BaseHolder {
    public VoteData vote;

    public VoteHolder(VoteData vote) {
        this.vote = vote;
    }
}
