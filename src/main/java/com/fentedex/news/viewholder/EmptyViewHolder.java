/*
 * A holder that binds nothing. It looks up no views, and refresh and payload updates do nothing,
 * so the row keeps its inflated layout.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import com.fentedex.news.data.BaseData;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

public final class EmptyViewHolder extends ArticleViewHolder2<BaseData> {

    public EmptyViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);

    }
    @Override
    public final void initView(@NonNull View itemView) {

    }
    @Override
    public final void refresh() {

    }
    @Override
    public final void bindPayloads(List payloads) {

    }
}
