package com.fentedex.news.widget.decoration.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.widget.decoration.GroupDecoration;
import com.fentedex.news.widget.decoration.callback.DecorationCallback;

/**
 * The outer headers of a list with two levels of groups: drawn at the top of a row's whole inset,
 * above the header of its sub-group (SubGroupHeaderDecoration).
 */
public class GroupHeaderDecoration extends GroupDecoration {
    /** The decoration itself, as the screens set its header options (sticky) through it. */
    public final GroupDecoration header = this;

    GroupHeaderDecoration(DecorationCallback callback) {
        super(callback);
    }

    @Override
    protected int headerTop(RecyclerView parent, View child) {
        // The decorated top includes every decoration's inset above the row. The outer header
        // therefore sits above the sub-group header, which sits right above the row. A layout
        // manager must be set.
        return parent.getLayoutManager().getDecoratedTop(child);
    }

    /**
     * These are public forwards to the protected setters, for screens outside the decoration
     * package.
     */
    public static void setHeaderHeight(GroupHeaderDecoration decoration, int height) {
        GroupDecoration.setHeaderHeight(decoration, height);
    }

    public static void setHeadPaddingLeft(GroupHeaderDecoration decoration, int padding) {
        GroupDecoration.setHeadPaddingLeft(decoration, padding);
    }

    public static class Builder {
        /**
         * The decoration is built at once; there is no build step.
         */
        public final GroupHeaderDecoration decoration;

        public Builder(DecorationCallback callback) {
            decoration = new GroupHeaderDecoration(callback);
        }
    }
}
