package com.fentedex.news.offline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

/**
 * Keeps its own selection flag so selection always drives the check icon and text color together.
 */
public class ItemPanel extends FrameLayout {
    private TextView titleView;
    private ImageView checkedIcon;
    private boolean selected;

    public ItemPanel(@NonNull Context context) {
        this(context, null);
    }

    public ItemPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.offline_setting_item, this);
        titleView = findViewById(R.id.item_text);
        checkedIcon = findViewById(R.id.item_checked);
    }

    public void setText(int resId) {
        titleView.setText(resId);
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Returns this panel's own selection state.
     *
     * @return true if the panel is selected, false otherwise
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Marks the panel selected or not, showing the check mark and
     * switching the text color accordingly.
     *
     * @param selected true if the panel must be selected, false otherwise
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // The text view gets the state too so selector resources can respond.
        titleView.setSelected(selected);

        checkedIcon.setVisibility(this.selected ? VISIBLE : GONE);
        // Red text when selected, dark otherwise.
        titleView.setTextColor(this.selected ? getResources().getColor(R.color.lightish_red) :
                getResources().getColor(R.color.dark));
    }
}
