/*
 * Shows a horizontal list of recommended authors inside one row: bind gives the RecyclerView a new
 * RecommendAuthorAdapter over the bound author list, and hides the row for any other data type.
 */
package com.fentedex.news.listening.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.listening.adapter.RecommendAuthorAdapter;
import com.fentedex.news.listening.data.RecommendAuthors;
import com.transsnet.news.more.common.R;

public final class RecommendAuthorsHolder extends BaseHolder {

    private RecyclerView list;

    public RecommendAuthorsHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    protected final void initViews(View itemView) {
        list = itemView.findViewById(R.id.recycler_view);
    }

    @Override
    public final void bind(BaseData data) {
        if (data instanceof RecommendAuthors) {
            // A new adapter is built on every bind, so a recycled row shows only the newly bound
            // list.
            RecommendAuthorAdapter adapter = new RecommendAuthorAdapter(activity, ((RecommendAuthors) data).followLabelDataList);
            list.setAdapter(adapter);
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }
}
