/*
 * Lays out up to maxPhotoNum image views that Glide fills. setUrlList trims the list, grows or
 * shrinks the children to match and starts the loads; onMeasure then sizes the children and
 * onLayout places them by index. A single photo takes its height from singleRatio, which
 * updateCardRatio sets and setUrlList clears whenever the count isn't one, so a ratio given for a
 * multi-photo list does not survive. Measuring ignores the parent's height spec and reports a
 * computed height.
 */
package com.fentedex.news.microblog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a microblog post: one photo alone at its own aspect ratio, several in a grid of
 * three columns of square cells, at most maxPhotoNum of them. A tap reports the photo's index.
 */
public class PhotoGroupView extends ViewGroup {

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    private static final int COLUMNS = 3;

    private final List<String> urls = new ArrayList<>();
    private int maxPhotoNum = 9;
    private int gap;
    /** Height over width of a single photo; 0 until updateCardRatio gives one. */
    private float singleRatio;
    private boolean singleFullWidth;
    private OnPhotoClickListener photoClickListener;

    public PhotoGroupView(Context context) {
        this(context, null);
    }

    public PhotoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap between cells is 4 dp converted to pixels, e.g. 12 at density 3.
        gap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setMaxPhotoNum(int maxPhotoNum) {
        this.maxPhotoNum = maxPhotoNum;
    }

    public void setPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    /**
     * Sizes a lone photo by its width and height; fullWidth lets it span the whole row, else it
     * takes two thirds of it.
     */
    public void updateCardRatio(int width, int height, boolean fullWidth) {
        singleRatio = width > 0 && height > 0 ? (float) height / width : 0;
        singleFullWidth = fullWidth;
        requestLayout();
    }

    public void setUrlList(List<String> urlList) {
        urls.clear();
        if (urlList != null) {
            // Extra urls are dropped, and a later setMaxPhotoNum does not change the current list.
            urls.addAll(urlList.subList(0, Math.min(urlList.size(), maxPhotoNum)));
        }
        if (urls.size() != 1) {
            singleRatio = 0;
        }
        // Children are removed and added only at the end, so each child's index stays equal to the
        // position its click listener captured.
        while (getChildCount() > urls.size()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < urls.size()) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = getChildCount();
            imageView.setOnClickListener(v -> {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(position);
                }
            });
            addView(imageView);
        }
        for (int i = 0; i < urls.size(); i++) {
            // Reused views are loaded again with their new url.
            Glide.with(getContext()).load(urls.get(i)).into((ImageView) getChildAt(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count == 1) {
            // With width 900 and no full width the photo is 600 wide; without a ratio it uses
            // 0.75, so it is 450 high.
            int childWidth = singleFullWidth ? width : width * 2 / 3;
            int childHeight = Math.round(childWidth * (singleRatio > 0 ? singleRatio : 0.75f));
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            height = childHeight;
        } else if (count > 1) {
            // Width 900 with a gap of 12 gives cells of (900 - 24) / 3 = 292.
            int cell = (width - gap * (COLUMNS - 1)) / COLUMNS;
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            // Five photos make (5 + 2) / 3 = 2 rows, so the height is 2 * 292 + 12 = 596.
            int rows = (count + COLUMNS - 1) / COLUMNS;
            height = rows * cell + (rows - 1) * gap;
        }
        // With no photos the height is 0.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % COLUMNS;
            int row = i / COLUMNS;
            // A single child sits at column 0, row 0, so at the top left whatever its width.
            int left = column * (child.getMeasuredWidth() + gap);
            int top = row * (child.getMeasuredHeight() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
