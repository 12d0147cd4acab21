package com.taltevan.widget;

import android.view.LayoutInflater;
import android.view.View;

import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;

import im.taltevan.R;

/**
 * A list header row with a "select all" check box. A tap on the box flips it and tells the
 * CheckChangeListener; a tap elsewhere on the row goes to the row's OnClickListener.
 */
public class CheckAllHeader {

    private final View view;
    private final BaseImageCheckBox checkBox;

    public CheckAllHeader(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.widget_check_all_header, null);
        checkBox = (BaseImageCheckBox) view.findViewById(R.id.check_all_box);
    }

    public View getView() {
        return view;
    }

    public boolean isChecked() {
        return checkBox.getCheckedState();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        checkBox.setOnCheckChangeListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
