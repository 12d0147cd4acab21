/*
 * Shows a focusable ListView as a drop-down under an anchor, as wide as the anchor. Static show is
 * the only way to build one. It wires a row tap to close the popup first and then report the row's
 * position to the listener. The caller's dismiss listener is attached to the popup itself.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list of the accounts used before, under the account field. Choosing a row tells
 * the UserSelectListener and closes the list.
 */
public class UserPopupWindow extends PopupWindow {

    private UserPopupWindow(View content, int width) {
        // Focusable is true, so the popup takes key and touch focus while it is shown.
        super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static UserPopupWindow show(Context context, View anchor, ListAdapter adapter,
                                       final UserSelectListener listener,
                                       PopupWindow.OnDismissListener dismissListener) {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setBackgroundColor(0xFFFFFFFF);
        // The width is read from the anchor now, so the anchor must already be laid out or the
        // list is 0 wide.
        final UserPopupWindow popup = new UserPopupWindow(list, anchor.getWidth());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // The listener may be null; the row tap still closes the list.
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        // A fully transparent background lets outside touches close the popup while only the
        // list's white shows.
        popup.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(dismissListener);
        popup.showAsDropDown(anchor);
        return popup;
    }
}
