package com.taltevan.widget.diegocarloslima.fgelv.lib;

import android.widget.ExpandableListAdapter;

/** The served fgelv library's adapter wrapper, which tracks the groups' expanded state. */
public class WrapperExpandableListAdapter extends com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter {

    public WrapperExpandableListAdapter(ExpandableListAdapter adapter) {
        super(adapter);
    }
}
