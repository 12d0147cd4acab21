package com.taltevan.widget.DateTimePicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a moment and reports it in seconds since 1970. Mode 2 picks a day (its local midnight),
 * any other mode a day and a time. Dates after the max time can't be picked. The listener
 * returns false to keep the picker open, for example when the pick is refused.
 */
public class DateTimePicker {

    public interface DateSelectListener {
        boolean onDateSelect(int date);
    }

    private final Context context;
    private int mode = 0;
    private long maxTime = 0;
    private DateSelectListener listener = null;

    public DateTimePicker(Context context) {
        this.context = context;
    }

    public DateTimePicker setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /** The latest time that can be picked, in seconds; 0 sets none. */
    public DateTimePicker setMaxTime(long seconds) {
        this.maxTime = seconds;
        return this;
    }

    public DateTimePicker setListener(DateSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        if (maxTime > 0) {
            datePicker.setMaxDate(maxTime * 1000);
        }
        layout.addView(datePicker);
        final TimePicker timePicker = mode == 2 ? null : new TimePicker(context);
        if (timePicker != null) {
            layout.addView(timePicker);
        }
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        layout.addView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (timePicker != null) {
                    picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    picked.set(Calendar.MINUTE, timePicker.getMinute());
                }
                int seconds = (int) (picked.getTimeInMillis() / 1000);
                if (listener == null || listener.onDateSelect(seconds)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
}
