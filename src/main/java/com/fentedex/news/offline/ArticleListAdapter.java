/*
 * Shows a channel's offline articles as title rows in a RecyclerView, picking the title color from
 * each article's isRed flag and showing a view-all label only under the last row. Binding reports
 * an exposure event at most once per article id per view holder. A click opens the detail screen
 * in offline mode for that article, sets its isRed flag, redraws its row and tells the hosting
 * OfflineArticleListActivity to set a result. The activity passed in must be that class, because
 * the click handler casts it.
 */
package com.fentedex.news.offline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.db.entity.OfflineArticle2;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.util2.LruMap;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class ArticleListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so setting isRed on a click changes the same objects the caller holds.
     */
    private final List<OfflineArticle2> articles;
    private Activity activity;

    public ArticleListAdapter(Activity activity, List<OfflineArticle2> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    @Override
    public final int getItemCount() {
        return this.articles.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item_panel, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
        OfflineArticle2 article = this.articles.get(position);
        viewHolder.titleView.setText(article.articleTitle);
        viewHolder.titleView.setTextColor(Color.parseColor(article.isRed ? "#9ca0ab" : "#1b1e25"));
        // The tag carries the bound article to onClick, so a recycled holder opens the article
        // most recently bound to it.
        viewHolder.titleView.setTag(article);
        // Only the final row shows the view-all label; other rows set it to GONE so a recycled
        // holder does not keep it.
        if (position == this.articles.size() - 1) {
            viewHolder.viewAllView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewAllView.setVisibility(View.GONE);
        }

        // exposedIds belongs to the holder, so the same article can be reported again if a
        // different holder binds it.
        if(article != null && article.articleId != null && !viewHolder.exposedIds.containsKey(article.articleId)) {
            AnalyticsReporter.reportNewsEvent("offline", article.articleId, (String)null, "01", "offline_all");
            viewHolder.exposedIds.put(article.articleId, "1");
        }
    }

    public final class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView viewAllView;
        /**
         * Ids already reported from this holder; only the key is checked, the stored value plays
         * no part.
         */
        LruMap exposedIds = new LruMap<>();

        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(android.support.design.R.id.content);
            this.titleView.setOnClickListener(this);
            this.viewAllView = (TextView)itemView.findViewById(R.id.view_all_tv);
        }

        @Override
        public final void onClick(View view) {
            // The article comes from the tag set in onBindViewHolder.
            OfflineArticle2 article = (OfflineArticle2) view.getTag();
            article.isRed = true;
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("key_news_id", article.articleId);
            intent.putExtra("key_offline_mode", true);
            activity.startActivity(intent);
            // Redraws the row so the new isRed color shows, and then flags the host activity to
            // return a result.
            notifyItemChanged(getAdapterPosition());
            ((OfflineArticleListActivity) activity).shouldSetResult = true;
            AnalyticsReporter.logEvent("news_clicked", "channel", "offline");
            AnalyticsReporter.reportNewsEvent(article.articleId, (String) null, "10", "offline_all");
        }
    }
}
