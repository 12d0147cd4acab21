package com.taltevan.adapter.remind;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.view.remind.SubRemindView;

import java.util.ArrayList;

/**
 * The reminder screen's pages, one SubRemindView per tab type, in the order given.
 */
public class CCRemindViewAdapter extends PagerAdapter {
    private final BaseActivity activity;
    private final ArrayList<Integer> types;
    private final ArrayList<SubRemindView> pages = new ArrayList<>();
    private SubRemindView current = null;

    public CCRemindViewAdapter(BaseActivity activity, ArrayList<Integer> types) {
        this.activity = activity;
        this.types = types;
        for (Integer type : types) {
            pages.add(SubRemindView.newInstance(activity, type));
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SubRemindView page = pages.get(position);
        View view = page.getView();
        if (view == null) {
            view = page.onCreateView(activity.getLayoutInflater(), container, null);
        }
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    /** The page shown is resumed: it alone listens for reminder changes (key "1/"). */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (current != pages.get(position)) {
            current = pages.get(position);
            current.onResume();
        }
    }

    /** Resumes the page shown when the screen comes back. */
    public void resume() {
        if (current != null) {
            current.onResume();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pauses every page, which stops them listening for reminder changes. */
    public void release() {
        for (SubRemindView page : pages) {
            page.onPause();
        }
    }
}
