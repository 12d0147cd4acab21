package com.taltevan.widget;

import android.view.View;

import com.taltevan.activity.BaseActivity;

/**
 * What an ItemListAdapter needs from the panel that owns it: the activity, the row layout, and a
 * holder for each row view inflated from it.
 */
public interface ToolItemFactory {
    BaseActivity getActivity();

    int getLayoutId();

    ToolItemHolder createHolder(View rowView);
}
