/*
 * Carries the matches for one feed row with type code -8 and compares by content: two instances
 * are equal when their match lists are equal or both null, and hashCode follows the same list so
 * equal rows hash alike.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.football.data.Match;

import java.util.List;

public final class MatchListData extends BaseData {

    public List<Match> matches;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatchListData that = (MatchListData) o;

        // E.g. two rows each holding null are equal and both hash to 0.
        return matches != null ? matches.equals(that.matches) : that.matches == null;
    }

    @Override
    public final int hashCode() {
        return matches != null ? matches.hashCode() : 0;
    }

    @Override
    public final int getType() {
        return -8;
    }
}
