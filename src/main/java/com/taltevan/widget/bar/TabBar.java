package com.taltevan.widget.bar;

import android.view.View;
import android.view.ViewGroup;

import com.taltevan.widget.OnTabClickListener;

import im.taltevan.R;

/**
 * The tab strip at the top of a screen: the children of the view tab_bar in the screen's root
 * view, one tab each. The selected tab is marked selected.
 */
public class TabBar {
    private final ViewGroup tabs;
    private OnTabClickListener listener = null;

    public TabBar(View rootView) {
        tabs = (ViewGroup) rootView.findViewById(R.id.tab_bar);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    if (listener != null) {
                        listener.onTabClick(index);
                    }
                }
            });
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void selectTab(int index) {
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
    }
}
