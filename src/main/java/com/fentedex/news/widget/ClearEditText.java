/*
 * Shows a clear icon in the end compound-drawable slot only while the field has focus and holds
 * text. The icon is recomputed on every focus change and text change. An ACTION_UP inside the
 * icon's strip clears the text. setError goes either to the platform popup or to a separate view
 * given by setErrorView.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.R;

/**
 * An input with a clear button at its end while it has focus and text; its error shows in an
 * error view of the screen when one is set.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearDrawable;
    private View errorView;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.edit_clear);
        // Bounds are needed because setCompoundDrawablesRelative draws drawables at the bounds
        // they already have.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
        // Runs once so the initial state matches; with no focus yet, the end slot is cleared.
        updateClearButton();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    /**
     * With an error view, the text goes there (hidden when empty) instead of the popup.
     */
    @Override
    public void setError(CharSequence error) {
        if (errorView == null) {
            super.setError(error);
            return;
        }
        // A view that is not a TextView only has its visibility toggled.
        if (errorView instanceof TextView) {
            ((TextView) errorView).setText(error);
        }
        errorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // Only the end slot (index 2) changes; the start, top and bottom drawables are kept as
        // they are.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // In right-to-left layouts the end drawable sits at the left edge; LTR example: width
            // 600, right padding 20, icon 48 wide counts x from 532 up.
            boolean onClear = rtl ? x <= getPaddingLeft() + end.getBounds().width()
                    : x >= getWidth() - getPaddingRight() - end.getBounds().width();
            if (onClear) {
                // Clearing runs onTextChanged, which hides the icon again; returning true keeps
                // the tap from reaching the normal text handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearDrawable != null) {
            updateClearButton();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
