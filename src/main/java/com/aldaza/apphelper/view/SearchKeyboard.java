/*
 * The constructor builds the 36 key views in code and splits them into horizontal rows of nine. It
 * keeps them in keyViews in the same order as KEYS, so one position indexes both. setUppercase
 * rewrites every key's text from KEYS. The click handler reads the text back from the view at
 * click time, so the listener gets whatever case was shown when the key was pressed.
 */
package com.aldaza.apphelper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.apphelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An on-screen keyboard of the keys a-z and 0-9, in rows of nine. A click tells the listener the
 * key's position and its text in the current case.
 */
public class SearchKeyboard extends LinearLayout {
    private static final String KEYS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * 36 keys at nine per row make four full rows: positions 0-8, 9-17, 18-26 and 27-35, with the
     * digit 0 at position 26, the end of the third row.
     */
    private static final int KEYS_PER_ROW = 9;

    public interface SearchKeyListener {
        void onSearchKey(int position, String key);
    }

    private final List<TextView> keyViews = new ArrayList<>();
    private SearchKeyListener listener;
    private boolean uppercase;

    public SearchKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 40 dp converted to pixels and truncated: at density 2.0 each key is 80 px square.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            // A new row starts at i = 0, 9, 18 and 27. Because the first pass creates one, row is
            // never null when a key is added.
            if (i % KEYS_PER_ROW == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            // The lambda needs an effectively final copy of the loop index, because the loop
            // variable itself changes on every pass.
            final int position = i;
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(Color.WHITE);
            key.setTextSize(18);
            key.setFocusable(true);
            key.setClickable(true);
            key.setBackgroundResource(R.drawable.entry_bg);
            key.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSearchKey(position, keyViews.get(position).getText().toString());
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            // These margins are raw pixels and are not scaled by density the way size is.
            params.setMargins(2, 2, 2, 2);
            row.addView(key, params);
            keyViews.add(key);
        }
        // The TextViews are created with no text, so this call gives them their first, lower-case
        // labels.
        setUppercase(false);
    }

    public void setOnSearchKeyListener(SearchKeyListener listener) {
        this.listener = listener;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
        for (int i = 0; i < keyViews.size(); i++) {
            String key = KEYS.substring(i, i + 1);
            // Locale.ROOT makes the upper-casing independent of the device language.
            keyViews.get(i).setText(uppercase ? key.toUpperCase(Locale.ROOT) : key);
        }
    }

    public boolean isUppercase() {
        return uppercase;
    }
}
