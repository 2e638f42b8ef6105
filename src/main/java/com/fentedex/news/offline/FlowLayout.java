/*
 * Lays children out left to right, wrapping onto a new line when the next child plus its margins
 * would pass the width inside the padding, and can cap how many lines are visible. onMeasure sums
 * line widths and heights to size itself, clipping the height to maxLines times the last line's
 * height. onLayout regroups the children into lines with the same wrapping rule, hides those past
 * the cap and places the rest, mirroring them for right-to-left layouts. Children come from a
 * FlowAdapter: setAdapter and onChanged both rebuild them, wrapping each in a clickable frame that
 * reports the inner view and its index to the ItemClickListener.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentedex.news.util2.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup implements FlowAdapter.Listener {

    /**
     * Line grouping rebuilt on every onLayout pass; the four lists are filled in parallel, one
     * entry per line.
     */
    List<List<View>> lines = new ArrayList<>();
    List<Integer> lineWidths = new ArrayList<>();
    List<Integer> lineHeights = new ArrayList<>();
    List<View> currentLine = new ArrayList<>();

    private ItemClickListener itemClickListener;
    /**
     * Line cap; Integer.MAX_VALUE means no cap and skips the height clip in onMeasure.
     */
    private int maxLines = Integer.MAX_VALUE;
    private FlowAdapter adapter;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;

        final int count = getChildCount();
        // Example with 300 px inside the padding and three children 120 px wide with margins: the
        // first two fit (lineWidth 120, then 240); the third makes 360 > 300, so 240 is folded
        // into width and the first line's height into height. As the last child it adds its own
        // width and height, giving width 240 and two line heights.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A gone child takes no space, but if it is last, the open line still has to be added
            // to the totals, since the last-child step below is skipped.
            if (child.getVisibility() == GONE) {
                if (i == count - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            // Measured against the parent spec minus padding, with margins added afterwards; the
            // cast below relies on checkLayoutParams accepting only MarginLayoutParams.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = child.getLayoutParams();
            MarginLayoutParams mlp = (MarginLayoutParams) lp;

            int childWidth = child.getMeasuredWidth() + mlp.getMarginStart()
                    + mlp.getMarginEnd();
            int childHeight = child.getMeasuredHeight() + mlp.topMargin
                    + mlp.bottomMargin;

            if (lineWidth + childWidth > widthSize - getPaddingStart() - getPaddingEnd()) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            } else {
                // When the child fits, childWidth and childHeight become the running line totals,
                // so the assignments below carry the line forward.
                childWidth += lineWidth;
                childHeight = Math.max(childHeight, lineHeight);
            }

            if (i == count - 1) {
                width = Math.max(width, childWidth);
                height += childHeight;
            }

            lineWidth = childWidth;
            lineHeight = childHeight;
        }
        // The cap multiplies the last line's height; e.g. maxLines 4 with 40 px lines gives at
        // most 160 px, with padding added after.
        if (maxLines < Integer.MAX_VALUE) {
            height = Math.min(height, maxLines * lineHeight);
        }
        // With EXACTLY the given size is kept; in other modes the content size plus padding is
        // used.
        if (widthMode != MeasureSpec.EXACTLY) {
            width += getPaddingStart();
            width += getPaddingEnd();
            widthSize = width;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height += getPaddingTop();
            height += getPaddingBottom();
            heightSize = height;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared first so earlier passes add no extra lines.
        lines.clear();
        currentLine.clear();
        lineWidths.clear();
        lineHeights.clear();

        final int count = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        final int width = getWidth();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            // Same wrap test as onMeasure; the open line is stored and the new line starts with
            // the wrapping child's height.
            if (lineWidth + childWidth + lp.getMarginStart() + lp.getMarginEnd()
                    > width - getPaddingStart() - getPaddingEnd()) {
                lineWidths.add(lineWidth);
                lineHeights.add(lineHeight);
                lines.add(currentLine);
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<>();
            }

            lineWidth += childWidth + lp.getMarginStart() + lp.getMarginEnd();
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);

            currentLine.add(view);
        }
        // The last open line is stored after the loop; with no visible children this adds one
        // empty line.
        lineWidths.add(lineWidth);
        lineHeights.add(lineHeight);
        lines.add(currentLine);

        int left = 0;
        int top = getPaddingTop();

        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);

            left = getPaddingStart();

            int currentLineSize = currentLine.size();
            for (int j = 0; j < currentLineSize; j++) {
                View child = currentLine.get(j);

                // lines past the limit are hidden
                if (i >= maxLines) {
                    child.setVisibility(INVISIBLE);
                } else {
                    // Lines within the cap are set VISIBLE again, so raising maxLines brings back
                    // chips hidden by an earlier pass.
                    child.setVisibility(VISIBLE);
                }

                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                // Positions start at the padding plus margins; left advances by the width and both
                // margins, top by the line height.
                int lc = left + lp.getMarginStart();
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                // For right-to-left each box is mirrored across the measured width: a child from
                // 10 to 110 in a 300 px view lands at 190 to 290.
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    child.layout(getMeasuredWidth() - rc, tc, getMeasuredWidth() - lc, bc);
                } else {
                    child.layout(lc, tc, rc, bc);
                }

                left += child.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
            }
            top += lineHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface ItemClickListener {
        void onItemClick(View child, int position);
    }

    /**
     * The layout registers itself as the adapter's listener, so an adapter notifies only the
     * FlowLayout that set it last; children are rebuilt at once.
     */
    public void setAdapter(FlowAdapter adapter) {
        this.adapter = adapter;
        this.adapter.listener = this;
        rebuildChildren();
    }

    public FlowAdapter getAdaper() {
        return adapter;
    }

    @Override
    public final void onChanged() {
        rebuildChildren();
    }

    /**
     * Removes every child and creates one per adapter item; a null items list yields no children.
     */
    private void rebuildChildren() {
        removeAllViews();
        FlowAdapter adapter = this.adapter;
        for (int i = 0; i < (adapter.items != null ? adapter.items.size() : 0); i++) {
            View child = adapter.createView(this, adapter.items.get(i));
            // The inner view copies its drawable state from the frame and is made unclickable, so
            // press feedback follows the frame that takes the click.
            child.setDuplicateParentStateEnabled(true);

            // each item is wrapped in a frame that takes the clicks
            FrameLayout itemView = new FrameLayout(getContext());
            // The frame takes over the item's own params, and addView converts non-margin params
            // through generateLayoutParams; without params the frame gets 6 dp top and 8 dp end
            // margins.
            if (child.getLayoutParams() != null) {
                itemView.setLayoutParams(child.getLayoutParams());
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                int margin = DimenUtils.dpToPx(getContext(), 8);
                lp.setMargins(0, DimenUtils.dpToPx(getContext(), 6), margin, 0);
                lp.setMarginEnd(margin);
                itemView.setLayoutParams(lp);
            }
            child.setClickable(false);
            // Inside the frame the item fills it.
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.addView(child);
            addView(itemView);
            // The captured index is the item's place in adapter.items, which DownloadPanel uses to
            // index its channels.
            int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(child, position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Requests no layout; the new cap applies on the next measure and layout pass.
     */
    public void setMaxLinesCount(int maxLines) {
        this.maxLines = maxLines;
    }
}
