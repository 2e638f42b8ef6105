package com.fentedex.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fentedex.news.R;

/**
 * The three gender choices (codes 0, 1 and 2), one selected at a time. The first selection the
 * user makes is reported as such (enabled), later ones not.
 */
public class GenderGroup extends LinearLayout {
    /**
     * The index is the gender code: circles[0] is code 0.
     */
    private final GenderCircleView[] circles = new GenderCircleView[3];
    /**
     * A field of its own, separate from View.isEnabled(); setEnabled does not touch it.
     */
    boolean enabled = true;
    OnGenderSelectListener selectListener;

    public GenderGroup(Context context) {
        this(context, null);
    }

    public GenderGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int[] labels = {R.string.gender_0, R.string.gender_1, R.string.gender_2};
        GenderCircleView.OnSelectListener[] listeners = {
                new GenderZeroListener(this), new GenderOneListener(this), new GenderTwoListener(this)};
        // 72 dp in pixels. At density 2 that is 144 px circles with 24 px margins on each side.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < circles.length; i++) {
            circles[i] = new GenderCircleView(context);
            circles[i].setText(labels[i]);
            circles[i].selectListener = listeners[i];
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 6, 0, size / 6, 0);
            addView(circles[i], params);
        }
    }

    public void setSelectListener(OnGenderSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** Selects the choice of that code and clears the others; -1 clears all. */
    public void selectGender(int gender) {
        // Reports nothing to selectListener. Any code outside 0 to 2 clears all, as -1 does.
        for (int i = 0; i < circles.length; i++) {
            circles[i].applySelected(i == gender);
        }
    }

    public interface OnGenderSelectListener {
        void onGenderSelected(int gender, boolean isUserSelect);
    }
}
