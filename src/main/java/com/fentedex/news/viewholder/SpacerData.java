/*
 * Content-free feed row whose only behavior is reporting the type code -3.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.BaseData;

public final class SpacerData extends BaseData {
    @Override
    public final int getType() {
        return -3;
    }
}
