/* Stand-in for BubblePicker (com.igalata), an OpenGL bubble view that no registry serves: the items as plain
 * round-cornered labels in rows, each tap toggling its item and telling the listener; the drift settings are kept only. */
package com.igalata.bubblepicker.rendering;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igalata.bubblepicker.BubblePickerListener;
import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.PickerItem;

/**
 * Unlike the library's OpenGL bubble view, this stub stacks items as rounded labels in a column; a
 * tap toggles selection and tells the listener.
 */
public class BubblePicker extends LinearLayout {
    private BubblePickerListener listener;
    private boolean centerImmediately;
    private float swipeMoveSpeed;
    private float step;
    private int bubbleSize;

    public BubblePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BubblePickerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getTotalCount(); i++) {
            final PickerItem item = adapter.getItem(i);
            final TextView bubble = new TextView(getContext());
            bubble.setText(item.getTitle());
            bubble.setPadding(24, 16, 24, 16);
            show(bubble, item);
            bubble.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    show(bubble, item);
                    if (listener != null) {
                        if (item.isSelected()) {
                            listener.onBubbleSelected(item);
                        } else {
                            listener.onBubbleDeselected(item);
                        }
                    }
                }
            });
            addView(bubble);
        }
    }

    private static void show(TextView bubble, PickerItem item) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(48);
        shape.setStroke(2, item.getColor());
        shape.setColor(item.isSelected() ? item.getColor() : 0xFFFFFFFF);
        bubble.setBackground(shape);
        bubble.setTextColor(item.isSelected() ? item.getSelectedTextColor() : item.getTextColor());
    }

    public void setListener(BubblePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Stored only here; the library uses such settings to drive bubble motion.
     */
    public void setCenterImmediately(boolean centerImmediately) {
        this.centerImmediately = centerImmediately;
    }

    public void setSwipeMoveSpeed(float swipeMoveSpeed) {
        this.swipeMoveSpeed = swipeMoveSpeed;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setBubbleSize(int bubbleSize) {
        this.bubbleSize = bubbleSize;
    }

    /**
     * Empty here, unlike the library's GL surface, which pauses rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
