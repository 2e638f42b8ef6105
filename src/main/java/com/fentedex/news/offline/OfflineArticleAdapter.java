/*
 * Flattens a channel-to-articles map into one row list for a RecyclerView, taking at most the
 * first five articles of each channel in the map's iteration order. Each row carries flags that
 * decide at bind time whether the channel header and the view-all link show, plus the channel's
 * full article count for the link text. Binding sends an impression event at most once per article
 * id per view holder. A title click marks the article read, rebinds it and opens the detail screen
 * in offline mode; a view-all click opens the channel's full list for a result.
 */
package com.fentedex.news.offline;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.db.entity.OfflineArticle2;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.util2.LruMap;
import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class OfflineArticleAdapter extends RecyclerView.Adapter {
  private OfflineSubFragment fragment;
  private LinkedHashMap<String, List<OfflineArticle2>> channelArticles;
  private List<ArticleRow> items = new ArrayList<>();

  public OfflineArticleAdapter(OfflineSubFragment fragment, LinkedHashMap<String, List<OfflineArticle2>> channelArticles) {
    this.fragment = fragment;
    this.channelArticles = channelArticles;
    this.buildItems();
  }

  // At most five articles per channel are listed.
  private void buildItems() {
    // The list is rebuilt from scratch, so calling this again does not duplicate rows; null or
    // empty channel lists add nothing.
    this.items.clear();

    for (String key : channelArticles.keySet()) {
      List<OfflineArticle2> data = channelArticles.get(key);

      if (data != null && data.size() > 0) {
        for (int i = 0; i < data.size() && i < 5; i++) {
          ArticleRow row = new ArticleRow();
          row.article = data.get(i);
          row.isFirst = i == 0;
          // Only the fifth row (index 4) is flagged last, so a channel with fewer than five
          // articles gets no view-all link; a channel of 3 yields rows 0 to 2 with only row 0
          // flagged first.
          row.isLast = i == 4;
          // Keeps the uncapped count: a channel of 12 articles adds 5 rows that each hold 12.
          row.channelSize = data.size();
          this.items.add(row);
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  /**
   * Keeps the caller's map by reference, rebuilds the rows and redraws every row.
   */
  public void updateChannelArticles(LinkedHashMap<String, List<OfflineArticle2>> channelArticles) {
    this.channelArticles = channelArticles;
    this.buildItems();
    this.notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item_panel, parent, false);
    return new ArticleViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    final ArticleViewHolder viewHolder = (ArticleViewHolder)holder;
    final ArticleRow row = this.items.get(position);

    // Holders are recycled, so each visibility flag must be set on every bind, both ways; the tag
    // lets onClick find the row's article.
    viewHolder.viewAllView.setVisibility(row.isLast ? View.VISIBLE : View.GONE);
    viewHolder.viewAllView.setTag(row.article);

    final OfflineArticle2 article = row.article;
    viewHolder.contentView.setText(article.articleTitle);
    viewHolder.contentView.setTag(row.article);
    // onClick sets read and rebinds, which switches the title to the other color.
    viewHolder.contentView.setTextColor(Color.parseColor(article.read  ? "#9ca0ab" : "#1b1e25" ));
    viewHolder.titleContainer.setVisibility(row.isFirst ? View.VISIBLE : View.GONE);
    viewHolder.channelTitle.setText(row.article.channelName);

    // Formats the string resource with the full channel count, such as 12 for a channel showing
    // only 5 rows.
    final String viewAllText = TextFormatter.getFormattedString(this.fragment.getContext(), R.string.view_all_articles_prefix, row.channelSize);
    viewHolder.viewAllView.setText(viewAllText);

    // The de-duplication map belongs to the holder, so an article bound later into another
    // recycled holder is reported again.
    if (article != null && article.articleId != null && !viewHolder.reportedIds.containsKey(article.articleId)) {
      AnalyticsReporter.reportNewsEvent("offline", article.articleId, null, "01", "offline");
      viewHolder.reportedIds.put(article.articleId, "1");
    }
  }

  public final class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LruMap reportedIds = new LruMap();

    TextView contentView;
    TextView channelTitle;
    TextView viewAllView;
    View titleContainer;

    public ArticleViewHolder(@NonNull View itemView) {
      super(itemView);
      this.contentView = itemView.findViewById(android.support.design.R.id.content);
      this.titleContainer = itemView.findViewById(R.id.title_container);
      this.channelTitle = itemView.findViewById(R.id.channel_title);
      this.viewAllView = itemView.findViewById(R.id.view_all_tv);
      Drawable drawable = AppCompatResources.getDrawable(App.instance,
          R.drawable.ic_keyboard_arrow_right_black_16dp
      );
      viewAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
      contentView.setOnClickListener(this);
      viewAllView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Both clickable views share this listener and are told apart by id; each holds its article
      // in the tag set in onBindViewHolder.
      int id = view.getId();
      if (id == android.support.design.R.id.content) {
        OfflineArticle2 article = (OfflineArticle2)view.getTag();
        // Setting read on the shared article object before notifyItemChanged makes the rebind show
        // the read color.
        article.read = true;
        notifyItemChanged(getAdapterPosition());
        Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
        intent.putExtra("key_news_id", article.articleId);
        intent.putExtra("key_offline_mode", true);
        fragment.startActivity(intent);
        AnalyticsReporter.logEvent("news_clicked", "channel", "offline");
        AnalyticsReporter.reportNewsEvent("offline", article.articleId, "0", "10", "offline");
      } else if (id == R.id.view_all_tv) {
        OfflineArticle2 article2 = (OfflineArticle2)view.getTag();
        Intent intent2 = new Intent(fragment.getActivity(), OfflineArticleListActivity.class);
        intent2.putExtra("key_channel_id", article2.channelId);
        intent2.putExtra("key_channel_name", article2.channelName);
        // Started from the fragment so the fragment's onActivityResult receives the result under
        // request code 456.
        fragment.startActivityForResult(intent2, 456);
      }
    }

  }

  final class ArticleRow extends OfflineArticle2 {
    OfflineArticle2 article;
    boolean isFirst;
    boolean isLast;
    public int channelSize;
  }
}
