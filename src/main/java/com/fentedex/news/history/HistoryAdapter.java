/*
 * Shows a mixed history list of articles, micro-blog posts, videos and podcast audio in a
 * RecyclerView, and lets the user pick entries to delete. getItemViewType turns each entry's type,
 * and for articles its showStyle, into a view-type code, and onCreateViewHolder maps that code to
 * a holder class. onBindViewHolder either hands micro-blog holders their article directly or calls
 * the holder's own bind. All holders read the adapter's editMode, allSelected and listener fields:
 * in edit mode a row shows a checkbox whose state comes from the listener, and a tap toggles it
 * instead of opening the entry. Outside edit mode a tap starts the matching detail screen.
 */
package com.fentedex.news.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.adapter.ReportDialog2;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.viewholder.BindableHolder;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListHistory;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.microblog.holder.BaseMicroBlogHolder;
import com.fentedex.news.microblog.holder.MicroBlogImageHolder;
import com.fentedex.news.microblog.holder.MicroBlogVideoHolder;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.video.ui.VideoDetailActivity;
import com.fentedex.news.widget.AspectRatioFrameLayout;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.youtubelive.YoutubeLiveActivity;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.common.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * The adapter keeps the caller's list itself and reads it on every count, type and bind call, so
 * the caller must notify the adapter after changing that list.
 */
