/*
 * TextView that shows a shortened form of its text with a tappable suffix and switches between
 * short and full text on tap. Each setText keeps the raw text and calls refreshText. refreshText
 * measures the text with a StaticLayout at the content width, finds where the last kept line ends,
 * and renders the result of getDisplayableText. Trim mode 0 cuts by lines and mode 1 by
 * characters. ToggleSpan flips the expanded flag, renders again and tells an ExpandCallback, but
 * only while no ReadMoreListener is set.
 */
package com.fentedex.news.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.AppResources;
import com.transsnet.news.more.common.R;

public class ReadMoreTextView extends AppCompatTextView {

    /**
     * Told after each toggle: onExpand when the full text is now shown and onCollapse when the
     * short text is.
     */
    ExpandCallback callBack;
    // 0: trim by lines, 1: trim by length
    private int trimMode;
    private int trimLength;
    private CharSequence collapsedText;
    private CharSequence expandedText;
    private int lineEnd;
    /**
     * Starts true, and while it is true getDisplayableText shows the collapsed text. A tap sets it
     * to false to show the full text.
     */
    private boolean expanded = true;
    private int trimLines;
    private ToggleSpan toggleSpan;
    private boolean showExpandedSuffix;
    private ReadMoreListener readMoreListener;
    private int clickableColor;
    private StaticLayout layout;
    private CharSequence text;
    private TextView.BufferType bufferType;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.ReadMoreTextView);
        // attribute indices within the ReadMoreTextView styleable
        trimLength = typedArray.getInt(4, 240);

        // Defaults when attributes are missing: 240 characters, the read_more string for both
        // suffixes, 3 lines, a blue_grey link colour, the expanded suffix shown, and mode 0.
        int collapsedId = typedArray.getResourceId(2, R.string.read_more);
        int expandedId = typedArray.getResourceId(3, R.string.read_more);
        collapsedText = getResources().getString(collapsedId);
        expandedText = getResources().getString(expandedId);

        trimLines = typedArray.getInt(5, 3);

        clickableColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.blue_grey));
        showExpandedSuffix = typedArray.getBoolean(1, true);

        trimMode = typedArray.getInt(6, 0);
        typedArray.recycle();

        // A single span instance serves both the collapsed and the expanded suffix.
        toggleSpan = new ToggleSpan();
    }

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    /**
     * Runs on every setText and width change. Line breaks are measured at the width inside the
     * padding.
     */
    private void refreshText() {
        TextPaint paint = getPaint();
        // Before the first layout the width is 0, and the clamp keeps it from going negative when
        // padding exceeds it.
        int width = Math.max(0, getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());

        // Measures the raw text, not the decorated one, so the suffix never shifts the line
        // breaks.
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        int lineCount = layout.getLineCount();
        try {
            // A trimLines of 0 keeps only the first line.
            if (trimLines == 0) {
                lineEnd = layout.getLineEnd(0);
            } else if (trimLines > 0 && lineCount >= trimLines) {
                lineEnd = layout.getLineEnd(trimLines - 1);
            } else {
                // -1 marks text with too few lines to trim, which makes getDisplayableText show it
                // unchanged.
                lineEnd = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Calls super so the decorated text doesn't replace the raw text held in this.text.
        super.setText(getDisplayableText(), bufferType);
        // LinkMovementMethod is what routes taps to the ClickableSpan, and the transparent
        // highlight hides the tap flash.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    private CharSequence getDisplayableText() {
        final CharSequence displayableText;
        CharSequence text = this.text;

        // Mode 1 trims only text longer than trimLength; for example, with 240, a 300-character
        // text is collapsed and a 200-character one is shown whole.
        if (trimMode == 1 && text != null && text.length() > trimLength) {
            if (expanded) {
                displayableText = buildCollapsedText();
            } else {
                displayableText = buildExpandedText();
            }
        } else if (trimMode == 0 && text != null && lineEnd > 0) {
            // In mode 0 a positive lineEnd means the text reached trimLines lines.
            if (!expanded) {
                displayableText = buildExpandedText();
            } else if (layout.getLineCount() > trimLines) {
                // Collapses only with more lines than trimLines; text of exactly trimLines lines
                // is shown as is.
                displayableText = buildCollapsedText();
            } else {
                displayableText = text;
            }
        } else {
            displayableText = text;
        }
        return displayableText;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Text set before layout was measured at width 0, so it is measured again at the new width.
        if (w != oldw && text != null) {
            refreshText();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes an empty string, so refreshText and the builders always have text.
        if (text == null) {
            text = "";
        }
        this.text = text;
        this.bufferType = type;
        refreshText();
    }

    private CharSequence buildCollapsedText() {
        int actualTrim;
        switch (trimMode) {
            case 0:
                // Leaves room on the last kept line for "... ", the suffix and one more character.
                // For example, with lineEnd 120 and a 9-character suffix, the cut is 120 - 14 =
                // 106.
                int end = lineEnd - ("... ".length() + collapsedText.length() + 1);
                // A short last line can make the cut negative; in that case it falls back to the
                // character limit.
                if (end < 0) {
                    end = trimLength + 1;
                }
                actualTrim = end;
                break;
            case 1:
                actualTrim = trimLength + 1;
                break;
            default:
                actualTrim = text.length();
                break;
        }

        // Caps the cut so it stays inside the text and drops at least the final character; for
        // example, 241 on a 50-character text becomes 49.
        if (actualTrim >= text.length() - 1) {
            actualTrim = text.length() - 1;
        }

        SpannableStringBuilder s = new SpannableStringBuilder(text, 0, actualTrim)
                .append("... ").append(collapsedText);
        return applyToggleSpan(s, collapsedText);
    }

    private CharSequence buildExpandedText() {
        // With the suffix turned off, the full text has no span, so it cannot be collapsed again
        // by tapping.
        if (showExpandedSuffix) {
            SpannableStringBuilder s = new SpannableStringBuilder(text, 0, text.length())
                    .append(expandedText);
            return applyToggleSpan(s, expandedText);
        }
        return text;
    }

    private CharSequence applyToggleSpan(SpannableStringBuilder builder, CharSequence textSection) {
        // The span covers exactly the trailing suffix, and EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at its edges out of it.
        builder.setSpan(toggleSpan, builder.length() - textSection.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        // Among the setters, only this one renders again right away.
        refreshText();
    }

    public void setColorClickableText(int color) {
        this.clickableColor = color;
    }

    /**
     * This setter and the mode and line setters below don't call refreshText; their values show
     * after the next setText or width change.
     */
    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.collapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.expandedText = trimExpandedText;
    }

    public void setTrimMode(int trimIfLonger) {
        this.trimMode = trimIfLonger;
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    public void setOnReadMoreListener(ReadMoreListener readMoreListener) {
        this.readMoreListener = readMoreListener;
    }

    public void setCallBack(ExpandCallback callBack) {
        this.callBack = callBack;
    }

    public interface ExpandCallback {
        void onExpand();

        void onCollapse();
    }

    /**
     * Has no methods; setting one only turns off the tap toggle in ToggleSpan.onClick.
     */
    public interface ReadMoreListener {
    }

    private final class ToggleSpan extends ClickableSpan {
        ToggleSpan() {
        }

        @Override
        public void onClick(View widget) {
            ReadMoreListener listener = readMoreListener;
            // A set ReadMoreListener makes the tap do nothing.
            if (listener == null) {
                expanded = !expanded;
                refreshText();
                if (callBack != null) {
                    // After the flip, expanded being false means the full text is now shown.
                    if (!expanded) {
                        callBack.onExpand();
                    } else {
                        callBack.onCollapse();
                    }
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides without calling super, so the suffix takes clickableColor and none of the
            // span's default link styling.
            ds.setColor(clickableColor);
        }
    }
}
