/*
 * Stacks a title strip over a ViewPager and keeps the two in step. A tap on a title calls
 * setCurrentItem, and the pager's page-selected callback restyles the titles through markTab.
 * setTitles maps titles to pages by iteration order, so the collection's order must match the
 * adapter's pages.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

/**
 * Pages with a strip of titles above them: a tap on a title turns to its page, and the current
 * page's title is shown bold and blue.
 */
public class TabViewPager extends LinearLayout {

    private final LinearLayout tabStrip;
    private final ViewPager pager;

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (44 * getResources().getDisplayMetrics().density)));
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        // Height 0 with weight 1 lets the pager fill whatever height the strip leaves.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    public void setTitles(Collection<String> titles) {
        tabStrip.removeAllViews();
        int index = 0;
        for (String title : titles) {
            // A fixed copy of the index for the listener: the first title turns to page 0, the
            // second to page 1.
            final int page = index++;
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Equal weights on zero widths split the strip evenly, so with 3 titles each gets a
            // third.
            tabStrip.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // onPageSelected fires only on a later change, so the current page's title is marked here.
        markTab(pager.getCurrentItem());
    }

    public void hideTabs() {
        tabStrip.setVisibility(GONE);
    }

    private void markTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            // Every strip child is cast to TextView, so only setTitles may add to the strip; a
            // position with no title leaves every title plain.
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(i == position ? 0xFF1E6FD9 : 0xFF555555);
        }
    }
}
