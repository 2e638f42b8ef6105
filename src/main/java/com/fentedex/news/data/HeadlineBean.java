/*
 * Wraps a list of headline articles with a display style and a count as one BaseData item. getType
 * turns the style into an item type, and equals and hashCode both compare headlines, showStyle and
 * headlinesCount.
 */
package com.fentedex.news.data;

import java.util.List;

public class HeadlineBean extends BaseData {

    public List<ListArticle> headlines;
    public int showStyle;
    public int headlinesCount = 0;

    /**
     * Only -13 and -11 pass through unchanged; any other style, such as 0 or 5, maps to -100000.
     */
    @Override
    public int getType() {
        int type;
        switch (showStyle) {
            case -13:
                type = -13;
                break;
            case -11:
                type = -11;
                break;
            default:
                type = -100000;
                break;
        }
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HeadlineBean that = (HeadlineBean) o;

        if (showStyle != that.showStyle) {
            return false;
        }
        if (headlinesCount != that.headlinesCount) {
            return false;
        }

        // headlines must be non-null here and in hashCode, or either call throws
        // NullPointerException.
        return headlines.equals(that.headlines);
    }

    @Override
    public int hashCode() {
        int result = headlines.hashCode();
        result = 31 * result + showStyle;
        result = 31 * result + headlinesCount;
        return result;
    }
}
