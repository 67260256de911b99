/*
 * The EditText still holds and edits the text, but onDraw paints its own boxes and characters
 * without calling super, so the standard text and cursor drawing is skipped. A LengthFilter caps
 * the content at BOX_COUNT characters. A TextWatcher forwards every edit to the OnInputListener.
 * The box layout is recomputed from the current width and height on every draw.
 */
package com.aldaza.apphelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A 4-character field drawn as four boxes, one character in each. The listener hears every change
 * and, once four characters are in, that the input is finished.
 */
public class SplitEditTextView extends EditText {
    private static final int BOX_COUNT = 4;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnInputListener onInputListener;

    public SplitEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOX_COUNT)});
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2);
        boxPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The drawn characters start at the size set by XML or the theme. setContentTextSize can
        // later change only this paint, not the EditText's own text size.
        textPaint.setTextSize(getTextSize());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits are ignored, and a listener set later is not told
                // about text typed before it.
                if (onInputListener == null) {
                    return;
                }
                onInputListener.onInputChanged(s.toString());
                // This fires after onInputChanged on every edit that leaves exactly four
                // characters, including replacing the last one. The filter keeps the length from
                // ever going past four.
                if (s.length() == BOX_COUNT) {
                    onInputListener.onInputFinished(s.toString());
                }
            }
        });
    }

    public void setContentTextSize(float size) {
        textPaint.setTextSize(size);
        // Forces onDraw to run again so the new size shows.
        invalidate();
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float boxWidth = (float) getWidth() / BOX_COUNT;
        // Each box takes 7/8 of its slot, with half the gap on each side. For example, at width
        // 400 a slot is 100, the gap 12.5, and the first box is 87.5 wide starting at 6.25.
        float gap = boxWidth / 8;
        String text = getText().toString();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent from half the height
        // places the middle of the glyphs on the middle of the view.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < BOX_COUNT; i++) {
            float left = i * boxWidth + gap / 2;
            // The top and bottom are inset by 1 px so the 2-px stroke, centred on the rectangle's
            // edge, is not clipped by the view.
            canvas.drawRect(left, 1, left + boxWidth - gap, getHeight() - 1, boxPaint);
            // Boxes past the text's length are drawn empty.
            if (i < text.length()) {
                canvas.drawText(text.substring(i, i + 1), left + (boxWidth - gap) / 2, baseline, textPaint);
            }
        }
    }
}
