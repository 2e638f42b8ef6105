/*
 * Marker item whose getType always returns -2, the loading footer's item type.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;

public final class LoadingMoreData extends BaseData {

    public static final int TYPE = -2;

    @Override
    public final int getType() {
        return TYPE;
    }
}
