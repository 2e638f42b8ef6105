/* Stand-in for BubblePicker's adapter (com.igalata), which no registry serves: the members the app uses. */
package com.igalata.bubblepicker.adapter;

import com.igalata.bubblepicker.model.PickerItem;

public interface BubblePickerAdapter {
    int getTotalCount();

    PickerItem getItem(int position);
}
