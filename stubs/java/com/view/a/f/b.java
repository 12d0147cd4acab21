/*
 * Builds the dialog once on the first d() and reuses it after that. The selected array is shared
 * by fill, cascade and the value listener: fill clamps each index to the column's range and writes
 * it back, so a shorter list never keeps an out-of-range index. A column with no items shows one
 * blank entry, is disabled and reports 0. The text size is applied only on API 29 and later.
 */
package com.view.a.f;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.view.a.d.d;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a three-column options picker (the code calls it under obfuscated names in
 * com.view.a; the published pickers sit in other packages under other names). A dialog with a
 * title between cancel and submit, over three platform NumberPickers that cascade: the second
 * column lists the children of the first column's item, the third those of the second's. Items
 * show as their toString(). a(list1, list2, list3) sets the data, d() shows it; submit tells the
 * listener the three indexes.
 */
public class b {

    private final Context context;
    private final d listener;
    private final String title;
    private final int submitColor;
    private final int cancelColor;
    private final int textSizeSp;
    private final int[] selected;
    private List<?> items1 = Collections.emptyList();
    private List<? extends List<?>> items2 = Collections.emptyList();
    private List<? extends List<? extends List<?>>> items3 = Collections.emptyList();
    private NumberPicker[] columns;
    private Dialog dialog;

    public b(Context context, d listener, String title, int submitColor, int cancelColor, int textSizeSp,
            int[] selected) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.textSizeSp = textSizeSp;
        this.selected = selected;
    }

    public void a(List<?> options1, List<? extends List<?>> options2,
            List<? extends List<? extends List<?>>> options3) {
        items1 = options1 != null ? options1 : Collections.emptyList();
        items2 = options2 != null ? options2 : Collections.<List<?>>emptyList();
        items3 = options3 != null ? options3 : Collections.<List<? extends List<?>>>emptyList();
    }

    public void d() {
        if (dialog == null) {
            dialog = build();
        }
        fill(0, items1, selected[0]);
        cascade(1);
        dialog.show();
    }

    private Dialog build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setTextColor(cancelColor);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        final Button submit = new Button(context);
        submit.setText(android.R.string.ok);
        submit.setTextColor(submitColor);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        columns = new NumberPicker[3];
        for (int i = 0; i < columns.length; i++) {
            final int column = i;
            columns[i] = new NumberPicker(context);
            columns[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= 29) {
                columns[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                        context.getResources().getDisplayMetrics()));
            }
            columns[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected[column] = newVal;
                    if (column < 2) {
                        // A new parent shows its children from the first one.
                        for (int next = column + 1; next < 3; next++) {
                            selected[next] = 0;
                        }
                        cascade(column + 1);
                    }
                }
            });
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);
        final Dialog built = new Dialog(context);
        built.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                built.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                built.dismiss();
                if (listener != null) {
                    listener.a(selected[0], selected[1], selected[2], submit);
                }
            }
        });
        return built;
    }

    /** Refills the columns from this one on, after the one before it changed. */
    private void cascade(int column) {
        int first = selected[0];
        List<?> second = first < items2.size() ? items2.get(first) : null;
        if (column <= 1) {
            fill(1, second, selected[1]);
        }
        int secondIndex = selected[1];
        List<? extends List<?>> thirds = first < items3.size() ? items3.get(first) : null;
        List<?> third = thirds != null && secondIndex < thirds.size() ? thirds.get(secondIndex) : null;
        fill(2, third, selected[2]);
    }

    private void fill(int column, List<?> items, int index) {
        NumberPicker picker = columns[column];
        int count = items == null ? 0 : items.size();
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        for (int i = 0; i < count; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        int value = Math.max(0, Math.min(index, names.length - 1));
        picker.setValue(value);
        selected[column] = value;
        picker.setEnabled(count > 0);
    }
}
