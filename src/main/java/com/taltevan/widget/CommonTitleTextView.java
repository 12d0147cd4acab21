/*
 * Inflates a title-and-content layout and fills the title from the first entry of this view's
 * styleable attributes. getTitle reads the title text back. Nothing here sets the content view.
 */
package com.taltevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.res.StyleAttrs;

import im.taltevan.R;

public class CommonTitleTextView extends RelativeLayout {

    private TextView titleView = null;
    private TextView contentView = null;

    public CommonTitleTextView(Context context) {
        this(context, null);
    }

    public CommonTitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.common_text_view, this);
        titleView = (TextView) findViewById(R.id.titleTv);
        contentView = (TextView) findViewById(R.id.contentTv);
        // Index 0 of this styleable is the title; if the attribute is absent, getString returns
        // null and the title shows as empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.CommonTitleTextView);
        applyAttributes(ta);
        // The TypedArray must not be used after recycle, so all reading happens in applyAttributes
        // first.
        ta.recycle();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    private void applyAttributes(TypedArray ta) {
        String title = ta.getString(0);
        titleView.setText(title);
    }
}
