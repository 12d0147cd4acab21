package com.taltevan.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Turns a text view into a "get code" button that, once started, counts the seconds down until
 * it may be tapped again. While counting it is disabled and shows countingFormat (a format with
 * the seconds left, or a text put after them) in countingColor.
 */
public class CountdownButton {

    private final TextView button;
    private final String idleText;
    private final String countingFormat;
    private final int countingColor;
    private final int idleColor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remaining = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                cancel();
                return;
            }
            button.setText(countingFormat.contains("%")
                    ? String.format(countingFormat, remaining) : remaining + countingFormat);
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownButton(TextView button, String idleText, String countingFormat, int countingColor) {
        this.button = button;
        this.idleText = idleText;
        this.countingFormat = countingFormat;
        this.countingColor = countingColor;
        this.idleColor = button.getCurrentTextColor();
        button.setText(idleText);
    }

    public TextView getButton() {
        return button;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** Starts counting down from seconds; 0 or less leaves the button ready. */
    public void start(int seconds) {
        handler.removeCallbacks(tick);
        remaining = seconds;
        button.setEnabled(false);
        button.setTextColor(countingColor);
        tick.run();
    }

    /** Stops counting; the button is ready again. */
    public void cancel() {
        handler.removeCallbacks(tick);
        remaining = 0;
        button.setEnabled(true);
        button.setTextColor(idleColor);
        button.setText(idleText);
    }
}
