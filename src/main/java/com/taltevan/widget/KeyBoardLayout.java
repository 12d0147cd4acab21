package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taltevan.adapter.KeyboardAdapter;

import java.util.ArrayList;

/**
 * A phone-style keypad for lock codes: 1-9, a blank key, 0 and "delete", three to a row. A tap on
 * a key that is not blank reports its text ("delete" for the delete key) and position.
 */
public class KeyBoardLayout extends GridView {

    public interface OnKeyClickListener {
        void onKeyClick(View view, String key, int position);
    }

    /** One key: its text and the letters printed under it. */
    public static class KeyItem {
        private final String keyText;
        private final String letterText;

        public KeyItem(String keyText, String letterText) {
            this.keyText = keyText;
            this.letterText = letterText;
        }

        public String getKeyText() {
            return keyText;
        }

        public String getLetterText() {
            return letterText;
        }
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "delete"};
    private static final String[] LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", ""};

    private final KeyboardAdapter adapter;
    private OnKeyClickListener listener = null;

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        ArrayList<KeyItem> items = new ArrayList<>();
        for (int i = 0; i < KEYS.length; i++) {
            items.add(new KeyItem(KEYS[i], LETTERS[i]));
        }
        adapter = new KeyboardAdapter(context, LayoutInflater.from(context), items, 0);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = adapter.getItemAt(position).getKeyText();
                if (listener != null && key.length() > 0) {
                    listener.onKeyClick(view, key, position);
                }
            }
        });
    }

    /** In a scroll view (no height limit) a grid measures one row: the keypad measures all four, so every key shows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnItemClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }
}
