package com.fentedex.news.widget.decoration.callback;

import android.view.View;

/**
 * Tells GroupDecoration which group an item belongs to (rows of one group share a name) and the
 * header view of a group. A screen implements one name method and one view method; each unset one
 * falls back to the next.
 */
public interface DecorationCallback {
    /**
     * Name chain: getGroupName, then getHeaderText, getGroupId, getGroupTag, then null. Overriding
     * an earlier method hides the later ones. Null means the row has no group.
     */
    default String getGroupName(int position) {
        return getHeaderText(position);
    }

    default String getHeaderText(int position) {
        return getGroupId(position);
    }

    default String getGroupId(int position) {
        return getGroupTag(position);
    }

    default String getGroupTag(int position) {
        return null;
    }

    /**
     * View chain: getGroupView, then createHeaderView, getGroupFirstView, then null. Null draws
     * only the header background.
     */
    default View getGroupView(int position) {
        return createHeaderView(position);
    }

    default View createHeaderView(int position) {
        return getGroupFirstView(position);
    }

    default View getGroupFirstView(int position) {
        return null;
    }
}
