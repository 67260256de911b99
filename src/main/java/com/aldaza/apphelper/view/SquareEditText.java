/*
 * A LengthFilter lets each box hold at most one character. Once it has one, its watcher moves
 * focus to the box set by setNextEditText, so boxes linked in a chain advance as the user types. A
 * box with no next box set keeps focus.
 */
package com.aldaza.apphelper.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A one-character box; once it holds its character, focus moves on to the next box.
 */
public class SquareEditText extends EditText {
    private SquareEditText nextEditText;

    public SquareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on any edit that leaves one character, including retyping over an
                // existing one, so that also moves focus on. Deleting leaves length 0, and focus
                // stays.
                if (s.length() >= 1 && nextEditText != null) {
                    nextEditText.requestFocus();
                }
            }
        });
    }

    public void setNextEditText(SquareEditText nextEditText) {
        this.nextEditText = nextEditText;
    }
}
