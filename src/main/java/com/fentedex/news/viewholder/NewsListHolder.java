/*
 * Shows ArticleListData.items in a nested RecyclerView and slides the row in the first time each
 * data object is bound. Every refresh attaches a new RelatedNewsAdapter, built from the fragment,
 * the activity and channelId, and then passes it the items. The loaded flag on the data object
 * decides whether the animation runs.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentedex.news.adapter.RelatedNewsAdapter;
import com.fentedex.news.util2.RtlUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class NewsListHolder extends ArticleViewHolder2<ArticleListData> {
    private RecyclerView recyclerView;
    private View rootView;

    public NewsListHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List payloads) {

    }

    @Override
    public final void initView(@NonNull View rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.ry_news);
    }

    @Override
    public final void refresh() {
        RelatedNewsAdapter adapter = new RelatedNewsAdapter(fragment, activity, channelId);
        recyclerView.setAdapter(adapter);
        adapter.setArticles(data.items);

        // The flag is stored on the data object, not on the holder, so the animation plays once
        // for each ArticleListData even if that object is bound again later.
        if (!data.loaded) {
            data.loaded = true;
            // The slide direction follows the layout direction: slide_in_left for right-to-left
            // layouts and slide_in_right for all others.
            if (RtlUtils.isRtl(rootView.getContext())) {
                Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_left);
                rootView.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_right);
                rootView.startAnimation(animation);
            }
        }
    }
}
