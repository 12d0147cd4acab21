/*
 * Lists the members of normal groups in a RecyclerView and sends taps on member rows to the shared
 * SelectMemberFG. create sets the activity and SelectMemberFG and then calls initView;
 * onCreateView builds a GroupMemberAdapter on SelectMemberFG and registers a listener under key
 * "5". onShow loads the list once on the first show and asks the adapter to redraw on every show.
 * Listener callbacks either redraw the whole list or update a single row by index and count.
 * onDestroyView releases the adapter and clears its fields.
 */
package com.taltevan.view.selectObject;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.adapter.member2.GroupMemberAdapter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

public class SelectMemberFromNorGroupView extends BaseView
{
	/**
	 * Item type for openList; its string "5" keys the listener that SelectMemberFG calls back with
	 * data changes.
	 */
	private static final int itemType = 5;

	private SelectMemberFG selectMemberFG;

	private GroupMemberAdapter adapter;
	private SelectMemberActivity activity;

	public SelectMemberFromNorGroupView()
	{
		setLayoutId(R.layout.act_select_member_from_normal_group);
	}

	public static SelectMemberFromNorGroupView create(BaseActivity baseActivity, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromNorGroupView selectMemberFromNorGroup = new SelectMemberFromNorGroupView();
		selectMemberFromNorGroup.setActivity(baseActivity);
		// Set before the view is built, since onCreateView passes it to the adapter and adds a
		// listener to it.
		selectMemberFromNorGroup.selectMemberFG = selectMemberFG;
		selectMemberFromNorGroup.initView();
		return selectMemberFromNorGroup;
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

		RecyclerView recyclerView = rootView.findViewById(R.id.selectNorGroupRv);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// A null item animator turns off RecyclerView's change animations, so notifyDataChanged
		// redraws rows without animating them.
		recyclerView.setItemAnimator(null);

		adapter = new GroupMemberAdapter(activity, selectMemberFG);
		recyclerView.setAdapter(adapter);

		bindListeners();
		return rootView;
	}

	@Override
	public void onShow()
	{
		// openList runs only the first time this view is shown; later shows just redraw.
		if (isFirstShow())
			selectMemberFG.openList(activity, itemType);
		adapter.notifyDataChanged();
	}

	private void bindListeners()
	{
		selectMemberFG.addListener(String.valueOf(itemType), new DeviceListListener() {
			@Override
			public void onChanged(boolean isEmptyAckData)
			{
				// New data ends any refresh in progress on the adapter before the rows are
				// redrawn.
				adapter.setRefreshing(false);
				adapter.notifyDataChanged();
			}

			@Override
			public void onItemChanged(int viewIndex, int occurCount, String desc) {
				// Updates one item in place from viewIndex and occurCount instead of redrawing the
				// whole list.
				adapter.updateItem(viewIndex, occurCount);
			}
		});

		// No group listener, so taps on group headers do nothing here.
		adapter.setGroupListener(null);
		adapter.setItemListener(new BaseExpandableAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int groupPosition, int position, Object obj) {
				// Only rows whose data is a BaseViewData reach SelectMemberFG; taps on any other
				// kind of row are ignored.
				if (obj instanceof BaseViewData)
				{
					BaseViewData baseViewData = (BaseViewData) obj;
					selectMemberFG.clickOneItem(activity, baseViewData);
				}
			}

			@Override
			public boolean onItemLongClick(View view, int groupPosition, int position, Object obj) {
				// Returning false leaves long presses unhandled.
				return false;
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
		activity = null;
		selectMemberFG = null;
	}
}
