/*
 * Creates one emoticon page fragment for each entry of the panel's type list. Type 0 maps to
 * faces, 1 to emoji and 2 to custom emoticons, and any other value falls back to faces. Every
 * fragment it hands out, whether new or restored, gets the panel as its listener.
 */
package com.taltevan.widget.emoticon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

class EmoticonPagerAdapter extends FragmentStatePagerAdapter {
    private int typeCount;
    private EmoticonPanel panel;
    private ArrayList<Integer> types;
    EmoticonPagerAdapter(FragmentManager fm, EmoticonPanel panel, ArrayList<Integer> types) {
        super(fm);
        this.panel = panel;
        this.types = types;
        // The count is fixed at construction, so later changes to the list don't change the page
        // count.
        typeCount = types.size();
    }

    @Override
    public Fragment getItem(int index) {
        BaseEmoticonFragment myFragment;
        // Position index picks the type, so page positions line up with the panel's tab positions.
        switch (this.types.get(index)){
            case 0:
                myFragment = new BaoZiEmoticonFragment();
                break;
            case 1:
                myFragment = new EmojiEmoticonFragment();
                break;
            case 2:
                myFragment = new CustomEmotionFragment();
                break;
            default:
                myFragment = new BaoZiEmoticonFragment();
        }
        // Pages the pager restores from saved state don't pass through getItem, so they get
        // the panel as listener in instantiateItem.
        myFragment.setListener(panel);
        return myFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the fragment already held or restored for this position, or calls getItem to
        // create one.
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseEmoticonFragment) {
            ((BaseEmoticonFragment) item).setListener(panel);
        }
        return item;
    }

    @Override
    public int getCount() {
        return typeCount;
    }

}
