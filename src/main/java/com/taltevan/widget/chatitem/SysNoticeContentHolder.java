/*
 * Shows a system notice as text, without a sender or a bubble. The direction is fixed at 3, and
 * the constructor finds the first TextView under the given view. bind puts the message's rich text
 * there, and does nothing when no TextView was found.
 */
package com.taltevan.widget.chatitem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.viewData.MsgViewData;

/**
 * A system notice (message type 8): its text, without a sender.
 */
public class SysNoticeContentHolder extends MsgContentHolder {
    private final TextView textView;

    SysNoticeContentHolder(BaseActivity activity, MsgAdapter adapter, View view) {
        super(activity, view, 3);
        textView = findText(view);
    }

    /**
     * Depth-first in child order: the view itself if it is a TextView, otherwise the first one
     * found among its children, or null.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void bind(MsgViewData msg) {
        if (textView != null) {
            textView.setText(msg.getRichText());
        }
    }
}
