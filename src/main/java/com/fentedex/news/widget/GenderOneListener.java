/*
 * Select callback for gender code 1. It reports the code and the group's current enabled flag to
 * the group listener, selects 1 in the group, and then clears the flag so later selections report
 * false.
 */
package com.fentedex.news.widget;

final class GenderOneListener implements GenderCircleView.OnSelectListener {

    private final GenderGroup group;

    @Override
    public final void onSelect() {
        if (group.selectListener != null) {
            group.selectListener.onGenderSelected(1, group.enabled);
        }
        group.selectGender(1);
        if (group.enabled) {
            group.enabled = false;
        }
    }

    GenderOneListener(GenderGroup group) {
        this.group = group;
    }
}
