package com.fentedex.news.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentedex.news.R;
import com.fentedex.news.util2.KeyboardUtils;

/**
 * An input bar with a secondary panel (e.g. emoji) that takes the keyboard's place: the panel
 * closes when the keyboard opens, and a panel asked for while the keyboard is open shows once it
 * has closed, at the keyboard's height. The input and the panel are named by the silInputView and
 * silSecondaryView attributes.
 */
public class SmoothInputLayout extends LinearLayout {
    /**
     * Null when silInputView is missing or names no child; showInput() then only closes the panel.
     */
    public View mInputView;
    public View mSecondaryView;
    /**
     * True while the layout is shorter than its tallest height by more than a fifth of the screen
     * height.
     */
    public boolean mKeyboardOpen;
    /**
     * Set by callers while the keyboard is open; the panel then shows once the keyboard has
     * closed, and the flag is cleared.
     */
    public boolean mShowSecondaryPending;
    public OnVisibilityChangeListener mOnVisibilityChangeListener;
    private final int inputViewId;
    private final int secondaryViewId;
    private Activity activity;
    private int maxHeight;
    private int keyboardHeight;

    public SmoothInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SmoothInputLayout);
        inputViewId = array.getResourceId(R.styleable.SmoothInputLayout_silInputView, View.NO_ID);
        secondaryViewId = array.getResourceId(R.styleable.SmoothInputLayout_silSecondaryView, View.NO_ID);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation is finished, so the views can't be looked up in the
        // constructor.
        mInputView = findViewById(inputViewId);
        mSecondaryView = findViewById(secondaryViewId);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    /** Closes the panel and opens the keyboard on the input. */
    public void showInput() {
        setSecondaryVisibility(View.GONE);
        // The keyboard opens only after setActivity() has been called.
        if (mInputView != null && activity != null) {
            KeyboardUtils.showKeyboard(mInputView);
        }
    }

    /** Gives the panel the keyboard's last height, so the input bar stays where it was. */
    public void prepareSecondaryView() {
        // keyboardHeight stays 0 until the keyboard has been seen open once; until then the panel
        // keeps its own height.
        if (mSecondaryView != null && keyboardHeight > 0) {
            ViewGroup.LayoutParams params = mSecondaryView.getLayoutParams();
            params.height = keyboardHeight;
            mSecondaryView.setLayoutParams(params);
        }
    }

    private void setSecondaryVisibility(int visibility) {
        // Skipping an unchanged visibility means the listener hears only real changes.
        if (mSecondaryView == null || mSecondaryView.getVisibility() == visibility) {
            return;
        }
        mSecondaryView.setVisibility(visibility);
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(visibility);
        }
    }

    /** The layout shrinks by the keyboard's height while the keyboard is open. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tallest height seen is taken as the height without a keyboard.
        maxHeight = Math.max(maxHeight, h);
        // A shrink of more than a fifth of the screen counts as a keyboard. On a 2000 px screen
        // the threshold is 400 px, so a 150 px shrink doesn't count.
        boolean open = maxHeight - h > getResources().getDisplayMetrics().heightPixels / 5;
        if (open) {
            keyboardHeight = maxHeight - h;
        }
        // Only an open/closed transition changes the panel.
        if (open == mKeyboardOpen) {
            return;
        }
        mKeyboardOpen = open;
        if (open) {
            setSecondaryVisibility(View.GONE);
        } else if (mShowSecondaryPending) {
            mShowSecondaryPending = false;
            // The panel is sized before it shows, so the input bar stays at the height the
            // keyboard left it.
            prepareSecondaryView();
            setSecondaryVisibility(View.VISIBLE);
        }
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(int visibility);
    }
}
