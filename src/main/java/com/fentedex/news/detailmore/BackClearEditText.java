/*
 * An edit text with a clear control that, on the back key before the input method handles it,
 * drops focus and hides the cursor, and lets a registered listener take over back handling.
 */
package com.fentedex.news.detailmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.fentedex.news.widget.ClearEditText;

public class BackClearEditText extends ClearEditText {
    private BackClickListener backClickListener;

    public BackClearEditText(Context context) {
        super(context);
    }

    public BackClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            setCursorVisible(false);
        }

        // With a listener set, it is called and the event is consumed here for whatever key
        // arrives; with none, the event goes through the normal dispatchKeyEvent path.
        if (backClickListener != null) {
            backClickListener.onBackClick();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public interface BackClickListener {
        void onBackClick();
    }
}
