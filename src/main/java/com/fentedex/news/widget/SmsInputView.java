/*
 * Keeps the typed digits in a StringBuilder and draws one rounded box per position with the digit
 * centred in it. Input arrives as hardware key-ups and through a number-class input connection:
 * each digit is appended until codeLength is reached, and at that moment onInputComplete receives
 * the buffer. The delete key and IME backward deletions trim the buffer from its end. Focus and
 * the keyboard are requested on attach and on every touch release. Code length, colours and stroke
 * width come from styled attributes when the view is inflated with them.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.fentedex.news.R;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.KeyboardUtils;

/**
 * Fixed-length numeric code input that collects digit key events into cells
 * and shows the soft keyboard automatically.
 */
public class SmsInputView extends View {

    private int textColor;
    /**
     * Number of boxes: 6 for views built in code, otherwise the attribute value with a default of
     * 4. onMeasure divides by it, so it must not be 0.
     */
    private int codeLength;
    private int emptyBorderColor;
    private int filledBorderColor;
    private float strokeWidth;

    /**
     * The same instance is handed to onInputComplete and returned by getCurrentNumber, so later
     * edits show through any reference a caller keeps.
     */
    private final StringBuilder inputText = new StringBuilder();
    /**
     * cellWidth starts at 50 dp and is replaced by width / codeLength when the width is exact.
     * viewHeight is reset to 50 dp at every measure.
     */
    private int cellWidth, viewHeight, textSize;
    private final Paint borderPaint = new Paint(1);
    private final TextPaint textPaint = new TextPaint(1);
    /**
     * Computed on the first draw while it is still 0 and then reused, so a later height change
     * keeps the first baseline.
     */
    private float textBaseline = 0;
    private InputListener inputListener;
    private RectF cellRect = new RectF();
    private GradientDrawable cellDrawable = new GradientDrawable();

    public SmsInputView(@NonNull Context context) {
        super(context);
        codeLength = 6;
        initView();
    }

