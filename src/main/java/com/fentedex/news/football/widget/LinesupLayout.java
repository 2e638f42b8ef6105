/*
 * Lays out a team's line-up in a ConstraintLayout whose height is set by its width. A team name
 * label is added first. Each adapter position is then pinned to all four parent edges and placed
 * by horizontal and vertical bias, taken from its x and y on a 0–100 scale. Setting the adapter or
 * the team name rebuilds every child, and the layout mode read from XML picks normal or mirrored
 * placement.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.AppResources;
import com.fentedex.news.football.adapter.BaseLinesupAdapter;

public class LinesupLayout extends ConstraintLayout implements BaseLinesupAdapter.LinesupExtra {

    private String teamName = "";
    private BaseLinesupAdapter adapter;
    /**
     * 0 gives the normal placement and any other value mirrors it; the one-argument constructor
     * skips the attribute read, leaving 0.
     */
    private int layoutMode;

    public LinesupLayout(Context context) {
        super(context);
    }

    public LinesupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public LinesupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, AppResources.Styleable.LinesupLayout);
        // Index 0 of the styleable array, falling back to 0 when the attribute is absent.
        layoutMode = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    public void setAdapter(BaseLinesupAdapter adapter) {
        this.adapter = adapter;
        // Registers this layout as the adapter's extra before the first rebuild.
        this.adapter.extra = this;
        refreshViews();
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
        refreshViews();
    }

    private void refreshViews() {
        // Nothing is built until an adapter is set, so calling setTeamName first only stores the
        // name.
        if (adapter == null) {
            return;
        }
        // Every child is discarded and recreated, so views from the adapter are not reused between
        // refreshes.
        removeAllViews();

        // team name label
        TextView teamNameLabel = new TextView(getContext());
        teamNameLabel.setText(teamName);
        // TextView.setTextSize takes scaled pixels, so this is 9sp.
        teamNameLabel.setTextSize(8f + 1f);
        teamNameLabel.setTextColor(Color.parseColor("#86f1d1"));
        if (layoutMode == 0) {
            // Bias 0.02 and 0.02 puts the label near the top-start corner; mirrored mode uses
            // vertical bias 0.98, near the bottom-start corner.
            addView(teamNameLabel, LinesupLayout.createLayoutParams(2 / 100f, 2 / 100f));
        } else {
            addView(teamNameLabel, LinesupLayout.createLayoutParams(2 / 100f, 98 / 100f));
        }

        // a non-zero layout mode mirrors the player positions
        for (int i = 0; i < (adapter.items != null ? adapter.items.size() : 0); i++) {
            BaseLinesupAdapter.LinesupPosition position = (BaseLinesupAdapter.LinesupPosition) adapter.items.get(i);
            ConstraintLayout.LayoutParams lp;
            if (layoutMode == 0) {
                // y is stretched by 1.25 and shifted by 7.5, then both values are clamped to
                // 0.1–100 and scaled to a 0–1 bias; e.g. x 50, y 40 gives 0.5 and 0.425, while y 4
                // gives -2.5, clamped to 0.1, bias 0.001.
                lp = LinesupLayout.createLayoutParams(MathUtils.clamp(position.getX(), 0.1f, 100) / 100f, MathUtils.clamp(position.getY() * 1.25f - 7.5f, 0.1f, 100) / 100f);
            } else {
                // Mirroring takes 100 minus each coordinate before the same stretch; e.g. x 30, y
                // 40 gives biases 0.7 and 0.675.
                lp = LinesupLayout.createLayoutParams(MathUtils.clamp(100 - position.getX(), 0.1f, 100) / 100f, MathUtils.clamp((100 - position.getY()) * 1.25f - 7.5f, 0.1f, 100) / 100f);
            }
            // Items must be LinesupPosition instances for the cast above; the adapter builds each
            // child view.
            View view = adapter.createView(this, position);
            addView(view, lp);
        }
    }

    /**
     * Constraints on all four parent edges make the two bias values act as fractional positions
     * within the free space.
     */
    private static ConstraintLayout.LayoutParams createLayoutParams(float horizontalBias, float verticalBias) {
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.startToStart = ConstraintSet.PARENT_ID;
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.bottomToBottom = ConstraintSet.PARENT_ID;
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.verticalBias = verticalBias;
        lp.horizontalBias = horizontalBias;
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only supplies the width; the second pass forces both dimensions exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is the width divided by 1.170068 and truncated; e.g. width 1170 gives height 999.
        int height = (int) (width / 1.170068f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
