/*
 * Select callback for gender code 0. It notifies the group listener with the code and the enabled
 * flag, selects 0 in the group, and then resets enabled to false for later selections.
 */
package com.fentedex.news.widget;

final class GenderZeroListener implements GenderCircleView.OnSelectListener {

    private final GenderGroup group;

    @Override
    public final void onSelect() {
        if (group.selectListener != null) {
            group.selectListener.onGenderSelected(0, group.enabled);
        }
        group.selectGender(0);
        if (group.enabled) {
            group.enabled = false;
        }
    }

    GenderZeroListener(GenderGroup group) {
        this.group = group;
    }
}
