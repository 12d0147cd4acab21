package com.taltevan.widget.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The contact lists' expandable list whose current group header floats at the top while its
 * children scroll: the served fgelv library's view, under the name the layouts use. Its adapter
 * is a WrapperExpandableListAdapter.
 */
public class FloatingGroupExpandableListView extends com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView {

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
