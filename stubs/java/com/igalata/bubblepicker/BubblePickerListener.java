/* Stand-in for BubblePicker's listener (com.igalata), which no registry serves: the members the app uses. */
package com.igalata.bubblepicker;

import com.igalata.bubblepicker.model.PickerItem;

public interface BubblePickerListener {
    void onBubbleSelected(PickerItem item);

    void onBubbleDeselected(PickerItem item);
}
