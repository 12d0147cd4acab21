/*
 * Shows a folder path as a scrollable row of tappable names. setData rebuilds the row with one
 * TextView per non-empty segment, each click handler holding its own level, then scrolls to the
 * right end. The list form joins the names with "/" and reuses the same path.
 */
package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The folders of a path as a row of names ("a > b > c"); a tap on one reports its level
 * (0 for the first) and name.
 */
public class NavigationBar extends HorizontalScrollView {

    public interface OnNavigationBarClickListener {
        void onNavigationBarClick(int index, String name);
    }

    private final LinearLayout row;
    private OnNavigationBarClickListener listener = null;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnNavigationBarClickListener(OnNavigationBarClickListener listener) {
        this.listener = listener;
    }

    /** Shows the folders, outermost first. */
    public void setData(java.util.List<String> folders) {
        setData(android.text.TextUtils.join("/", folders));
    }

    /** Shows the folders of path, split at "/". */
    public void setData(String path) {
        // Each call replaces the crumbs of the previous one.
        row.removeAllViews();
        int level = 0;
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (final String name : (path == null ? "" : path).split("/")) {
            // Empty segments are skipped without using a level, so "/a//b/" gives "a" at level 0
            // and "> b" at level 1; a null path shows nothing.
            if (name.isEmpty()) {
                continue;
            }
            final int index = level++;
            TextView crumb = new TextView(getContext());
            crumb.setText(index == 0 ? name : "> " + name);
            crumb.setPadding(padding, padding, padding, padding);
            crumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNavigationBarClick(index, name);
                    }
                }
            });
            row.addView(crumb);
        }
        // Posted so the scroll runs after the new crumbs have been laid out, when the row's full
        // width is known.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
