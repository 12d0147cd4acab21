/*
 * Shows a first-run guide as a swipeable pager of text pages. On the last page a start button
 * opens the main screen and finishes the guide's activity. The pager adapter builds each page as a
 * centred TextView from the PAGES string array. A page-change listener shows the start button only
 * while the last page is selected.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;

import im.taltevan.R;

/**
 * First-run guide: introduction pages to swipe through; the button on the last page enters the
 * app (the main screen) and closes the guide.
 */
@ViewLayoutId(R.layout.guide_page_view)
public class GuidePageView extends BaseView {

    /**
     * Page count and order come only from this array. Adding a string adds a page, and the start
     * button moves to the new last page.
     */
    private static final int[] PAGES = {R.string.guide_page_chat, R.string.guide_page_contacts, R.string.guide_page_safe};

    private ViewPager pager = null;
    private Button startButton = null;

    public static GuidePageView create(BaseActivity activity) {
        GuidePageView view = new GuidePageView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        pager = (ViewPager) rootView.findViewById(R.id.vp_guide);
        startButton = (Button) rootView.findViewById(R.id.btn_guide_start);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the TextView itself, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setGravity(android.view.Gravity.CENTER);
                page.setTextSize(20);
                page.setText(PAGES[position]);
                // The page must be added to the container here. destroyItem removes it again when
                // the pager drops it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStart(position == PAGES.length - 1);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openMainActivityDefault(baseActivity);
                // Finishing after opening the main screen means back does not return to the guide.
                baseActivity.finish();
            }
        });
        // onPageSelected is not called for the initial page, so the start state is set here. With
        // three pages the button starts hidden; with one page it would show at once.
        showStart(PAGES.length == 1);
        return rootView;
    }

    private void showStart(boolean show) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it appears.
        startButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
