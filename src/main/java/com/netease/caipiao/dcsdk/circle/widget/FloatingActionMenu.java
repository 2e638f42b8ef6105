package com.netease.caipiao.dcsdk.circle.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A menu button with its items below it: open shows the items, close hides them, and picking an
 * item closes the menu and tells the listener which.
 */
public class FloatingActionMenu extends LinearLayout {

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(View view);
    }

    private final FloatingActionButton menuButton;
    private final LinearLayout items;
    private OnMenuItemSelectedListener listener;
    private boolean open;

    public FloatingActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        menuButton = new FloatingActionButton(context);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        // Items start hidden, so a new menu is closed and isOpen is false.
        items.setVisibility(GONE);
        addView(menuButton);
        addView(items);
    }

    public void addItem(View item) {
        items.addView(item);
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public FloatingActionButton getMenuButton() {
        return menuButton;
    }

    /**
     * The menu button shows the mode's picture.
     */
    public ImageView getImageToggle() {
        return menuButton;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Shows every item that is not GONE; dimmed (INVISIBLE) items come into view.
     */
    public void open(boolean animate) {
        open = true;
        items.setVisibility(VISIBLE);
        for (int i = 0; i < items.getChildCount(); i++) {
            // GONE items stay hidden, while INVISIBLE ones are shown when the menu opens.
            if (items.getChildAt(i).getVisibility() != GONE) {
                items.getChildAt(i).setVisibility(VISIBLE);
            }
        }
    }

    public void close(boolean animate) {
        open = false;
        // Only the container is hidden, so each item keeps the visibility it had for the next
        // open.
        items.setVisibility(GONE);
    }

    public void selectItem(boolean animate, View item) {
        close(animate);
        // Picking the menu button itself only closes the menu and never reaches the listener.
        if (item != menuButton && listener != null) {
            listener.onMenuItemSelected(item);
        }
    }
}
