/*
 * Wraps a Match with a flag saying whether its row shows a title. Equality and hash use only the
 * match, so two items with the same match but different showTitle are equal. getType reports the
 * fixed value -5002.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.football.data.Match;

public final class MatchItem extends BaseData {

    public Match match;
    public boolean showTitle;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatchItem matchItem = (MatchItem) o;
        if (match != null) {
            return match.equals(matchItem.match);
        } else {
            return matchItem.match == null;
        }
    }

    @Override
    public int hashCode() {
        return match != null ? match.hashCode() : 0;
    }

    @Override
    public int getType() {
        return -5002;
    }
}
