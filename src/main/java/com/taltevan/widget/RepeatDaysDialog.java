/*
 * Shows a multi-choice list of the seven weekday names and reports the picked days as a
 * comma-separated text. ReminderData parses the current text into weekdays 1 to 7, which are
 * shifted to list indexes 0 to 6 to pre-check the list. On selection the indexes are shifted back
 * and joined.
 */
package com.taltevan.widget;

import android.content.Context;

import com.taltevan.viewData.ReminderData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * Picks the weekdays a reminder repeats on. The days come and go as a text like "1,3,5"
 * (weekdays 1 to 7, as ReminderData reads them); the callback gets the new text when the choice
 * is confirmed with at least one day.
 */
public class RepeatDaysDialog {

    private static final int[] DAY_NAMES = {R.string.week_day_1, R.string.week_day_2, R.string.week_day_3,
            R.string.week_day_4, R.string.week_day_5, R.string.week_day_6, R.string.week_day_7};

    private final Context context;
    private final String days;
    private final StringCallback callback;

    public RepeatDaysDialog(Context context, String days, StringCallback callback) {
        this.context = context;
        this.days = days;
        this.callback = callback;
    }

    public Dialog show() {
        String[] names = new String[DAY_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(DAY_NAMES[i]);
        }
        int[] chosen = ReminderData.parseDays(days);
        // A null parse result pre-checks nothing; if parseDays returns {1, 3, 5}, indexes {0, 2,
        // 4} are checked.
        int[] checked = new int[chosen == null ? 0 : chosen.length];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = chosen[i] - 1;
        }
        return new Dialog.DialogBuilder(context)
                .setStyle(2)
                .setItems(checked, names, 1)
                .setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] selectedIndexes) {
                        StringBuilder result = new StringBuilder();
                        // Days follow the order of selectedIndexes; selecting indexes {0, 2, 4}
                        // yields "1,3,5".
                        for (int index : selectedIndexes) {
                            if (result.length() > 0) {
                                result.append(',');
                            }
                            result.append(index + 1);
                        }
                        // An empty selection builds no text, so the callback is not told of it.
                        if (result.length() > 0 && callback != null) {
                            callback.onResult(result.toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel)
                .show();
    }
}
