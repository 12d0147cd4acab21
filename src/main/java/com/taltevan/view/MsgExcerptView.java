/*
 * Shows one message's text and closes on a tap. setContent may be called before or after
 * onCreateView. The text is kept in content and put into the TextView when the view is created, or
 * at once if it already exists. A null is shown as an empty string.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;

import im.taltevan.R;

/**
 * One message's text shown full screen, selectable for copying; a tap outside the text goes back.
 */
@ViewLayoutId(R.layout.msg_excerpt_view)
public class MsgExcerptView extends BaseView {

    private TextView contentView = null;
    private String content = "";

    public static MsgExcerptView newInstance(BaseActivity activity) {
        MsgExcerptView view = new MsgExcerptView();
        view.setActivity(activity);
        return view;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        if (contentView != null) {
            contentView.setText(this.content);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = (TextView) rootView.findViewById(R.id.tv_excerpt);
        contentView.setText(content);
        // The listener is on the root view, so only a click delivered to the root, not one handled
        // by the text, goes back through onHomeSelected.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onHomeSelected();
            }
        });
        return rootView;
    }
}
