package com.taltevan.widget;

import android.view.LayoutInflater;
import android.view.View;

import im.taltevan.R;

/**
 * The header of the contact list: the rows that open the groups (R.id.rl_nor_group) and the
 * discussions (R.id.rl_dis_group). Their taps go to one listener, which tells them apart by id.
 */
public class ContactHeader {

    private final View view;

    public ContactHeader(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.widget_contact_header, null);
    }

    public View getView() {
        return view;
    }

    public void setClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.rl_nor_group).setOnClickListener(listener);
        view.findViewById(R.id.rl_dis_group).setOnClickListener(listener);
    }
}
