package com.fentedex.news.guide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fentedex.news.App;
import com.fentedex.news.util2.DimenUtils;

/**
 * Frame layout that ignores the measure specs from its parent and always measures as an exact
 * square: one third of the screen width left after taking 72 dp away.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(@NonNull Context context) {
        super(context);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, on a 1080 px wide screen where dpToPx gives 216 px for 72 dp, the side is
        // (1080 - 216) / 3 = 288 px; any fraction is truncated by the int cast.
        int width = (int) ((App.instance.getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(App.instance, 72)) * 1f / 3);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }
}
