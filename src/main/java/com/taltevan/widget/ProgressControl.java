package com.taltevan.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.taltevan.R;

/**
 * The transfer progress of a file page: the bar R.id.web_file_progress and the text
 * R.id.web_file_progress_text in the page's root view. Running shows the percentage, paused says
 * so, default spins without a figure.
 */
public class ProgressControl {

    private final Context context;
    private final ProgressBar bar;
    private final TextView text;

    public ProgressControl(View rootView, Context context) {
        this.context = context;
        this.bar = (ProgressBar) rootView.findViewById(R.id.web_file_progress);
        this.text = (TextView) rootView.findViewById(R.id.web_file_progress_text);
    }

    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        bar.setVisibility(visibility);
        text.setVisibility(visibility);
    }

    public void showRunning() {
        bar.setIndeterminate(false);
        bar.setEnabled(true);
    }

    public void showPaused() {
        bar.setIndeterminate(false);
        bar.setEnabled(false);
        text.setText(context.getString(R.string.widget_paused));
    }

    public void showDefault() {
        bar.setIndeterminate(true);
        text.setText("");
    }

    public void setProgress(int percent) {
        bar.setMax(100);
        bar.setProgress(percent);
        text.setText(percent + "%");
    }
}
