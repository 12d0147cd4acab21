/*
 * Hosts a tabbed pager of group sources for member selection. onCreateView builds an ordered map
 * of page key to tab title, gives the keys to a ViewPagerAdapter with this object as its page
 * factory, and gives the titles to the TabViewPager. The pager then calls create(position, key) to
 * build each page. In this code the only key is 0, the normal-group page, added only when
 * SelectMemberFG reports a normal group. With one tab or none the tab strip is hidden.
 */
package com.taltevan.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.adapter.ViewPagerAdapter;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.view.BaseView;
import com.taltevan.widget.TabViewPager;

import im.taltevan.R;

public class SelectMemberFromGroupView extends BaseView implements ViewPagerAdapter.PageFactory
{
	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;
	private ViewPagerAdapter pagerAdapter = null;

	public SelectMemberFromGroupView()
	{
		setLayoutId(R.layout.act_select_member_from_group);
	}

	public static SelectMemberFromGroupView create(BaseActivity baseActivity, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromGroupView selectMemberFromGroup = new SelectMemberFromGroupView();
		selectMemberFromGroup.setActivity(baseActivity);
		// selectMemberFG has to be set before onCreateView, because buildTabs and the page factory
		// both read it.
		selectMemberFromGroup.selectMemberFG = selectMemberFG;
		return selectMemberFromGroup;
	}

	@Override
	public void setActivity(BaseActivity baseActivity)
	{
		super.setActivity(baseActivity);
		this.activity = (SelectMemberActivity) baseActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		TabViewPager tabViewPager = rootView.findViewById(R.id.tabViewPager);
		IndexedMap<Integer, String> tabs = buildTabs();

		pagerAdapter = new ViewPagerAdapter();
		// Pages are keyed by the map's Integer keys, and create casts each key back to Integer to
		// choose the page.
		pagerAdapter.setData(tabs.keys(), this);
		tabViewPager.setAdapter(pagerAdapter);
		tabViewPager.setTitles(tabs.values());

		// Hiding the strip when there are one or zero tabs keeps a lone page from showing a tab
		// bar.
		if (tabs.size() <= 1) {
			tabViewPager.hideTabs();
		}
		return rootView;
	}

	private IndexedMap<Integer, String> buildTabs() {
		IndexedMap<Integer, String> tabs = new IndexedMap<>();
		// Key 0 is added only when a normal group exists, so the map can be empty and the pager
		// then has no pages.
		if (selectMemberFG.hasNormalGroup()) {
			tabs.put(0, baseActivity.getString2(R.string.normal_group));
		}
		return tabs;
	}

	@Override
	public BaseView create(int position, Object key) {
		int viewType = (Integer) key;
		BaseView view;
		switch (viewType) {
			case 0:
				view = SelectMemberFromNorGroupView.create(activity, selectMemberFG);
				break;
			default:
				view = createView(baseActivity, R.layout.act_transparent);
				break;
		}
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (pagerAdapter != null)
		{
			// Clears the pages the adapter holds before the reference is dropped.
			pagerAdapter.clearAll();
			pagerAdapter = null;
		}
		selectMemberFG     = null;
		activity           = null;
	}
}
