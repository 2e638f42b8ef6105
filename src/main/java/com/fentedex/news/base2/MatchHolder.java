/*
 * Holder pairing a football Match with an enabled flag, both set by its single constructor.
 */
package com.fentedex.news.base2;

import com.fentedex.news.football.data.Match;

public class MatchHolder extends BaseHolder {
    public boolean enabled;
    public Match match;

    public MatchHolder(boolean enabled, Match match) {
        this.enabled = enabled;
        this.match = match;
    }
}
