/*
 * Groups adjacent items by the name the callback gives. getItemOffsets leaves a header-high gap
 * above the first row of each group and a divider-high gap above other rows. onDrawOver then
 * paints each header, using the callback's view, and the dividers into those gaps. Items whose
 * group name is null get neither. In a grid, attachTo makes the last item of a group fill its row
 * so the next group starts a new one.
 */
package com.fentedex.news.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.widget.decoration.callback.DecorationCallback;

/**
 * Group headers for a list: a header view above the first item of each group, a divider between
 * the items of a group, and, when sticky, the current group's header held at the top.
 */
public class GroupDecoration extends RecyclerView.ItemDecoration {
    private final DecorationCallback callback;
    int headerHeight = 60;
    int dividerHeight;
    int paddingLeft;
    int paddingRight;
    int paddingTop;
    /** Whether the current group's header stays at the top while its rows scroll under it. */
    public boolean sticky;
    final Paint background = new Paint();
    final Paint divider = new Paint();

    protected GroupDecoration(DecorationCallback callback) {
        this.callback = callback;
        background.setColor(Color.WHITE);
        divider.setColor(Color.LTGRAY);
    }

    /**
     * Names are compared with TextUtils.equals, so two null names count as one group; position 0
     * always starts a group.
     */
    private boolean isGroupStart(int position) {
        return position == 0 || !TextUtils.equals(callback.getGroupName(position), callback.getGroupName(position - 1));
    }

