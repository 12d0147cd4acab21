/*
 * Start page of member selection: a list of recent contacts, plus shortcut rows that switch the
 * picker to other sources. create stores SelectMemberFG before calling setActivity, which builds a
 * MemberListAdapter for item type 1. onCreateView shows a shortcut row only when SelectMemberFG
 * supports its view type, registers a data listener under key "1" and a row-click handler, then
 * attaches the adapter. onShow redraws if SelectMemberFG reports its data loaded and otherwise
 * asks it to load. Shortcut taps go to onClick, which asks SelectMemberFG to change the view type;
 * SelectMemberFG then reports the change to its view-type listener.
 */
package com.taltevan.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.adapter.member2.MemberListAdapter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.view.BaseView;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

public class SelectMemberFromRecentlyView extends BaseView implements View.OnClickListener
{
	/**
	 * Item type for openList and onItemClick; its string "1" keys this view's listener.
	 */
	private static final int itemType = 1;

	/**
	 * Static, so all instances share this layout id, which the constructor passes to setLayoutId.
	 */
	private static int layoutId = R.layout.act_select_member_from_recently;
	private SelectMemberFG selectMemberFG;

	private SelectMemberActivity activity;
	private MemberListAdapter adapter = null;
	private ListView listView = null;
	private View emptyView = null;

	public SelectMemberFromRecentlyView()
	{
		setLayoutId(layoutId);
	}

	public static SelectMemberFromRecentlyView create(BaseActivity baseActivity, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromRecentlyView view = new SelectMemberFromRecentlyView();
		// Assigned before setActivity because setActivity builds the adapter from selectMemberFG;
		// swapping the lines would give the adapter null.
		view.selectMemberFG = selectMemberFG;
		view.setActivity(baseActivity);
		return view;
	}

	@Override
	public void setActivity(BaseActivity activity)
	{
		super.setActivity(activity);
		this.activity = (SelectMemberActivity) activity;
		adapter = new MemberListAdapter(baseActivity, itemType, selectMemberFG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		listView = rootView.findViewById(R.id.recentlyLv);
		emptyView = rootView.findViewById(R.id.noRecentlyTv);

		bindTabClicks();

		bindListeners();
		// The adapter already exists, built in setActivity, so the listeners bound above can use
		// it before it is attached here.
		listView.setAdapter(adapter);
		return rootView;
	}

	private void bindTabClicks()
	{
		RelativeLayout rlFriendSp = rootView.findViewById(R.id.rl_friend_sp);
		RelativeLayout rlCompanyContact = rootView.findViewById(R.id.rl_company_contact);
		RelativeLayout groupRl = rootView.findViewById(R.id.groupRl);
		RelativeLayout channelRl = rootView.findViewById(R.id.channelRl);

		// Each shortcut row is visible only if SelectMemberFG has that view type; otherwise it is
		// GONE and takes no space in the layout.
		rlFriendSp.setVisibility(selectMemberFG.containsType(SelectMemberFG.ViewType.FRIEND_SP)? View.VISIBLE : View.GONE);
		rlCompanyContact.setVisibility(selectMemberFG.containsType(SelectMemberFG.ViewType.COMPANY_CONTACT)? View.VISIBLE : View.GONE);
		groupRl.setVisibility(selectMemberFG.containsType(SelectMemberFG.ViewType.GROUP)? View.VISIBLE : View.GONE);
		channelRl.setVisibility(selectMemberFG.containsType(SelectMemberFG.ViewType.CHANNEL)? View.VISIBLE : View.GONE);

		// All four rows share this object as their click listener, and onClick picks the view type
		// from the row's id.
		rlFriendSp.setOnClickListener(this);
		rlCompanyContact.setOnClickListener(this);
		groupRl.setOnClickListener(this);
		channelRl.setOnClickListener(this);
	}

	private void bindListeners()
	{
		selectMemberFG.addListener(String.valueOf(itemType), new DeviceListListener() {
			@Override
			public void onChanged(boolean isEmptyAckData)
			{
				adapter.notifyDataSetChanged();

				// When isEmptyAckData is true the list is shown and the empty-state view is
				// hidden; when false the empty-state view is shown and the list is hidden.
				emptyView.setVisibility(isEmptyAckData ? View.GONE : View.VISIBLE);
				listView.setVisibility (isEmptyAckData ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onItemChanged(int viewIndex, int occurCount, String desc){}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped row's index with type 1, so it must match the adapter's row
				// order.
				selectMemberFG.onItemClick(activity, itemType, position);
			}
		});
	}

	@Override
	public void onShow()
	{
		// Loading is decided by isGroupLoaded: when it returns true only a redraw happens,
		// otherwise openList is called for type 1.
		boolean isLoaded = selectMemberFG.isGroupLoaded();
		if (isLoaded)
			adapter.notifyDataSetChanged();
		else
			selectMemberFG.openList(baseActivity, itemType);
	}

	@Override
	public void onClick(View v)
	{
		// Ids not handled here fall through with no effect.
		switch (v.getId())
		{
			case R.id.rl_friend_sp:
				selectMemberFG.changeViewType(SelectMemberFG.ViewType.FRIEND_SP);
				break;
			case R.id.rl_company_contact:
				selectMemberFG.changeViewType(SelectMemberFG.ViewType.COMPANY_CONTACT);
				break;
			case R.id.groupRl:
				selectMemberFG.changeViewType(SelectMemberFG.ViewType.GROUP);
				break;
			case R.id.channelRl:
				selectMemberFG.changeViewType(SelectMemberFG.ViewType.CHANNEL);
				break;
		}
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