    public SmsInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        codeLength = 6;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.SmsInputView);
            // Attributes are read by their index in the styleable array. codeLength falls back to
            // 4 here but is 6 in the one-argument constructor.
            codeLength = typedArray.getInteger(2, 4);
            textColor = typedArray.getColor(
                    4,
                    ContextCompat.getColor(context, android.R.color.primary_text_dark));
            emptyBorderColor = typedArray.getColor(0,
                    ContextCompat.getColor(context, android.R.color.primary_text_dark));
            filledBorderColor = typedArray.getColor(1,
                    ContextCompat.getColor(context, android.R.color.primary_text_dark));
            strokeWidth = typedArray.getDimension(3, 0f);
            typedArray.recycle();
        }
        initView();
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Must run after the colour fields are set, since it copies textColor into textPaint.
     * Focusable in touch mode lets a touch give the view the focus it needs to receive key events.
     */
    private void initView() {
        cellWidth = DimenUtils.dpToPx(getContext(), 50);
        viewHeight = DimenUtils.dpToPx(getContext(), 50);
        textSize = DimenUtils.dpToPx(getContext(), 16);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(emptyBorderColor);
        borderPaint.setStrokeWidth(DimenUtils.dpToPx(getContext(), 1));

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = DimenUtils.dpToPx(getContext(), 50);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int defaultWidth = getDefaultWidth();
        int defaultHeight = getDefaultHeight();
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                defaultWidth = widthSize;
                // Integer division drops the remainder: 301 px with 6 boxes gives 50 px cells and
                // leaves a 1 px strip unused at the right.
                cellWidth = widthSize / codeLength;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Without an exact width, the view asks for codeLength cells of the current
                // cellWidth, for example 4 × 50 dp.
                defaultWidth = getDefaultWidth();
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                defaultHeight = heightSize;
                viewHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                defaultHeight = getDefaultHeight();
                break;
        }
        setMeasuredDimension(defaultWidth, defaultHeight);
    }

    private int getDefaultWidth() {
        return codeLength * cellWidth;
    }

    private int getDefaultHeight() {
        return viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // DRAW BORDERS
        for (int i = 0; i < codeLength; i++) {
            cellDrawable.setShape(GradientDrawable.RECTANGLE);
            int cornerRadius = DimenUtils.dpToPx(getContext(), 2);
            cellDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius});
            // Each box covers the middle 80% of its cell, leaving a 10% gap on each side. With 50
            // px cells, box 1 runs from x 55 to 95.
            cellDrawable.setBounds((int) (i * cellWidth + cellWidth * 0.1f),
                    0,
                    (int) (i * cellWidth + cellWidth * 0.9f),
                    viewHeight);
            // A box gets filledBorderColor when its index is at most the digit count. With 2
            // digits, boxes 0, 1 and 2 use it and the rest use emptyBorderColor.
            cellDrawable.setStroke(
                    DimenUtils.dpToPx(getContext(), 1),
                    i > inputText.length() ? emptyBorderColor : filledBorderColor);
            cellDrawable.setColor(Color.TRANSPARENT);
            cellDrawable.draw(canvas);
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        if (textBaseline == 0) {
            // Centres the font box vertically. With a height of 150 and font top -30, bottom 10
            // (font height 40), the baseline is 150 - 55 - 10 = 85.
            textBaseline = getHeight()
                    - (getHeight() - fontHeight) / 2f
                    - fontMetrics.bottom;
        }
        int textBaseY = (int) textBaseline;

        if (!TextUtils.isEmpty(inputText)) {
            if (inputText.length() > codeLength) {
                inputText.delete(codeLength, inputText.length() - 1);
            }
            for (int i = 0; i < inputText.length(); i++) {
                // Each digit is drawn at its cell's midpoint, i * cellWidth + cellWidth / 2, which
                // the centre alignment on textPaint requires.
                canvas.drawText("" + inputText.charAt(i), i * cellWidth + (cellWidth >> 1), textBaseY, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
                requestFocus();
                KeyboardUtils.showSoftInput(this);
                break;
        }
        // Every event is consumed so the gesture's ACTION_UP arrives here. Only the release
        // requests focus and shows the keyboard.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // request focus and make keyboard show
        requestFocus();
        KeyboardUtils.showSoftInput(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A key-up with any modifier state goes to the default handling without touching the
        // buffer.
        if (event != null && event.getMetaState() != 0) {
            return super.onKeyUp(keyCode, event);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode
                <= KeyEvent.KEYCODE_9) {
            // Once the buffer is full, further digits fall through to super and are not stored.
            if (inputText.length() < codeLength) {
                // Appending the int difference adds its decimal text: KEYCODE_7 minus KEYCODE_0 is
                // 7, so "7" is appended.
                inputText.append(keyCode - KeyEvent.KEYCODE_0);
                // Fires only on the digit that fills the last box, before the redraw.
                if (inputText.length() == codeLength && inputListener != null) {
                    inputListener.onInputComplete(inputText);
                }
                invalidate();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deleting from an empty buffer keeps its length at 0.
            inputText.setLength(Math.max(inputText.length() - 1, 0));
            invalidate();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the IME for a numeric keyboard with a Done action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new InputConnectionWrapper(new BaseInputConnection(this, false), true) {

            @Override
            public final boolean deleteSurroundingText(int before, int after) {
                // Only backward deletions are handled here. The last before characters are
                // dropped, clamped at 0, so before = 3 with 2 digits leaves an empty buffer.
                if (before > 0 && after == 0) {
                    inputText.setLength(Math.max(inputText.length() - before, 0));
                    invalidate();
                    return true;
                }
                return super.deleteSurroundingText(before, after);
            }

            @Override
            public final boolean performEditorAction(int action) {
                // Done notifies the listener and still passes the action on to the wrapped
                // connection.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    if (inputListener != null) {
                        inputListener.onActionDone();
                    }
                }
                return super.performEditorAction(action);
            }
        };
    }

    /**
     * Returns the live buffer, not a copy.
     */
    public CharSequence getCurrentNumber() {
        return inputText;
    }

    public final void clearInput() {
        inputText.setLength(0);
        invalidate();
    }

    public interface InputListener {

        void onInputComplete(@NonNull CharSequence num);

        void onActionDone();
    }
}