    /**
     * In a grid, every cell in a group's first row needs the header gap, or the cells of that row
     * would not line up. This walks back to the group's start and compares span rows. Outside a
     * grid, only the start item counts.
     */
    private boolean isGroupFirstRow(RecyclerView parent, int position) {
        if (isGroupStart(position)) {
            return true;
        }
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return false;
        }
        GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
        int start = position;
        while (start > 0 && !isGroupStart(start)) {
            start--;
        }
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        int spans = grid.getSpanCount();
        return lookup.getSpanGroupIndex(position, spans) == lookup.getSpanGroupIndex(start, spans);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || callback.getGroupName(position) == null) {
            return;
        }
        // With headerHeight 60 and dividerHeight 2, the first row of a group is pushed down 60 px
        // and each later row 2 px.
        outRect.top = isGroupFirstRow(parent, position) ? headerHeight : dividerHeight;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || callback.getGroupName(position) == null) {
                continue;
            }
            // A header sits in the gap above its group's first item; in this class that is
            // headerHeight above the item's top.
            if (isGroupStart(position)) {
                int top = headerTop(parent, child);
                // With sticky set, the first visible child's header is held at the top instead of
                // scrolling off it.
                if (sticky && i == 0) {
                    top = Math.max(0, top);
                }
                drawHeader(canvas, position, left, top, right);
            } else if (dividerHeight > 0 && !isGroupFirstRow(parent, position)) {
                canvas.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), divider);
            }
        }
        // Drawn after the loop, this header covers the rows scrolled under the top. It is drawn
        // only when the first visible item is inside a group, because a group start was handled in
        // the loop.
        if (sticky && parent.getChildCount() > 0) {
            int first = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (first != RecyclerView.NO_POSITION && !isGroupStart(first) && callback.getGroupName(first) != null) {
                drawHeader(canvas, first, left, 0, right);
            }
        }
    }

    /** Where a group's header starts above its first row: right above the row. */
    protected int headerTop(RecyclerView parent, View child) {
        return child.getTop() - headerHeight;
    }

    /**
     * The background band is drawn even when the callback gives no view. The view is measured and
     * laid out at exact size on each draw, then drawn with the canvas moved to the padded corner.
     * For example, a 1080 px list with paddingLeft 32, paddingRight 16, headerHeight 60 and
     * paddingTop 10 gets a 1032 by 50 view at left 32, top + 10.
     */
    private void drawHeader(Canvas canvas, int position, int left, int top, int right) {
        canvas.drawRect(left, top, right, top + headerHeight, background);
        View header = callback.getGroupView(position);
        if (header == null) {
            return;
        }
        int width = right - left - paddingLeft - paddingRight;
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(headerHeight - paddingTop, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, width, headerHeight - paddingTop);
        canvas.save();
        canvas.translate(left + paddingLeft, top + paddingTop);
        header.draw(canvas);
        canvas.restore();
    }

    /** Options of the two-level header decorations, which set them on the built decoration. */
    protected static void setHeaderHeight(GroupDecoration decoration, int height) {
        decoration.headerHeight = height;
    }

    protected static void setHeadPaddingLeft(GroupDecoration decoration, int padding) {
        decoration.paddingLeft = padding;
    }

    protected static void setHeaderColor(GroupDecoration decoration, int color) {
        decoration.background.setColor(color);
    }

    protected static void setDividerHeight(GroupDecoration decoration, int height) {
        decoration.dividerHeight = height;
    }

    /**
     * Returns the paint itself, so changes to it show on the next draw.
     */
    protected static Paint getDividerPaint(GroupDecoration decoration) {
        return decoration.divider;
    }

    /**
     * Writes every option straight into one decoration from the start. The four factory methods do
     * the same, and setters with similar names write the same field.
     */
    public static class Builder {
        /** The built decoration (also as itemDecoration), once build() has run. */
        public GroupDecoration decoration;
        public GroupDecoration itemDecoration;
        private final GroupDecoration building;

        private Builder(DecorationCallback callback) {
            building = new GroupDecoration(callback);
        }

        public static Builder create(DecorationCallback callback) {
            return new Builder(callback);
        }

        public static Builder with(DecorationCallback callback) {
            return create(callback);
        }

        public static Builder of(DecorationCallback callback) {
            return create(callback);
        }

        public static Builder init(DecorationCallback callback) {
            return create(callback);
        }

        public Builder setHeaderHeight(int height) {
            building.headerHeight = height;
            return this;
        }

        public Builder setGroupHeight(int height) {
            return setHeaderHeight(height);
        }

        public Builder setDividerHeight(int height) {
            building.dividerHeight = height;
            return this;
        }

        public Builder setDivideHeight(int height) {
            return setDividerHeight(height);
        }

        /**
         * A later setBackgroundColor call overwrites this colour, because it sets the divider
         * colour too.
         */
        public Builder setDivideColor(int color) {
            building.divider.setColor(color);
            return this;
        }

        /** The headers' background; the dividers take the same colour. */
        public Builder setBackgroundColor(int color) {
            building.background.setColor(color);
            building.divider.setColor(color);
            return this;
        }

        public Builder setPaddingLeft(int padding) {
            building.paddingLeft = padding;
            return this;
        }

        public Builder setPaddingRight(int padding) {
            building.paddingRight = padding;
            return this;
        }

        public Builder setPaddingTop(int padding) {
            building.paddingTop = padding;
            return this;
        }

        public Builder enableSticky() {
            building.sticky = true;
            return this;
        }

        /**
         * Hands out the same instance under both names, so setters called after build() still
         * change it.
         */
        public Builder build() {
            decoration = building;
            itemDecoration = building;
            return this;
        }

        /**
         * Adds the decoration to a grid; the first item of a group starts a new row, so the header
         * spans it.
         */
        public void attachTo(RecyclerView recyclerView, final GridLayoutManager manager) {
            final int spans = manager.getSpanCount();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int next = position + 1;
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The list's final item, and any item followed by one of its own group, takes
                    // one span.
                    if (adapter == null || next >= adapter.getItemCount() || !building.isGroupStart(next)) {
                        return 1;
                    }
                    // the last item of a group fills the rest of its row
                    int start = position;
                    while (start > 0 && !building.isGroupStart(start)) {
                        start--;
                    }
                    // With 3 spans and a group starting at 10, item 14 is 4 past the start, so 4 %
                    // 3 = 1 cell is used. It takes the remaining 2, and the next group opens a new
                    // row; a one-item group takes all 3.
                    return spans - (position - start) % spans;
                }
            });
            recyclerView.setLayoutManager(manager);
            // The span lookup is set before the manager goes to the list, and the grid branch of
            // isGroupFirstRow reads this same lookup.
            recyclerView.addItemDecoration(building);
        }
    }
}
