/*
 * RecyclerView adapter that reads its rows straight from the presenter, which owns the list and
 * learns of this adapter in the constructor. Each bind resets the holder's views, then fills
 * author, date and time, and renders the HTML body with its links rerouted to in-app handling.
 * After that it shows either a photo grid or a video player, chosen by the first microblog's type.
 * The date line appears only on a row whose post day differs from the row above it.
 */
package com.fentedex.news.youtubelive.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MicroBlog;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.youtubelive.UriClickableSpan;
import com.fentedex.news.youtubelive.contract.YoutubeLiveListContract;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class YoutubeLiveListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private YoutubeLiveListContract.Presenter presenter;

    @Override
    public final int getItemCount() {
        // The count comes from the presenter, so the presenter must notify this adapter whenever
        // its list changes.
        return this.presenter.getCount();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // There is a single view type, so every row is a YoutubeLiveItemHolder.
        return new YoutubeLiveItemHolder(this.activity, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.youtube_live_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        YoutubeLiveItemHolder holder = (YoutubeLiveItemHolder) viewHolder;
        ListArticle article = presenter.getItem(position);
        // Row 0 has no previous row, so it always shows the date. A later row shows it only when
        // its post time falls on a different day from the row above.
        int previous = position - 1;
        // 与上一条不在同一天时显示日期
        boolean showDate = !(previous >= 0 && previous < getItemCount()
                && TimeUtils2.isSameDay(presenter.getItem(previous).postTime, presenter.getItem(position).postTime));
        // A null item skips the whole bind, so the holder keeps whatever it showed last.
        if (article != null) {
            holder.article = article;
            // Resets every field first because holders are recycled. Without this, a row lacking a
            // publisher or media would keep the previous row's values.
            holder.dateView.setText("");
            holder.dateView.setVisibility(View.GONE);
            holder.timeView.setText("");
            holder.nameView.setText("");
            holder.logoView.setImageResource(R.drawable.ic_default);
            holder.titleView.setText("");
            holder.mediaContainer.setVisibility(View.GONE);
            ArticleSource publisher = article.publisher;
            if (publisher != null) {
                holder.nameView.setText(publisher.name);
                // Loads the publisher logo with the default image as both placeholder and error
                // image.
                ImageLoadUtils.loadImage(App.getInstance(), publisher.authorLogo, holder.logoView, R.drawable.ic_default, R.drawable.ic_default);
            }
            if (showDate) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(TimeUtils2.formatDate(article.postTime));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
            holder.timeView.setText(YoutubeLiveItemHolder.formatTime(article.postTime));
            // Any failure while building the body is printed, and the title keeps the empty text
            // set by the reset above.
            try {
                holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
                TextView titleView = holder.titleView;
                String body = article.body;
                Spanned spanned;
                SpannableStringBuilder builder;
                // Only a non-empty body whose parsed result is a SpannableStringBuilder gets its
                // links rewritten. Otherwise the raw body string is shown as it is, tags included.
                if (!TextUtils.isEmpty(body) && (spanned = Html.fromHtml(body)) instanceof SpannableStringBuilder) {
                    builder = (SpannableStringBuilder) spanned;
                    // 将链接替换为应用内跳转
                    Object[] spans = builder.getSpans(0, builder.length(), URLSpan.class);
                    if (spans != null && spans.length != 0) {
                        for (Object span : spans) {
                            // Bounds are read before removal, because a detached span no longer
                            // has a start or end in the builder.
                            int spanStart = builder.getSpanStart(span);
                            int spanEnd = builder.getSpanEnd(span);
                            if (span instanceof URLSpan) {
                                String url = ((URLSpan) span).getURL();
                                builder.removeSpan(span);
                                // Puts a UriClickableSpan over the same range, so taps go through
                                // UIBusService instead of URLSpan's own handling.
                                builder.setSpan(new UriClickableSpan(url), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                } else {
                    builder = new SpannableStringBuilder(body);
                }
                titleView.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first microblog decides the media kind. Type 1 shows the photo grid, type 2
            // shows the video player, and any other type hides the media area.
            List<MicroBlog> microblogVOS = article.microblogVOS;
            if (microblogVOS != null && microblogVOS.size() > 0) {
                MicroBlog blog = microblogVOS.get(0);
                if (blog.type == 1) {
                    holder.mediaContainer.setVisibility(View.VISIBLE);
                    holder.photoGroup.setVisibility(View.VISIBLE);
                    holder.videoContainer.setVisibility(View.GONE);
                    // With exactly one photo, the card takes that photo's width-to-height ratio.
                    if (microblogVOS.size() == 1) {
                        holder.photoGroup.updateCardRatio(microblogVOS.get(0).width, microblogVOS.get(0).height, false);
                    }
                    holder.photoGroup.setUrlList(MicroBlogUtils.extractImageUrls(microblogVOS));
                    holder.photoGroup.setPhotoClickListener(new PhotoClickListener(holder, article));
                    return;
                }
                if (blog.type == 2) {
                    // Clears the preview image and resets the player, so a recycled view shows
                    // nothing from its previous video.
                    holder.playerView.getPreview().setBackground(null);
                    holder.playerView.getPreview().setImageBitmap(null);
                    holder.playerView.resetPlayer();
                    holder.playerView.showOverlays();
                    holder.mediaContainer.setVisibility(View.VISIBLE);
                    holder.photoGroup.setVisibility(View.GONE);
                    holder.videoContainer.setVisibility(View.VISIBLE);
                    // Passes 201 when originUrl starts with "http", which also matches "https",
                    // and 202 otherwise, including an empty or null URL.
                    String source = !TextUtils.isEmpty(blog.originUrl) && blog.originUrl.startsWith("http") ? "201" : "202";
                    holder.playerView.setVideoInfo(blog.originUrl, source);
                    holder.playerView.setActivity(holder.activity);
                    holder.playerView.setPreviewDuration(MicroBlogUtils.formatDuration(blog.videoTime));
                    holder.playerView.getPreview().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadUtils.loadImageCacheOnly(holder.itemView.getContext(), blog.thumbnail, holder.playerView.getPreview());
                    // The holder listens to both control and playback events of its own player, so
                    // those callbacks see this row's article.
                    holder.playerView.setListener(holder);
                    holder.playerView.setEventListener(holder);
                    return;
                }
                holder.mediaContainer.setVisibility(View.GONE);
                return;
            }
            // An article with no microblogs also hides the media area.
            holder.mediaContainer.setVisibility(View.GONE);
        }
    }

    public YoutubeLiveListAdapter(Activity activity, YoutubeLiveListContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        // Registers with the presenter so the presenter can notify this adapter when its data
        // changes.
        presenter.setAdapter(this);
    }
}
