/*
 * RecyclerView adapter for the micro-blog list that holds no data of its own: item count, view
 * types and items all come from the presenter, and the constructor registers the adapter with the
 * presenter through setAdapter. Type 15 rows inflate the article layout into a
 * MicroBlogImageHolder, and type 16 rows inflate the video layout into a MicroBlogVideoHolder. A
 * full bind calls refresh on the holder, while a bind with payloads updates a single part of the
 * row.
 */
package com.fentedex.news.microblog.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.holder.BaseMicroBlogHolder;
import com.fentedex.news.microblog.holder.MicroBlogImageHolder;
import com.fentedex.news.microblog.holder.MicroBlogVideoHolder;
import com.fentedex.news.microblog.contract.MicroBlogListContract;
import com.google.android.gms.common.util.CollectionUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class MicroBlogListAdapter extends RecyclerView.Adapter {

    private MicroBlogListContract.Presenter presenter;

    private Activity activity;

    private Fragment fragment;

    @Override
    public final int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

    public MicroBlogListAdapter(Fragment fragment, Activity activity, MicroBlogListContract
            .Presenter presenter) {
        this.presenter = presenter;
        this.activity = activity;
        this.fragment = fragment;
        // Registration happens inside the constructor, so the presenter already holds this adapter
        // before RecyclerView first queries it.
        presenter.setAdapter(this);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                            int viewType) {
        View view;
        switch (viewType) {
            case 15:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_micro_blog_article, parent, false);
                return new MicroBlogImageHolder(activity, fragment, view);
            case 16:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_blog_video, parent, false);
                return new MicroBlogVideoHolder(activity, fragment, view);
            default:
                // Any view type other than 15 or 16 fails fast, so a new presenter view type needs
                // a matching case here.
                throw new RuntimeException("Error View type: " + viewType);

        }
    }

    /**
     * Full bind: the presenter's item at this position is cast to ListArticle and drawn through
     * the holder's refresh.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseMicroBlogHolder) holder).refresh((ListArticle) presenter.getItem(position));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        BaseMicroBlogHolder microBlogHolder = (BaseMicroBlogHolder) holder;
        ListArticle listArticle = (ListArticle) presenter.getItem(position);
        // No payloads means a full rebind is needed, so this falls back to refresh.
        if (CollectionUtils.isEmpty(payloads)) {
            microBlogHolder.refresh(listArticle);
            return;
        }
        // Only the first payload is read, and it must be a String. For example, notifying with
        // "like" redraws just the like state, while an unrecognised string leaves the row
        // unchanged.
        String type = (String) payloads.get(0);
        switch (type) {
            case "like":
                microBlogHolder.updateLikeState(listArticle);
                break;
            case "share":
                microBlogHolder.updateShareCount(listArticle);
                break;
            case "follow":
                microBlogHolder.updateFollowButton(listArticle);
                break;
            case "comment":
                microBlogHolder.updateCommentCount(listArticle);
                break;
        }
    }
}
