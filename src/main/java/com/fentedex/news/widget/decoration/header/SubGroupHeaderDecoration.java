package com.fentedex.news.widget.decoration.header;

import android.graphics.Paint;

import com.fentedex.news.widget.decoration.GroupDecoration;
import com.fentedex.news.widget.decoration.callback.DecorationCallback;

/**
 * The inner headers of a list with two levels of groups, right above their first row, with
 * dividers between the rows of a sub-group.
 */
public class SubGroupHeaderDecoration extends GroupDecoration {
    /** The decoration itself, as the screens set its header options (sticky) through it. */
    public final GroupDecoration header = this;

    SubGroupHeaderDecoration(DecorationCallback callback) {
        super(callback);
    }

    public static void setHeaderColor(SubGroupHeaderDecoration decoration, int color) {
        GroupDecoration.setHeaderColor(decoration, color);
    }

    /**
     * This returns the live Paint, so changing it changes the dividers drawn afterwards.
     */
    public static Paint getDividerPaint(SubGroupHeaderDecoration decoration) {
        return GroupDecoration.getDividerPaint(decoration);
    }

    /**
     * The colour is read from the paint, so it reflects any change made through getDividerPaint.
     */
    public static int getDividerColor(SubGroupHeaderDecoration decoration) {
        return GroupDecoration.getDividerPaint(decoration).getColor();
    }

    /**
     * The default of 0 leaves no gap between a sub-group's rows and draws no divider.
     */
    public static void setDividerHeight(SubGroupHeaderDecoration decoration, int height) {
        GroupDecoration.setDividerHeight(decoration, height);
    }

    /**
     * The height is both the drawn header and the inset above the sub-group's first row. The outer
     * decoration's inset adds to it.
     */
    public static void setHeaderHeight(SubGroupHeaderDecoration decoration, int height) {
        GroupDecoration.setHeaderHeight(decoration, height);
    }

    public static void setHeadPaddingLeft(SubGroupHeaderDecoration decoration, int padding) {
        GroupDecoration.setHeadPaddingLeft(decoration, padding);
    }

    /**
     * The decoration exists as soon as the Builder is constructed; there is no build step.
     */
    public static class Builder {
        public final SubGroupHeaderDecoration decoration;

        public Builder(DecorationCallback callback) {
            decoration = new SubGroupHeaderDecoration(callback);
        }
    }
}
