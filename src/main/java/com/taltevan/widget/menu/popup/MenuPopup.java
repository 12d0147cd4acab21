/*
 * Builds and shows a drop-down list of text rows, each with an optional leading icon. The Builder
 * keeps the titles, icons and listener. show() turns them into one TextView per title inside a
 * vertical LinearLayout, wraps that in a focusable PopupWindow aligned to the end edge of the
 * anchor view, and returns the window. Each row's click handler holds its own index and the popup,
 * so it can report that index and dismiss the window.
 */
package com.taltevan.widget.menu.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under the toolbar: one row per title (a string resource) with its icon (a
 * drawable resource). A tap reports the row's position; a listener that returns true closes the
 * menu.
 */
public class MenuPopup {

    public interface OnItemClickListener {
        boolean onItemClick(int position);
    }

    public static class Builder {
        private List<Integer> titles = new ArrayList<>();
        private List<Integer> icons = new ArrayList<>();
        private OnItemClickListener listener = null;

        public Builder setTitles(List<Integer> titles) {
            this.titles = titles;
            return this;
        }

        public Builder setIcons(List<Integer> icons) {
            this.icons = icons;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public PopupWindow show(Context context, View anchor) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(0xFF333333);
            final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 12 dp in pixels. At density 2.0 this is 24 px, so each row gets 24 px on the left,
            // top and bottom, 48 px on the right, and 24 px between icon and text.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            for (int i = 0; i < titles.size(); i++) {
                // The anonymous click handler can only capture a final variable, so each row keeps
                // its own copy of the index.
                final int position = i;
                TextView row = new TextView(context);
                row.setText(titles.get(i));
                row.setTextColor(0xFFFFFFFF);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding * 2, padding);
                row.setCompoundDrawablePadding(padding);
                // Icons pair with titles by index. Titles past the end of icons get no icon, and
                // extra icons are never used.
                if (i < icons.size()) {
                    row.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), 0, 0, 0);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, any tap closes the menu.
                        if (listener == null || listener.onItemClick(position)) {
                            popup.dismiss();
                        }
                    }
                });
                list.addView(row);
            }
            // A background together with setOutsideTouchable lets a touch outside the popup close
            // it. The transparent colour leaves the list's own dark background showing.
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popup.setOutsideTouchable(true);
            popup.showAsDropDown(anchor, 0, 0, Gravity.END);
            return popup;
        }
    }
}
