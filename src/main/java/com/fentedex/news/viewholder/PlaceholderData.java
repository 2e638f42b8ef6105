/*
 * A feed item with no fields, whose type is -1.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;

public final class PlaceholderData extends BaseData {

    @Override
    public final int getType() {
        return -1;
    }
}
