/*
 * Shows the channel list for member selection as a flat ListView and passes row taps to the
 * SelectMemberFG that all the selection views share. create wires in the activity and the shared
 * SelectMemberFG, then calls initView. onCreateView attaches a MemberListAdapter and registers a
 * listener so SelectMemberFG can push refreshes and filter text to this list. onShow asks
 * SelectMemberFG for the list only on the first show and redraws the rows on every show.
 * onDestroyView releases the adapter and drops the shared references.
 */
package com.taltevan.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.adapter.member2.MemberListAdapter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.view.BaseView;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

public class SelectMemberFromChannelView extends BaseView
{
	/**
	 * Item type that ties this view to SelectMemberFG: it is passed to openList and onItemClick,
	 * and its string form "10" is the key of this view's listener.
	 */
	private static final int itemType = 10;

	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;

	private MemberListAdapter adapter;

	private ListView listView = null;

	public SelectMemberFromChannelView()
	{
		setLayoutId(R.layout.act_select_member_from_discuss_group);
	}

	public static SelectMemberFromChannelView create(BaseActivity baseActivity, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromChannelView selectMemberFromChannelView = new SelectMemberFromChannelView();
		// selectMemberFG must be set before the list view is built, because onCreateView passes it
		// to the adapter and registers a listener on it.
		selectMemberFromChannelView.setActivity(baseActivity);
		selectMemberFromChannelView.selectMemberFG = selectMemberFG;
		selectMemberFromChannelView.initView();
		return selectMemberFromChannelView;
	}

	@Override
	public void setActivity(BaseActivity baseActivity)
	{
		super.setActivity(baseActivity);
		// The cast requires the host to be a SelectMemberActivity; any other BaseActivity throws
		// ClassCastException here.
		this.activity = (SelectMemberActivity) baseActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		listView = rootView.findViewById(R.id.selectDisGroupLv);

		adapter = new MemberListAdapter(activity, itemType, selectMemberFG);
		listView.setAdapter(adapter);

		bindListeners();

		return rootView;
	}

	@Override
	public void onShow()
	{
		// Only the first show loads the list; later shows just redraw rows from the data
		// SelectMemberFG already holds.
		if (isFirstShow())
			selectMemberFG.openList(activity, itemType);
		adapter.notifyDataSetChanged();
	}

	private void bindListeners()
	{
		// onChanged redraws the rows after new data arrives; onItemChanged uses desc as filter
		// text for the adapter's search.
		selectMemberFG.addListener(String.valueOf(itemType), new DeviceListListener() {
			@Override
			public void onChanged(boolean isEmptyAckData) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int viewIndex, int occurCount, String desc) {
				adapter.search(desc);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position goes back to SelectMemberFG together with type 10, so positions
				// must match the adapter's current row order.
				selectMemberFG.onItemClick(activity, itemType, position);
			}
		});

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (adapter != null)
		{
			adapter.release();
			adapter = null;
		}
		selectMemberFG = null;
		activity = null;
	}
}
