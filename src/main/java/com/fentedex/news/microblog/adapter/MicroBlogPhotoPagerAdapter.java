/*
 * ViewPager adapter for a gallery of micro-blog images, with one page per URL that
 * MicroBlogUtils.extractImageUrls derives from the blogs. Each page chooses a viewer. GIFs and
 * ordinary images go to a PhotoView through ImageLoadUtils. Images that are taller, relative to
 * their width, than the screen are downloaded to a file by Glide and shown in a
 * SubsamplingScaleImageView by MicroBlogPhotoTarget. Clicks on either viewer reach the
 * PhotoClickCallback.
 */
package com.fentedex.news.microblog.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.data.MicroBlog;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class MicroBlogPhotoPagerAdapter extends PagerAdapter {

    private List<MicroBlog> blogs;
    private List<String> imageUrls;
    Context context;
    private LayoutInflater inflater;
    /**
     * Optional; when it is null, pages get no click listeners.
     */
    PhotoClickCallback callback;

    public interface PhotoClickCallback {
        void onPhotoClick();
    }

    public MicroBlogPhotoPagerAdapter(Context context, List<MicroBlog> blogs, PhotoClickCallback callback) {
        this.context = context;
        this.blogs = blogs;
        this.imageUrls = MicroBlogUtils.extractImageUrls(blogs);
        this.callback = callback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // The page count follows the extracted URLs, not the blog list.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page's root view as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.layout_photo_view_item, container, false);
        SubsamplingScaleImageView scaleImageView = itemView.findViewById(R.id.scale_image_view);
        PhotoView photoView = itemView.findViewById(R.id.photo_view);
        // gif图
        if (imageUrls.get(position).toLowerCase().endsWith(".gif")) {
            scaleImageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImage(context, imageUrls.get(position), photoView,
                    R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        } else {
            boolean isLongImage = false;
            // The blog is looked up by page position, so the URL list and the blog list are
            // expected to share indexes.
            MicroBlog blog = blogs.get(position);
            if (blog != null) {
                int width = DensityUtils.getScreenWidth(context);
                int height = DensityUtils.getScreenHeight(context);
                // The image counts as long when its height-to-width ratio exceeds the screen's. On
                // a 1080x1920 screen (1.78), a 1000x3000 image (3.0) is long and a 1000x1500 image
                // (1.5) is not; a zero width on either side rules it out.
                isLongImage = blog.width != 0 && width != 0 &&
                        1.f * blog.height / blog.width > 1.f * height / width;
            }

            if (isLongImage) {
                // 长图
                final ProgressBar progressBar = itemView.findViewById(com.facebook.R.id.progress_bar);
                scaleImageView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                String imageUrl = imageUrls.get(position);
                // downloadOnly delivers a File rather than a decoded image, and the scale view
                // then loads that file itself.
                Glide.with(context).downloadOnly().load(imageUrl)
                        .into(new MicroBlogPhotoTarget(this, scaleImageView, progressBar));
            } else {
                scaleImageView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadImage(context, imageUrls.get(position), photoView,
                        R.drawable.ic_follow_default, R.drawable.ic_follow_default);
            }
        }

        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        // Both viewers get listeners because either one may be the visible viewer on this page.
        if (callback != null) {
            photoView.setOnClickListener(new PhotoViewClickListener(this, position));
            scaleImageView.setOnClickListener(new ScaleImageClickListener(this, position));
        }
        return itemView;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object
            object) {
        // Removes the same view that instantiateItem added.
        container.removeView((View) object);
    }
}
