/*
 * Shows related articles in a RecyclerView: each row gets the article title and, when the article
 * has at least one image URL, the first image, falling back to a default drawable on error. The
 * adapter copies the given list once when it is built and inflates rows with the stored context.
 * Each bound row gets a RelatedNewsClickListener, which later reads the context back through the
 * holder's adapter reference.
 */
package com.fentedex.news.newsdetail.original;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class OriginalRelatedAdapter extends RecyclerView.Adapter {

    /**
     * This is the adapter's own list, so later changes to the caller's list do not change the item
     * count.
     */
    private List<ListArticle> articles = new ArrayList<>();
    Context context;

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        RelatedNewsViewHolder viewHolder = (RelatedNewsViewHolder) holder;
        // This reads through the holder's outer-adapter reference, which is this same adapter. A
        // null entry skips all updates, so the row keeps the title, picture and click listener
        // from its last binding.
        final ListArticle article = viewHolder.adapter.articles.get(position);
        if (article != null) {
            viewHolder.title.setText(article.title);
            if (article.imgUrls != null && article.imgUrls.size() > 0) {
                viewHolder.picture.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadImageWithError(viewHolder.adapter.context, article.imgUrls.get(0), viewHolder.picture, R.drawable.ic_default);
            } else {
                // Visibility is set on both branches because recycled rows keep their last state.
                // GONE also frees the image's space.
                viewHolder.picture.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new RelatedNewsClickListener(viewHolder, article));
        }
    }

    public OriginalRelatedAdapter(Context context, List<ListArticle> articles) {
        this.context = context;
        // ArrayList.addAll throws a NullPointerException if articles is null.
        this.articles.addAll(articles);
    }

    @Override
    public final int getItemCount() {
        return articles.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_original_related_news, parent, false);
        return new RelatedNewsViewHolder(itemView);
    }

    final class RelatedNewsViewHolder extends RecyclerView.ViewHolder {

        final OriginalRelatedAdapter adapter;
        final ImageView picture;
        final TextView title;

        RelatedNewsViewHolder(@NonNull View itemView) {
            super(itemView);
            adapter = OriginalRelatedAdapter.this;
            picture = itemView.findViewById(R.id.iv_original_related_news_pic);
            title = itemView.findViewById(R.id.tv_original_news_title);
        }
    }

}
