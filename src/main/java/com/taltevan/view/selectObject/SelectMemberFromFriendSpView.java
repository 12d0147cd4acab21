/*
 * Shows a grouped, expandable friend list for member selection and reports child taps to the
 * shared SelectMemberFG. create stores SelectMemberFG first and then calls setActivity, which
 * builds the adapter. onCreateView wraps that adapter for the floating-group list and binds the
 * click handler and the data listener under key "2". onShow either redraws loaded members or asks
 * SelectMemberFG to load them. onDestroyView removes the key "2" listener before it releases the
 * adapter and clears its fields.
 */
package com.taltevan.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.adapter.member2.SelectMemberExpandableAdapter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.view.BaseView;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.taltevan.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import im.taltevan.R;

public class SelectMemberFromFriendSpView extends BaseView
{
	/**
	 * Item type passed to openList; its string "2" keys this view's listener and is used again to
	 * remove it.
	 */
	private static final int itemType = 2;

	private SelectMemberFG selectMemberFG = null;

	private SelectMemberActivity activity;
	private SelectMemberExpandableAdapter adapter;
	private FloatingGroupExpandableListView listView = null;

	public SelectMemberFromFriendSpView()
	{
		setLayoutId(R.layout.create_disgroup_from_friendsp);
	}

	public static SelectMemberFromFriendSpView create(BaseActivity baseActivity, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromFriendSpView view = new SelectMemberFromFriendSpView();
		// Must come before setActivity, because setActivity builds the adapter from
		// selectMemberFG; reversing the two lines would hand the adapter null.
		view.selectMemberFG = selectMemberFG;
		view.setActivity(baseActivity);
		return view;
	}

	@Override
	public void setActivity(BaseActivity activity)
	{
		super.setActivity(activity);
		this.activity = (SelectMemberActivity) activity;
		adapter = new SelectMemberExpandableAdapter(baseActivity, selectMemberFG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		listView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.treeview);
		// A null group indicator hides the default expand arrow drawn beside each group header.
		listView.setGroupIndicator(null);
		setupAdapter();

		bindListeners();
		return rootView;
	}

	@Override
	public void onShow()
	{
		// Loading is decided from SelectMemberFG's member state, not from first show, so a view
		// that was shown before the data loaded asks for it again.
		if (selectMemberFG.isMemberLoaded())
			adapter.notifyDataSetChanged();
		else
			selectMemberFG.openList(baseActivity, itemType);
	}

	private void setupAdapter()
	{
		// FloatingGroupExpandableListView is given the adapter inside a
		// WrapperExpandableListAdapter rather than the adapter itself.
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		listView.setAdapter(wrapperAdapter);
	}

	private void bindListeners()
	{
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				// Redrawing right after the click lets the adapter show the new selection state;
				// returning true marks the click as handled.
				selectMemberFG.onGroupItemClick(activity, groupPosition, childPosition);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		selectMemberFG.addListener(String.valueOf(itemType), new DeviceListListener() {
			@Override
			public void onChanged(boolean isEmptyAckData)
			{
				adapter.notifyDataSetChanged();

				// The first group is expanded only when the item base asks for it and at least one
				// group exists; with zero groups there is no group 0 to expand.
				boolean isExpandFirstFriendGroup = selectMemberFG.getItemBase().isExpandFirstFriendGroup;
				if (isExpandFirstFriendGroup && adapter.getGroupCount() > 0)
					listView.expandGroup(0);
			}

			@Override
			public void onItemChanged(int viewIndex, int occurCount, String desc)
			{
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (selectMemberFG != null)
		{
			selectMemberFG.removeListener(String.valueOf(itemType));
			selectMemberFG = null;
		}
		if (adapter != null)
		{
			adapter.release();
			adapter = null;
		}
		listView = null;
		activity = null;
	}
}
