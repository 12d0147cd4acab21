package com.taltevan.widget.chatitem;

import android.view.View;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.MsgViewData;

/**
 * A message body shown in a TextView, which the adapter tracks (MsgAdapter.addItemView) to
 * handle taps on it and to clear it when the list is released.
 */
public abstract class MsgTextItem extends MsgContentHolder {
    private View.OnClickListener clickListener = null;

    MsgTextItem(BaseActivity activity, View view, int direction) {
        super(activity, view, direction);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public abstract TextView getTextView();

    public abstract MsgViewData getData();

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