public final class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Returned for unknown entry types and unknown article styles. It matches no case in
     * onCreateViewHolder, so such rows get the OtherViewHolder from the default branch.
     */
    private static final int VIEW_TYPE_INVALID = -10;

    private FragmentActivity activity;
    private Fragment fragment;

    private List<ListHistory> histories;
    /**
     * Optional. When it is null, bind leaves checkbox states to allSelected and to whatever the
     * box already showed, and edit-mode toggles are not reported anywhere.
     */
    OnHistoryCheckedListener listener;

    private int layoutMode;

    /**
     * Every holder reads this on bind and on click, so a change only reaches visible rows once
     * they are bound again.
     */
    boolean editMode;
    /**
     * When true, bind ticks every checkbox, but in the regular holders a non-null listener's
     * answer overrides it. Any edit-mode tap clears it.
     */
    boolean allSelected;

    private ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
    /**
     * Read once when the adapter is built, so a later change to the remote setting only affects
     * adapters created after it.
     */
    private boolean imagesHidden = RemoteConfigManager.isFeatureDisabled();
    private NewsDataService newsDataService = ServiceLocator.getService(NewsDataService.class);
    /**
     * Built in the constructor with this adapter and installed on each micro-blog holder on every
     * bind.
     */
    private BaseMicroBlogHolder.SelectionListener microBlogCallback;

    public HistoryAdapter(Fragment fragment, FragmentActivity activity, List<ListHistory> histories) {
        this.activity = activity;
        this.fragment = fragment;
        this.histories = histories;
        layoutMode = 2;
        microBlogCallback = new HistoryDeleteCallback(this);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every branch builds a BindableHolder subclass, and onBindViewHolder depends on that when
        // it casts.
        BindableHolder viewHolder;
        switch (viewType) {
            // Article show styles 0 and 1 share the single-picture layout. Its bind keeps the
            // picture hidden for style 0.
            case 0:
            case 1:
                viewHolder = new SinglePicViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_saved_single_pic_article, parent, false));
                break;
            case 2:
                viewHolder = new MultiPicViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_saved_multi_pic_article, parent, false));
                break;
            case 3:
                viewHolder = new LatestPicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_latest_pic, null, false));
                break;
            case 15:
                viewHolder = new MicroBlogImageHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_blog_article, parent, false));
                break;
            case 16:
                viewHolder = new MicroBlogVideoHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_blog_video, parent, false));
                break;
            // Code 21 comes from history entries of type 3. They reuse the single-picture holder,
            // which checks the article's own type 21 to build the subtitle and to open the live
            // screen.
            case 21:
                viewHolder = new SinglePicViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_saved_single_pic_article, parent, false));
                break;
            case 9232:
                viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_video_normal, null, false));
                break;
            case 922:
                viewHolder = new PodcastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history_podcast_audio, parent, false));
                break;
            // This branch also receives VIEW_TYPE_INVALID (-10). OtherViewHolder binds nothing and
            // registers no click listener, so such rows show only the bare layout.
            default:
                viewHolder = new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_other, null, false));
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BindableHolder bindableHolder = (BindableHolder) holder;
        // Micro-blog holders skip bind(position). They get the article, the edit flag and the
        // checked state directly, and the shared selection callback is set again on every bind
        // because holders are recycled.
        if(bindableHolder instanceof BaseMicroBlogHolder) {
            ListHistory mark = histories.get(position);
            ListArticle article = mark.getArticle();
            // && binds tighter than ||, so allSelected alone ticks the row; otherwise the listener
            // decides. With no listener the row is unchecked, for example allSelected false and
            // listener null gives false.
            boolean isChecked = allSelected || listener != null && listener.isChecked(mark);

            BaseMicroBlogHolder baseHolder = (BaseMicroBlogHolder) bindableHolder;
            baseHolder.selectionListener = microBlogCallback;
            baseHolder.bindArticle(article, editMode, isChecked);

            // The other holders read the entry back from this tag in onClick. Micro-blog rows get
            // the same tag here, after bindArticle.
            bindableHolder.itemView.setTag(mark);
            return;
        }
        bindableHolder.bind(position);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView never asks getItemViewType or bind for
        // a position.
        return (histories != null) ? histories.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // The entry type picks the family: 0 is an article, split further by showStyle; 1 is video
        // (9232); 2 is podcast audio (922); 3 is the article-based code 21. Any other type gives
        // VIEW_TYPE_INVALID.
        ListHistory listHistory = histories.get(position);
        int viewType;
        switch (listHistory.getType()) {
            case 0:
                // Type 0 entries must carry an article. Show styles 0 to 3 keep their number as
                // the code, and any style not listed, such as 4, falls to VIEW_TYPE_INVALID.
                ListArticle listArticle = listHistory.getArticle();
                switch (listArticle.showStyle) {
                    case 0:
                        viewType = 0;
                        break;
                    case 1:
                        viewType = 1;
                        break;
                    case 2:
                        viewType = 2;
                        break;
                    case 3:
                        viewType = 3;
                        break;
                    case 5:
                        // Styles 5 and 6 become codes 15 and 16, which onCreateViewHolder turns
                        // into the micro-blog image and micro-blog video holders.
                        viewType = 15;
                        break;
                    case 6://微博视频样式
                        viewType = 16;
                        break;
                    default:
                        viewType = VIEW_TYPE_INVALID;
                        break;
                }
                break;
            case 3:
                viewType = 21;
                break;
            case 1:
                viewType = 9232;
                break;
            case 2:
                viewType = 922;
                break;
            default:
                viewType = VIEW_TYPE_INVALID;
        }

        return viewType;
    }

    /**
     * Owns the selection state. Holders call isChecked on every bind and call updateDeleteCnt with
     * the new state after each edit-mode tap.
     */
    public interface OnHistoryCheckedListener {
        void updateDeleteCnt(boolean isChecked,ListHistory listHistory);

        boolean isChecked(ListHistory listHistory);

    }

    /**
     * Also clears allSelected. It does not notify the adapter, so the caller must refresh the rows
     * before checkboxes appear or disappear.
     */
    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.allSelected = false;
    }

    /**
     * Holder for article show styles 0 and 1 and for history type 3 entries: a title, an optional
     * first picture and the publisher name, plus a checkbox in edit mode. The not-interest button,
     * comment count and icon, logo and publish time are hidden once in the constructor, and bind
     * never shows them again.
     */
    private final class SinglePicViewHolder extends BindableHolder implements View.OnClickListener {

        private TextView title;
        private ImageView picture;
        private TextView source;
        private ImageView logo;
        private TextView publishTime;
        private TextView commentCount;
        private ImageView commentPicture;
        private ImageView notInterestButton;

        private CheckBox checkBox;
        private View rightGap;

        SinglePicViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.saved_check);
            title = itemView.findViewById(com.facebook.R.id.title);
            picture = itemView.findViewById(R.id.pic);
            source = itemView.findViewById(R.id.source);
            publishTime = itemView.findViewById(R.id.publish_time);
            commentCount = itemView.findViewById(R.id.comment_num);
            notInterestButton = itemView.findViewById(R.id.not_interest);
            rightGap = itemView.findViewById(R.id.right_gap);
            logo = itemView.findViewById(R.id.logo_img);
            commentPicture = itemView.findViewById(R.id.comment_pic);
            notInterestButton.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
            commentPicture.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            publishTime.setVisibility(View.GONE);
            itemView.setOnClickListener(this);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void bind(int position) {
            // Clears the picture first, so a recycled holder shows no stale image when this
            // entry's picture stays hidden.
            picture.setImageDrawable(null);
            picture.setVisibility(View.GONE);
            ListHistory listHistory = histories.get(position);
            ListArticle listArticle = listHistory.getArticle();
            // onClick reads the entry back from this tag, so it must be set on every bind.
            itemView.setTag(listHistory);

            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGap.setVisibility(View.GONE);
                // When a listener is set, its answer just below replaces this. For example,
                // allSelected true with listener.isChecked false leaves the box unchecked, so
                // allSelected decides on its own only when there is no listener.
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (listener != null) {
                    if (listener.isChecked(listHistory))
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);

                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGap.setVisibility(View.VISIBLE);
            }
            // Article type 21 gets a title built by ArticleViewHolder2.buildSubTitle from the
            // article and its title. Every other type shows the plain title.
            if(listArticle.getType() == 21){
                title.setText(ArticleViewHolder2.buildSubTitle(listArticle, listArticle.title));
            }else{
            title.setText(listArticle.title);}

            // The picture shows only when images are enabled, the style is not 0 and at least one
            // URL exists. Only the first URL is loaded, with ic_default as both placeholder and
            // error image.
            if (imagesHidden || listArticle.showStyle == 0) {
                picture.setVisibility(View.GONE);
            } else {
                if (listArticle.imgUrls != null && listArticle.imgUrls.size() > 0) {
                    picture.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(picture.getContext(), listArticle.imgUrls.get(0), picture, R.drawable.ic_default, R.drawable.ic_default);
                }
            }

            if (listArticle.publisher != null) {
                source.setVisibility(View.VISIBLE);
                source.setText(listArticle.publisher.name);
            } else {
                source.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onClick(View v) {
            // The entry comes from the tag set in bind, not from the adapter position.
            ListHistory listHistory = (ListHistory) itemView.getTag();
            if (editMode) {
                // A manual toggle ends the select-all state, so later binds follow the listener
                // instead of ticking every box.
                allSelected = false;
                // The checkbox flips here and the new state is reported. Because bind asks
                // listener.isChecked, a rebind shows whatever the listener recorded.
                checkBox.setChecked(!checkBox.isChecked());
                if (listener !=null)
                    listener.updateDeleteCnt(checkBox.isChecked(),listHistory);
            } else {

                if (v.getId() == R.id.not_interest) {
                    Bundle arg = new Bundle();
                    new ReportDialog2(activity, arg).show();
                    return;
                }
                ListArticle article = listHistory.getArticle();
                // Article type 21 opens its own activity by article id instead of the news detail
                // screen.
                if(article.getType() == 21){//说明是youtube直播
                    YoutubeLiveActivity.start(activity,article.id);
                    return;
                }
                // The detail screen gets the article id, a from-history flag and the like count as
                // extras.
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", article.id);
                intent.putExtra("IS_FROM_HISTORY", true);
                intent.putExtra("key_like_number", article.likeNum);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Holder for article show style 2, with three pictures side by side. Checkbox handling and the
     * hiding of decoration views work as in the single-picture holder.
     */
    private final class MultiPicViewHolder extends BindableHolder implements View.OnClickListener {

        private TextView title;
        private View picList;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView source;
        private ImageView logo;
        private TextView publishTime;
        private TextView commentCount;
        private ImageView commentPicture;
        private ImageView notInterestButton;

        private CheckBox checkBox;
        private View rightGap;

        @SuppressLint("SetTextI18n")
        MultiPicViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.saved_check);
            title = itemView.findViewById(com.facebook.R.id.title);
            picList = itemView.findViewById(R.id.pic_list);
            image1 = itemView.findViewById(R.id.image_1);
            image2 = itemView.findViewById(R.id.image_2);
            image3 = itemView.findViewById(R.id.image_3);
            source = itemView.findViewById(R.id.source);
            publishTime = itemView.findViewById(R.id.publish_time);
            commentCount = itemView.findViewById(R.id.comment_num);
            notInterestButton = itemView.findViewById(R.id.not_interest);
            rightGap = itemView.findViewById(R.id.right_gap);
            logo = itemView.findViewById(R.id.logo_img);
            commentPicture = itemView.findViewById(R.id.comment_pic);
            publishTime.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
            notInterestButton.setVisibility(View.GONE);
            commentPicture.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void bind(int position) {
            ListHistory listHistory = histories.get(position);
            ListArticle listArticle = listHistory.getArticle();
            itemView.setTag(listHistory);

            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGap.setVisibility(View.GONE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (listener != null) {
                    if (listener.isChecked(listHistory))
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);

                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGap.setVisibility(View.VISIBLE);
            }
            title.setText(listArticle.title);

            if (imagesHidden) {
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
            } else {
                // Needs at least three URLs and uses only the first three. With fewer, this bind
                // does not touch the three image views.
                if (listArticle.imgUrls != null && listArticle.imgUrls.size() > 2) {
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(image1.getContext(), listArticle.imgUrls.get(0), image1, R.drawable.ic_default, R.drawable.ic_default);
                    imageLoader.loadImage(image2.getContext(), listArticle.imgUrls.get(1), image2, R.drawable.ic_default, R.drawable.ic_default);
                    imageLoader.loadImage(image3.getContext(), listArticle.imgUrls.get(2), image3, R.drawable.ic_default, R.drawable.ic_default);
                }
            }

            if (listArticle.publisher != null) {
                source.setVisibility(View.VISIBLE);
                source.setText(listArticle.publisher.name);
            } else {
                source.setVisibility(View.GONE);
            }

        }

        @Override
        public final void onClick(View v) {
            ListHistory listHistory = (ListHistory) itemView.getTag();
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (listener != null)
                    listener.updateDeleteCnt(checkBox.isChecked(),listHistory);
            } else {
                // Unlike the single-picture row, this sends no like-count extra and makes no type
                // 21 check.
                ListArticle article = listHistory.getArticle();
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", article.id);
                intent.putExtra("IS_FROM_HISTORY", true);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Holder for VIEW_TYPE_INVALID and any other unmatched code. Its bind does nothing and its
     * constructor registers no click listener.
     */
    private final class OtherViewHolder extends BindableHolder implements View.OnClickListener {

        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public final void bind(int position) {

        }

        @Override
        public final void onClick(View v) {

        }
    }

    /**
     * Holder for article show style 3. Its layout has two header blocks: topLayout with a large
     * picture, and secondTopLayout with text only. It also shows the publisher logo, a relative
     * publish time and a shortened comment count.
     */
    private final class LatestPicViewHolder extends BindableHolder implements View.OnClickListener {

        private TextView title;
        private ConstraintLayout topLayout;

        private TextView secondTitle;
        private RelativeLayout secondTopLayout;

        private CircleImageView picture;
        private CircleImageView floatPicture;

        private View anchor;

        private ImageView logo;
        private TextView source;
        private TextView publishTime;
        private TextView commentCount;
        private ImageView notInterestButton;
        private AspectRatioFrameLayout pictureContainer;

        private CheckBox checkBox;
        private View rightGap;

        LatestPicViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(com.facebook.R.id.title);
            topLayout = itemView.findViewById(R.id.top_layout_container);

            secondTitle = itemView.findViewById(R.id.title_1);
            secondTopLayout = itemView.findViewById(R.id.top_layout_container_1);
            // The text-only block starts hidden. bind decides for each entry which block is
            // visible.
            secondTopLayout.setVisibility(View.GONE);

            picture = itemView.findViewById(R.id.pic);
            floatPicture = itemView.findViewById(R.id.float_view);
            source = itemView.findViewById(R.id.source);
            logo = itemView.findViewById(R.id.logo_img);
            publishTime = itemView.findViewById(R.id.publish_time);
            commentCount = itemView.findViewById(R.id.comment_num);
            notInterestButton = itemView.findViewById(R.id.not_interest);
            anchor = itemView.findViewById(R.id.anchor);
            pictureContainer = itemView.findViewById(R.id.pic_container);
            // Sets the picture container's aspect ratio once; bind only toggles the container's
            // visibility.
            pictureContainer.setAspectRatio(0.5609756f);

            checkBox = itemView.findViewById(R.id.saved_check);
            rightGap = itemView.findViewById(R.id.right_gap);

            // The not-interest button and the row share onClick, which tells them apart by view
            // id.
            notInterestButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void bind(int position) {
            ListHistory listHistory = histories.get(position);
            ListArticle listArticle = listHistory.getArticle();
            itemView.setTag(listHistory);
            notInterestButton.setTag(listArticle);

            title.setText(listArticle.title);
            // Both title views are filled, so either header block can be shown with the right
            // text.
            secondTitle.setText(listArticle.title);

            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGap.setVisibility(View.GONE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (listener != null) {
                    if (listener.isChecked(listHistory))
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);

                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGap.setVisibility(View.VISIBLE);
            }

            // With images hidden or no URL, the text-only block is used and the title colour shows
            // whether the article was clicked. Otherwise the picture block is used, and
            // floatPicture appears over clicked articles.
            if (imagesHidden || listArticle.imgUrls == null || listArticle.imgUrls.size() == 0) {
                secondTopLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                pictureContainer.setVisibility(View.GONE);
                if (listArticle.isClicked) {
                    secondTitle.setTextColor(Color.parseColor("#9ca0ab"));
                } else {
                    secondTitle.setTextColor(Color.parseColor("#1b1e25"));
                }

            } else {
                secondTopLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);

                if (listArticle.isClicked) {
                    floatPicture.setVisibility(View.VISIBLE);
                } else {
                    floatPicture.setVisibility(View.GONE);
                }

                pictureContainer.setVisibility(View.VISIBLE);
                // Only the first URL is loaded, with default_latest_news as both placeholder and
                // error image.
                imageLoader.loadImage(picture.getContext(), listArticle.imgUrls.get(0), picture, R.drawable.default_latest_news, R.drawable.default_latest_news);
            }

            if (listArticle.publisher != null) {
                source.setVisibility(View.VISIBLE);
                // The logo is made visible here and hidden again just below when the publisher has
                // no logo URL.
                logo.setVisibility(View.VISIBLE);
                source.setText(listArticle.publisher.name);
                if (!TextUtils.isEmpty(listArticle.publisher.logo)) {
                    logo.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(logo.getContext(), listArticle.publisher.logo, logo, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    logo.setVisibility(View.GONE);
                }
            } else {
                source.setVisibility(View.GONE);
                logo.setVisibility(View.GONE);
            }

            publishTime.setText(TimeUtils2.formatRelativeTime(listArticle.updateTime, true, false));
            long viewNum = listArticle.commentNum;
            // Counts under 1000 print as they are. Larger counts are divided by 1000, which is
            // always exact in BigDecimal, then rounded half up to one decimal with "k" appended.
            // For example 1234 gives 1.234, then 1.2, then "1.2k"; 1250 gives "1.3k"; 999 stays
            // "999".
            commentCount.setText((viewNum < 1000) ? String.valueOf(viewNum) : (String.format(Locale.US, "%.1f",
                    BigDecimal.valueOf(viewNum).divide(BigDecimal.valueOf(1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + "k"));

        }

        @Override
        public final void onClick(View v) {
            ListHistory listHistory = (ListHistory) itemView.getTag();
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (listener != null)
                    listener.updateDeleteCnt(checkBox.isChecked(),listHistory);
            } else if (v.getId() != R.id.not_interest) {
                ListArticle article = listHistory.getArticle();
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", article.id);
                intent.putExtra("IS_FROM_HISTORY", true);
                intent.putExtra("key_like_number", article.likeNum);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Video history row. When the entry has no video, bind sets the tag, then returns early and
     * leaves the holder's views as they were.
     */
    private final class VideoViewHolder extends BindableHolder implements View.OnClickListener {

        CircleImageView picture;
        TextView title;
        TextView source;
        TextView duration;  //视频的时长
        CircleImageView logo;
        LinearLayout sourceContainer;
        TextView publishTime;
        ImageView commentPicture;
        TextView commentCount;
        ImageView notInterestButton;
        CheckBox checkBox;
        RelativeLayout titleContainer;
        View rightGap;
        View anchor;
        ImageView shadowIcon;
        ImageView pauseIcon;

        /**
         * The logo and comment icon are hidden once here, and bind never shows them.
         */
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.saved_check);
            titleContainer = itemView.findViewById(R.id.title_container);
            title = itemView.findViewById(com.facebook.R.id.title);
            picture = itemView.findViewById(R.id.pic);
            duration = itemView.findViewById(R.id.duration);
            sourceContainer = itemView.findViewById(R.id.source_container);
            logo = itemView.findViewById(R.id.logo_img);
            logo.setVisibility(View.GONE);
            source = itemView.findViewById(R.id.source);
            publishTime = itemView.findViewById(R.id.publish_time);
            commentPicture = itemView.findViewById(R.id.comment_pic);
            commentPicture.setVisibility(View.GONE);
            commentCount = itemView.findViewById(R.id.comment_num);
            notInterestButton = itemView.findViewById(R.id.not_interest);
            rightGap = itemView.findViewById(R.id.right_gap);
            anchor = itemView.findViewById(R.id.anchor);
            pauseIcon = itemView.findViewById(R.id.iv_pause);
            shadowIcon = itemView.findViewById(R.id.iv_shadow);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void bind(int position) {
            ListHistory listHistory = histories.get(position);
            // The tag is set before the early return, so onClick still finds the entry when it has
            // no video.
            itemView.setTag(listHistory);
            ListVideo listVideo = listHistory.getVideo();
            if (listVideo == null) return;

            // The picture is reset only for entries that have a video.
            picture.setImageDrawable(null);
            picture.setVisibility(View.GONE);

            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGap.setVisibility(View.GONE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (listener != null) {
                    if (listener.isChecked(listHistory))
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);

                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGap.setVisibility(View.VISIBLE);
            }

            // A null or empty title falls back to the R.string.video text.
            if (TextUtils.isEmpty(listVideo.title)) {
                title.setText(R.string.video);
            } else {
                title.setText(listVideo.title);
            }

            // The cover, play and shadow icons and the duration are shown or hidden together. The
            // cover image is loaded only from the first cover URL, and only when one exists.
            if (imagesHidden) {
                picture.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.GONE);
                shadowIcon.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
            } else {
                picture.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.VISIBLE);
                shadowIcon.setVisibility(View.VISIBLE);
                duration.setVisibility(View.VISIBLE);
                if(listVideo.coverUrls != null&& listVideo.coverUrls.size() > 0){
                    picture.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(picture.getContext(), listVideo.coverUrls.get(0), picture, R.drawable.ic_default, R.drawable.ic_default);
                }
            }

            if (listVideo.publisher != null) {
                source.setVisibility(View.VISIBLE);
                source.setText(listVideo.publisher.name);
            } else {
                source.setVisibility(View.GONE);
            }
            // The duration is set as ready-made text from the video, with no formatting here.
            duration.setText(listVideo.duration);

        }

        @Override
        public final void onClick(View v) {
            // In edit mode a tap toggles the selection even when the entry has no video, so such
            // rows can still be picked for deletion.
            ListHistory listHistory = (ListHistory) itemView.getTag();
            ListVideo listVideo = listHistory.getVideo();
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (listener != null)
                    listener.updateDeleteCnt(checkBox.isChecked(),listHistory);
            } else if (listVideo != null) {
                // Opens by video id only. Entries without a video do not open.
                VideoDetailActivity.start(activity, listVideo.id);
            }
        }
    }

    /**
     * Holder for podcast audio entries: cover, title, publisher, relative post time, formatted
     * duration and view count. It has no rightGap, so edit mode only changes the checkbox's
     * visibility.
     */
    private final class PodcastViewHolder extends BindableHolder implements View.OnClickListener {
        private ImageView picture;
        private TextView title;
        private TextView source;
        private TextView publishTime;
        private TextView commentCount;
        private ImageView earphoneIcon;
        private TextView durationView;

        private View normalContainer;

        private ImageView notInterestButton;
        private CheckBox checkBox;

        PodcastViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(com.facebook.R.id.title);
            picture = itemView.findViewById(R.id.pic);
            normalContainer = itemView.findViewById(R.id.listening_normal_container_layout);
            earphoneIcon = itemView.findViewById(R.id.listening_normal_earphone_view);
            durationView = itemView.findViewById(R.id.listening_duration_view);
            source = itemView.findViewById(R.id.source);
            publishTime = itemView.findViewById(R.id.publish_time);
            commentCount = itemView.findViewById(R.id.comment_num);
            notInterestButton = itemView.findViewById(R.id.not_interest);
            // The inner container, the not-interest button and the row all send their clicks to
            // the same onClick.
            normalContainer.setOnClickListener(this);
            notInterestButton.setOnClickListener(this);
            checkBox = itemView.findViewById(R.id.saved_check);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void bind(int position) {
            ListHistory listHistory = histories.get(position);
            itemView.setTag(listHistory);
            AudioVO audioVO = listHistory.getAudioVO();
            // The tag is set first, so onClick works even when there is no audio. In that case the
            // holder keeps everything it showed before.
            if(audioVO == null) return;

            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (listener != null) {
                    if (listener.isChecked(listHistory)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            title.setText(audioVO.title);

            if (audioVO.coverUrls != null && audioVO.coverUrls.size() > 0) {
                imageLoader.loadImage(picture.getContext(), audioVO.coverUrls.get(0), picture, R.drawable.ic_default, R.drawable.ic_default);
            } else {
                // Without a cover URL the default drawable is set directly, so a recycled row
                // drops its old cover.
                picture.setImageResource(R.drawable.ic_default);
            }

            // The earphone icon and the background are set again on every bind.
            earphoneIcon.setImageResource(R.drawable.svg_listening_earphone_black);
            normalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);

            if (audioVO.publisher != null) {
                source.setText(audioVO.publisher.name);
            } else {
                // The source is cleared rather than hidden, so the view keeps its visibility and
                // shows nothing.
                source.setText("");
            }
            // postTime is a string read with Long.parseLong, so a null or non-numeric value throws
            // NumberFormatException during bind.
            publishTime.setText(TimeUtils2.formatRelativeTime(Long.parseLong(audioVO.postTime), true, false));
            durationView.setText(AudioUtils.formatDuration(audioVO.audioTime));
            // A view count of zero or less shows empty text instead of a number.
            if (audioVO.viewNum > 0) {
                commentCount.setText(TextFormatter.formatCount(audioVO.viewNum));
            } else {
                commentCount.setText("");
            }
        }

        @Override
        public final void onClick(View v) {
            ListHistory listHistory = (ListHistory) itemView.getTag();
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (listener != null) {
                    listener.updateDeleteCnt(checkBox.isChecked(), listHistory);
                }
            } else if (v.getId() != R.id.not_interest) {
                AudioVO audio = listHistory.getAudioVO();
                PodcastDetailActivity.launchWithAudio((Context) activity, audio);
            }
        }
    }
}
