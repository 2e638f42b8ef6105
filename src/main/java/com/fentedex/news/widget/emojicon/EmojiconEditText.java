/*
 * Edit text that takes an emoji size in pixels and a flag from the Emojicon styleable when
 * inflated with attributes, or from its current text size otherwise. Every text change and every
 * size change calls refreshText.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import com.fentedex.news.AppResources;

/**
 * EditText that reads an emojicon size and a system-default flag from the
 * Emojicon styleable.
 */
public class EmojiconEditText extends AppCompatEditText {

    private int emojiconSize;
    private boolean useSystemDefault = false;
    
	/**
	 * Without attributes the size falls back to the current text size and the flag stays false.
	 */
	public EmojiconEditText(final Context context) {
		super(context);
        emojiconSize = (int) getTextSize();
	}

	public EmojiconEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        loadAttributes(attrs);
	}

	public EmojiconEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
	}

    /**
     * Reads styleable index 0 as a dimension, defaulting to the current text size, and index 3 as
     * a boolean defaulting to false; recycle must follow the last read because the TypedArray is
     * returned for reuse.
     */
    private void loadAttributes(final AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.Emojicon);
        emojiconSize = (int) a.getDimension(0, getTextSize());
        useSystemDefault = a.getBoolean(3, false);
        a.recycle();

        // Re-apply the current text
        setText(getText());
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
        refreshText();
    }

	public void setEmojiconSize(final int pixels) {
		this.emojiconSize = pixels;
		refreshText();
	}

    private void refreshText() {
        final Context context = getContext();
        final Editable text = getText();
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
