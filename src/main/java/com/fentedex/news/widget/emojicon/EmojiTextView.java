/*
 * Text view for emoji cells that starts with black text and stores any non-empty text as a
 * SpannableStringBuilder copy, passing empty text through unchanged.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public final class EmojiTextView extends AppCompatTextView {

    private int spanFlags = 0;
    private int emojiIndex = -1;
    private int emojiconSize;
    private boolean useSystemDefault = false;

    public EmojiTextView(Context context) {
        super(context);
        setTextColor(0xff000000);
        emojiconSize = (int) getTextSize();
        setText(getText());
    }

    /**
     * The constructor's setText(getText()) and setEmojiconSize both route through here, so their
     * text is wrapped the same way.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            Spannable spannable = new SpannableStringBuilder(text);
            super.setText(spannable, type);
        } else {
            super.setText(text, type);
        }
    }

    public void setEmojiconSize(final int pixels) {
        emojiconSize = pixels;
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
