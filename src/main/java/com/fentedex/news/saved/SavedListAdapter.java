/*
 * Backs a RecyclerView of saved news, choosing each row's holder from its SavedItem viewType:
 * videos, single-, multi- and latest-picture articles, micro-blog posts, an edit toggle row, and
 * plain loading and other rows. Two flags on the adapter, isEditMode and selectAll, are read by
 * the selectable holders while they bind. The edit row flips the mode and rebinds every row.
 * Checkbox changes reach the package-level SelectionListener, either straight from the holders or,
 * for micro-blog rows, through SavedItemCallback. Outside edit mode, clicks open video or news
 * detail screens, and not-interest taps open a report dialog or report screen.
 */
package com.fentedex.news.saved;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import com.fentedex.news.viewholder.BindableHolder;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.microblog.holder.BaseMicroBlogHolder;
import com.fentedex.news.microblog.holder.MicroBlogImageHolder;
import com.fentedex.news.microblog.holder.MicroBlogVideoHolder;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.InstallationId;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.video.ui.VideoDetailActivity;
import com.fentedex.news.widget.AspectRatioFrameLayout;
import com.fentedex.news.widget.CircleImageView;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.common.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public final class SavedListAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the constructor without copying, so setItems empties and refills the caller's own
     * list.
     */
    private List<SavedItem> items;
    private ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
    private ApiService apiService = ApiFactory.createService(ApiService.class);
    private FragmentActivity activity;
    /**
     * Looked up once at construction; the latest-picture row uploads click data only when this is
     * non-null.
     */
    private NewsDataService newsDataService = ServiceLocator.getService(NewsDataService.class);
    /**
     * One shared callback handed to every micro-blog holder on bind; it clears selectAll and
     * forwards to selectionListener.
     */
    private BaseMicroBlogHolder.SelectionListener itemCallback;
    private Fragment fragment;
    /**
     * The activity launches detail screens and is passed with the fragment to micro-blog holders;
     * the list becomes the backing list.
     */
    public SavedListAdapter(Fragment fragment, FragmentActivity activity, @NonNull List<SavedItem> items) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
        itemCallback = new SavedItemCallback(this);
    }

    /**
     * Empties the backing list, nulls the publisher logo on each ListArticle entry that has a
     * publisher, then appends every entry and redraws the whole list. Entries of other types are
     * added untouched. The logo is cleared on the passed objects themselves, so any other holder
     * of those objects sees it too.
     */
    public void setItems(@NonNull List<SavedItem> items) {
        this.items.clear();
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                // saved articles are shown without the publisher logo
                if (items.get(i).data instanceof ListArticle
                        && ((ListArticle) items.get(i).data).publisher != null) {
                    ((ListArticle) items.get(i).data).publisher.logo = null;
                }
            }
        }
        this.items.addAll(items);
        notifyDataSetChanged();

    }

    /**
     * true: editMode
     * false: normal
     */
    boolean isEditMode;

    /**
     * select all
     */
    boolean selectAll;

    @Override
    public int getItemCount() {
        // A null backing list counts as empty, giving zero rows.
        if (items != null) {
            return items.size();
        } else {
            return  0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored viewType unchanged; onCreateViewHolder maps these values to holder
        // classes.
        SavedItem savedItem = items.get(position);
        return savedItem.viewType;
     }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;
        // Value 0 is video, 1 single picture, 2 multi picture, 3 edit toggle, 4 loading, 5 latest
        // picture, 7 MicroBlogImageHolder, 8 MicroBlogVideoHolder and -134 the other row.
        switch (i) {
            case 0:
                vh = new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_video_normal, null, false));
                break;
            case 1:
                vh = new SinglePicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_single_pic_article, viewGroup, false));
                break;
            case 2:
                vh = new MultiPicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_multi_pic_article, viewGroup, false));
                break;
            case 3:
                vh = new EditViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_edit, null, false));
                break;
            case 4:
                vh = new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_load, null, false));
                break;
            case 5:
                vh = new LatestPicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.saved_latest_pic, null, false));
                break;
            case 7:
                // Micro-blog holders receive the activity and fragment and are inflated against
                // the parent without attaching.
                vh = new MicroBlogImageHolder(activity,fragment,LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_micro_blog_article, viewGroup, false));
                break;
            case 8:
                vh = new MicroBlogVideoHolder(activity,fragment,LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_micro_blog_video, viewGroup, false));
                break;
            case -134:
                vh = new OtherViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_other, null, false));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder built by onCreateViewHolder is cast to BindableHolder here.
        BindableHolder vh = (BindableHolder) viewHolder;
        if (vh instanceof BaseMicroBlogHolder) {
            ListArticle data = (ListArticle) items.get(position).data;
            // Unlike the other rows, select-all wins here: it forces checked, and otherwise the
            // listener's stored selection decides; with no listener and select-all off, the row
            // binds unchecked.
            boolean checked = selectAll || (selectionListener != null && selectionListener.isChecked(data.id));
            ((BaseMicroBlogHolder) vh).selectionListener = itemCallback;
            ((BaseMicroBlogHolder) vh).bindArticle(data, isEditMode, checked);
            vh.itemView.setTag(data);
            return;
        }
        // Non-micro-blog holders fetch their own SavedItem from items by position.
        vh.bind(position);
    }

    /**
     * Builds the click-report payload for NewsDataService. It is static, so it reaches the
     * activity through the adapter argument for the installation id. userId is added only when the
     * account helper holds one.
     */
    private static Bundle buildBundle(SavedListAdapter adapter,String articleId, String reportType) {
        Bundle bundle = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }
        bundle.putString("deviceId", InstallationId.getInstance().getInstallationId(adapter.activity));
        bundle.putString("itemId", articleId);
        bundle.putString("fT", null);
        bundle.putString("sourceType", "1");
        bundle.putString("action", reportType);
        // Progress is added only for report type 04; the single caller passes 10, so its bundle
        // carries no progress key.
        if ("04".equals(reportType)) {
            bundle.putString("progress", "1.0");
        }
        bundle.putString("operId", CountryManager.getOperatorId());
        bundle.putString("referrer", "save");
        bundle.putString("version", AppConfig.getVersionName());
        return bundle;
    }

    /**
     * Row for a ListVideo: cover with pause icon and shadow, title, duration and publisher name,
     * plus a checkbox that replaces the right-hand gap in edit mode. Clicks toggle selection while
     * editing and otherwise open VideoDetailActivity.
     */
    private final class VideoViewHolder extends BindableHolder implements View.OnClickListener {

        CheckBox checkBox;

        TextView titleView;

        ImageView shadowView;
        ImageView pauseView;
        CircleImageView picView;
        View anchorView;
        TextView durationView;

        LinearLayout sourceContainer;
        CircleImageView logoView;
        TextView sourceView;
        TextView commentNumView;
        TextView publishTimeView;
        ImageView commentPicView;
        RelativeLayout titleContainer;

        ImageView notInterestView;
        View rightGapView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.saved_check);
            titleContainer = itemView.findViewById(R.id.title_container);
            titleView = itemView.findViewById(com.facebook.R.id.title);
            picView = itemView.findViewById(R.id.pic);
            durationView = itemView.findViewById(R.id.duration);
            sourceContainer = itemView.findViewById(R.id.source_container);
            logoView = itemView.findViewById(R.id.logo_img);
            // Logo and comment icon are hidden once here and bind never touches them, so video
            // rows never show either.
            logoView.setVisibility(View.GONE);
            sourceView = itemView.findViewById(R.id.source);
            publishTimeView = itemView.findViewById(R.id.publish_time);
            commentPicView = itemView.findViewById(R.id.comment_pic);
            commentPicView.setVisibility(View.GONE);
            commentNumView = itemView.findViewById(R.id.comment_num);
            notInterestView = itemView.findViewById(R.id.not_interest);
            rightGapView = itemView.findViewById(R.id.right_gap);
            anchorView = itemView.findViewById(R.id.anchor);
            pauseView = itemView.findViewById(R.id.iv_pause);
            shadowView = itemView.findViewById(R.id.iv_shadow);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            ListVideo data = (ListVideo) items.get(position).data;
            // With a null payload the method returns before tagging or resetting any view.
            if (data == null) return;
            itemView.setTag(data);
            // Clearing the drawable means a video without cover URLs shows an empty picture area
            // rather than a recycled cover.
            picView.setImageDrawable(null);
            picView.setVisibility(View.GONE);

            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);

                //select all
                if (selectAll) {
                    checkBox.setChecked(true);
                }

                // Runs after the select-all step and sets the box both ways, so when a listener
                // exists its answer is what shows; selectAll true with isChecked false leaves the
                // box unchecked.
                if (selectionListener != null) {
                    if (selectionListener.isChecked(data.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

            } else {
                // Outside edit mode the box is hidden but keeps its last checked state.
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }

            // Null or empty titles fall back to the generic video label.
            if (TextUtils.isEmpty(data.title)) {
                titleView.setText(R.string.video);
            } else {
                titleView.setText(data.title);
            }

            // Picture, pause icon and shadow are made visible for every video, whether or not a
            // cover URL exists.
            picView.setVisibility(View.VISIBLE);
            pauseView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);

            durationView.setVisibility(View.VISIBLE);
            if (data.coverUrls != null && data.coverUrls.size() > 0) {
                picView.setVisibility(View.VISIBLE);
                // Only the first cover URL is loaded, with ic_default passed for both drawable
                // slots.
                imageLoader.loadImage(picView.getContext(), data.coverUrls.get(0),
                        picView, R.drawable.ic_default, R.drawable.ic_default);
            }
                if (data.publisher != null) {
                    sourceView.setVisibility(View.VISIBLE);
                    sourceView.setText(data.publisher.name);
                } else {
                    sourceView.setVisibility(View.GONE);
                }
            durationView.setText(data.duration);

        }

        @Override
        public void onClick(View v) {
            // Uses the video tagged during bind instead of looking the row up by position.
            ListVideo data = (ListVideo) itemView.getTag();
            if (isEditMode) {
                //取消全部选中
                selectAll = false;

                // Ending select-all before the toggle means later binds fall back to the
                // listener's per-item answers.
                checkBox.setChecked(!checkBox.isChecked());
                if (selectionListener != null) {
                    // The new state is reported together with the video's id and content type.
                    selectionListener.updateDeleteCnt(checkBox.isChecked(), data.id, data.contentType);
                }
            } else {
                VideoDetailActivity.start(activity, data.id);
            }
        }
    }

    /**
     * Row for an article with at most one picture: title, first image when present, publisher name
     * and logo, relative time and a shortened comment count. A not-interest icon sits beside the
     * row content.
     */
    private final class SinglePicViewHolder extends BindableHolder implements View.OnClickListener {
        private CheckBox checkBox;

        private TextView titleView;
        private ImageView picView;

        private View rightGapView;

        private ImageView logoView;
        private TextView sourceView;
        private TextView commentNumView;
        private TextView publishTimeView;
        private ImageView notInterestView;

        SinglePicViewHolder(View item) {
            super(item);
            checkBox = item.findViewById(R.id.saved_check);
            titleView = item.findViewById(com.facebook.R.id.title);
            picView = item.findViewById(R.id.pic);
            sourceView = item.findViewById(R.id.source);
            publishTimeView = item.findViewById(R.id.publish_time);
            commentNumView = item.findViewById(R.id.comment_num);
            notInterestView = item.findViewById(R.id.not_interest);
            rightGapView = item.findViewById(R.id.right_gap);
            logoView = item.findViewById(R.id.logo_img);

            // The row and the not-interest icon share this listener; onClick tells them apart by
            // view id.
            notInterestView.setOnClickListener(this);
            item.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // Picture is cleared and hidden before reading data, so an article without images
            // leaves no recycled picture behind.
            picView.setImageDrawable(null);
            picView.setVisibility(View.GONE);
            ListArticle data = (ListArticle) items.get(position).data;

            itemView.setTag(data);
            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);

                //select all
                if (selectAll) {
                    checkBox.setChecked(true);
                }

                // As in the video row, a present listener overrides the select-all result, because
                // it sets the box both ways afterwards.
                if (selectionListener != null) {
                    if (selectionListener.isChecked(data.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

            } else {
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }
            itemView.setTag(data);
            titleView.setText(data.title);
            if (data.imgUrls != null && data.imgUrls.size() > 0) {
                picView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(picView.getContext(), data.imgUrls.get(0),
                        picView, R.drawable.ic_default, R.drawable.ic_default);
            }

            // The logo is shown and then hidden again when empty; for articles passed through
            // setItems it is null, so it ends hidden.
            if (data.publisher != null) {
                sourceView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                sourceView.setText(data.publisher.name);
                if (!TextUtils.isEmpty(data.publisher.logo)) {
                    logoView.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(logoView.getContext(), data.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
                }else {
                    logoView.setVisibility(View.GONE);
                }
            } else {
                sourceView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            }
            publishTimeView.setText(TimeUtils2.formatRelativeTime(data.updateTime, true, false));

            // Counts below 1000 show as is; larger ones are divided by 1000, rounded half-up to
            // one decimal and given a k suffix, e.g. 999 stays 999, 1250 becomes 1.25, then 1.3k,
            // and 12345 becomes 12.3k.
            String num = data.commentNum < 1000 ? String.valueOf(data.commentNum) :
                    String.format(Locale.US,"%.1f",new BigDecimal(data.commentNum).divide(new BigDecimal(1000)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue()) + "k";

            commentNumView.setText(num);
        }

        @Override
        public void onClick(View v) {
            // Edit mode turns any click, including one on the not-interest icon, into a selection
            // toggle.
            if (isEditMode) {
                //取消全部选中
                selectAll = false;

                checkBox.setChecked(!checkBox.isChecked());

                if (selectionListener != null) {
                    // Read from itemView because v may be the not-interest icon, which this holder
                    // never tags.
                    ListArticle data = (ListArticle) itemView.getTag();
                    selectionListener.updateDeleteCnt(checkBox.isChecked(), data.id, data.contentType);
                }
            } else {
                // The not-interest icon opens a ReportDialog2 with an empty bundle and skips
                // navigation.
                if (v.getId() == R.id.not_interest) {
                    Bundle bundle = new Bundle();
                    ReportDialog2 dialog = new ReportDialog2(activity, bundle);
                    dialog.show();
                    return;
                }

                // Only row clicks reach here, since the icon returned above, so v is itemView and
                // carries the bound article.
                ListArticle data = (ListArticle) v.getTag();
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", data.id);
                intent.putExtra("key_like_number", data.likeNum);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Row for a latest-news article with two layouts: a large-picture layout when imgUrls has
     * entries and a text-only layout with its own title view otherwise. Both titles are filled on
     * each bind, and isClicked drives either a float overlay or the text title's color.
     */
    private final class LatestPicViewHolder extends BindableHolder implements View.OnClickListener {

        private CheckBox checkBox;

        private TextView titleView;
        private CircleImageView picView;

        private CircleImageView floatView;

        private View rightGapView;

        private TextView sourceView;
        private TextView commentNumView;
        private TextView publishTimeView;

        private ImageView notInterestView;
        private View anchorView;

        private TextView title1View;

        private ConstraintLayout topLayout;
        private RelativeLayout topLayout1;

        private ImageView logoView;

        private AspectRatioFrameLayout picContainer;

        LatestPicViewHolder(View item) {
            super(item);

            titleView = item.findViewById(com.facebook.R.id.title);

            //big pic news
            topLayout = item.findViewById(R.id.top_layout_container);

            //small pic news
            title1View = item.findViewById(R.id.title_1);
            topLayout1 = item.findViewById(R.id.top_layout_container_1);
            // The text-only layout starts hidden; bind switches between the two layouts for each
            // article.
            topLayout1.setVisibility(View.GONE);

            picView = item.findViewById(R.id.pic);

            floatView = item.findViewById(R.id.float_view);
            sourceView = item.findViewById(R.id.source);
            logoView = item.findViewById(R.id.logo_img);
            publishTimeView = item.findViewById(R.id.publish_time);
            commentNumView = item.findViewById(R.id.comment_num);

            notInterestView = item.findViewById(R.id.not_interest);
            anchorView = item.findViewById(R.id.anchor);

            //edit mode
            picContainer = item.findViewById(R.id.pic_container);
            // A fixed aspect ratio is set once here; bind never changes it.
            picContainer.setAspectRatio(0.5609756F);
            checkBox = item.findViewById(R.id.saved_check);
            rightGapView = item.findViewById(R.id.right_gap);
            notInterestView.setOnClickListener(this);
            item.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            ListArticle data = (ListArticle) items.get(position).data;

            itemView.setTag(data);
            // The icon is tagged too, because onClick reads data from whichever view was clicked.
            notInterestView.setTag(data);
            titleView.setText(data.title);
            title1View.setText(data.title);
            //edit mode

            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);

                //select all
                if (selectAll) {
                    checkBox.setChecked(true);
                }

                if (selectionListener != null) {
                    if (selectionListener.isChecked(data.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

            } else {
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }

            //big pic news
            if (data.imgUrls != null && data.imgUrls.size() != 0) {
                topLayout1.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                if (data.isClicked) {
                    // 已点击
                    floatView.setVisibility(View.VISIBLE);
                } else {
                    // 未点击
                    floatView.setVisibility(View.GONE);
                }
                picContainer.setVisibility(View.VISIBLE);
                imageLoader.loadImage(picView.getContext(), data.imgUrls.get(0),
                        picView, R.drawable.default_latest_news, R.drawable.default_latest_news);
            } else {
                //small pic news
                topLayout1.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                picContainer.setVisibility(View.GONE);
                // Without images, the clicked flag only changes the text-only title's color.
                if (data.isClicked) {
                    // 已点击
                    title1View.setTextColor(Color.parseColor("#9ca0ab"));
                } else {
                    // 未点击
                    title1View.setTextColor(Color.parseColor("#1b1e25"));
                }

            }

            if (data.publisher != null) {
                sourceView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                sourceView.setText(data.publisher.name);
                if (!TextUtils.isEmpty(data.publisher.logo)) {
                    logoView.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(logoView.getContext(), data.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    logoView.setVisibility(View.GONE);
                }
            } else {
                sourceView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            }
            publishTimeView.setText(TimeUtils2.formatRelativeTime(data.updateTime, true, false));

            // Same k formatting as the single-picture row, e.g. 1049 gives 1.049, rounded to 1.0k.
            String num = data.commentNum < 1000 ? String.valueOf(data.commentNum) :
                    String.format(Locale.US,"%.1f",new BigDecimal(data.commentNum).divide(new BigDecimal(1000)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue()) + "k";

            commentNumView.setText(num);
        }

        @Override
        public void onClick(View v) {
            // Read from the clicked view, which works for both the row and the icon since bind
            // tagged each.
            ListArticle data = (ListArticle) v.getTag();
            if (isEditMode) {
                //取消全部选中
                selectAll = false;

                checkBox.setChecked(!checkBox.isChecked());

                if (selectionListener != null) {
                    selectionListener.updateDeleteCnt(checkBox.isChecked(), data.id, data.contentType);
                }
            } else {


                if (v.getId() == R.id.not_interest) {
                    // Opens ReportActivity for this article and skips both the data upload and the
                    // detail launch.
                    ReportActivity.start(activity, data.id, 0, null, false);
                    return;
                }
                // 跳转新闻详情

                if (newsDataService != null) {
                    Bundle content = buildBundle(SavedListAdapter.this, data.id, "10");
                    newsDataService.uploadNewsData(content);
                }
                // Opens the detail screen with the article id and like count as extras.
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", data.id);
                intent.putExtra("key_like_number", data.likeNum);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Row for an article with up to three pictures in fixed slots, plus title, publisher, relative
     * time and comment count. Selection and click handling match the single-picture row.
     */
    private final class MultiPicViewHolder extends BindableHolder implements View.OnClickListener {

        private CheckBox checkBox;

        private TextView titleView;

        private View picListView;
        private ImageView image1View;
        private ImageView image2View;
        private ImageView image3View;

        private View rightGapView;

        private ImageView logoView;
        private TextView sourceView;
        private TextView commentNumView;
        private TextView publishTimeView;
        private ImageView notInterestView;

        MultiPicViewHolder(View item) {
            super(item);
            checkBox = item.findViewById(R.id.saved_check);
            titleView = item.findViewById(com.facebook.R.id.title);
            picListView = item.findViewById(R.id.pic_list);
            image1View = item.findViewById(R.id.image_1);
            image2View = item.findViewById(R.id.image_2);
            image3View = item.findViewById(R.id.image_3);

            sourceView = item.findViewById(R.id.source);
            publishTimeView = item.findViewById(R.id.publish_time);
            commentNumView = item.findViewById(R.id.comment_num);
            notInterestView = item.findViewById(R.id.not_interest);
            rightGapView = item.findViewById(R.id.right_gap);
            logoView = item.findViewById(R.id.logo_img);

            // Shared by row and icon; onClick separates them by view id.
            notInterestView.setOnClickListener(this);
            item.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            ListArticle data = (ListArticle) items.get(position).data;

            itemView.setTag(data);
            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);

                //select all
                if (selectAll) {
                    checkBox.setChecked(true);
                }

                // A present listener decides the box after select-all, the same way as the other
                // article rows.
                if (selectionListener != null) {
                    if (selectionListener.isChecked(data.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

            } else {
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }
            itemView.setTag(data);
            titleView.setText(data.title);

            // Any non-empty list loads up to indexes 0 to 2; slots without a URL are made
            // invisible. When the list is empty, the views keep their previous visibility and images.
            if (data.imgUrls != null && data.imgUrls.size() > 0) {
                image1View.setVisibility(View.VISIBLE);
                image2View.setVisibility(data.imgUrls.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                image3View.setVisibility(data.imgUrls.size() > 2 ? View.VISIBLE : View.INVISIBLE);
                imageLoader.loadImage(image1View.getContext(), data.imgUrls.get(0), image1View,
                        R.drawable.ic_default, R.drawable.ic_default);
                if (data.imgUrls.size() > 1) {
                    imageLoader.loadImage(image2View.getContext(), data.imgUrls.get(1), image2View,
                            R.drawable.ic_default, R.drawable.ic_default);
                }
                if (data.imgUrls.size() > 2) {
                    imageLoader.loadImage(image3View.getContext(), data.imgUrls.get(2), image3View,
                            R.drawable.ic_default, R.drawable.ic_default);
                }
            }

            if (data.publisher != null) {
                sourceView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                sourceView.setText(data.publisher.name);
                if (!TextUtils.isEmpty(data.publisher.logo)) {
                    logoView.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(logoView.getContext(), data.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    logoView.setVisibility(View.GONE);
                }
            } else {
                sourceView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            }
            publishTimeView.setText(TimeUtils2.formatRelativeTime(data.updateTime, true, false));

            // Same k formatting as the other article rows: 2000 becomes 2.0k.
            String num = data.commentNum < 1000 ? String.valueOf(data.commentNum) :
                    String.format(Locale.US,"%.1f",new BigDecimal(data.commentNum).divide(new BigDecimal(1000)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue()) + "k";

            commentNumView.setText(num);
        }

        @Override
        public void onClick(View v) {
            if (isEditMode) {
                //取消全部选中
                selectAll = false;

                checkBox.setChecked(!checkBox.isChecked());

                if (selectionListener != null) {
                    // Taken from itemView, since the untagged not-interest icon may be the clicked
                    // view.
                    ListArticle data = (ListArticle) itemView.getTag();
                    selectionListener.updateDeleteCnt(checkBox.isChecked(), data.id, data.contentType);
                }
            } else {
                if (v.getId() == R.id.not_interest) {
                    Bundle bundle = new Bundle();
                    ReportDialog2 dialog = new ReportDialog2(activity, bundle);
                    dialog.show();
                    return;                }
                // Only row clicks get here, so v is itemView and holds the bound article.
                ListArticle data = (ListArticle) v.getTag();
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("key_news_id", data.id);
                intent.putExtra("key_like_number", data.likeNum);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Header row that switches the whole list between normal and edit mode; its label reads cancel
     * while editing and edit with a settings icon otherwise.
     */
    private final class EditViewHolder extends BindableHolder implements View.OnClickListener {
        TextView editView;

        public EditViewHolder(@NonNull View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.saved_edit);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            if (isEditMode) {
                // Drops the icon that normal mode set on this view.
                editView.setCompoundDrawablesRelative(null, null, null, null);
                editView.setTextColor(Color.parseColor("#353a45"));
                editView.setText(activity.getString(com.netease.caipiao.dcsdk.R.string.cancel));
            } else {
                // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are
                // set to a 16dp square first.
                int dp16 = DimenUtils.dpToPx(activity,16);
                Drawable drawable = ContextCompat.getDrawable(activity,R.drawable.ic_saved_setting);
                drawable.setBounds(0,0,dp16,dp16);
                editView.setCompoundDrawablesRelative(drawable,null,null,null);
                editView.setTextColor(Color.parseColor("#9ca0ab"));
                editView.setText(activity.getString(R.string.edit));
            }
        }

        @Override
        public void onClick(View v) {
            // Flips the shared mode, clears select-all, lets the listener react, then rebinds
            // every row so checkboxes appear or vanish and this label updates.
            isEditMode = !isEditMode;
            //取消全部选中
            selectAll = false;
            if (selectionListener != null) {
                selectionListener.editModelClick();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Placeholder row with nothing to bind; it shows the inflated layout as is.
     */
    private final class LoadingViewHolder extends BindableHolder implements View.OnClickListener {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Row for view type -134, shown exactly as inflated.
     */
    private final class OtherViewHolder extends BindableHolder implements View.OnClickListener {
        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    // selection callbacks for batch delete
    public interface SelectionListener {
        /**
         * Called with the box's new state, the item's id and its content type each time a row is
         * toggled in edit mode.
         */
        void updateDeleteCnt(boolean isChecked, String id, int contentType);

        /**
         * Asked during bind with the bound item's id to restore that row's checkbox.
         */
        boolean isChecked(String id);

        /**
         * Called after the edit row flips isEditMode and clears selectAll, before the list is
         * rebound.
         */
        void editModelClick();
    }
    /**
     * Package-private so SavedItemCallback can forward micro-blog selections; while null, nothing
     * is reported and binds skip the per-item check.
     */
    SelectionListener selectionListener;

}
