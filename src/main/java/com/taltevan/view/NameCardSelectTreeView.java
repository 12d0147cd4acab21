/*
 * Shows friends grouped in an expandable list and passes the tapped child's UserInfo to
 * GetNameCardActivity.select. create stores the NameCardMgr and builds a GroupedMemberAdapter over
 * it. attach must supply the activity before createView and onShow, which use it for inflation and
 * for the friend-list request. The pull-to-refresh wrapper is configured so it acts as a plain
 * expandable list.
 */
package com.taltevan.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.taltevan.activity.GetNameCardActivity;
import com.taltevan.adapter.GroupedMemberAdapter;
import com.taltevan.objmgr.channel.NameCardMgr;
import com.taltevan.viewData.UserInfo;

import im.taltevan.R;

public class NameCardSelectTreeView extends BaseView
{
	/**
	 * One layout id shared by the constructor and createView.
	 */
	private static int layoutId = R.layout.get_name_card_select_treeview;
	private GetNameCardActivity activity = null;
	private View contentView = null;
	private PullToRefreshExpandableListView refreshList = null;
	private ExpandableListView expandableList = null;
	private GroupedMemberAdapter adapter = null;
	private NameCardMgr dataManager = null;

	public NameCardSelectTreeView()
	{
		this.setLayoutId(layoutId);
	}

	public static NameCardSelectTreeView create(NameCardMgr dataManager)
	{
		NameCardSelectTreeView view = new NameCardSelectTreeView();
		view.init(dataManager);
		return view;
	}

	public void attach(GetNameCardActivity activity)
	{
		this.activity = activity;
		// Requires the adapter from init, so the instance must come from create.
		this.adapter.setActivity(this.activity);
		this.registerHandlers();
	}

	private void init(NameCardMgr dataManager)
	{
		this.dataManager = dataManager;

		this.adapter = new GroupedMemberAdapter(dataManager);
	}

	public View createView(LayoutInflater layoutInflater)
	{
		contentView = View.inflate(activity, layoutId, null);

		refreshList = (PullToRefreshExpandableListView) contentView.findViewById(R.id.treeview);
		// Overscroll, the indicator and pulling are all turned off, so no refresh gesture is ever
		// offered.
		refreshList.setPullToRefreshOverScrollEnabled(false);
		refreshList.setShowIndicator(false);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		expandableList = refreshList.getRefreshableView();

		// Removes the default expand arrow from group rows.
		expandableList.setGroupIndicator(null);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Each group entry must be a UserListViewData, otherwise reading it throws.
				// Returning true consumes the click.
				UserInfo info = dataManager
						.getSpGroups()
						.valueAt(groupPosition)
						.getItemAt(childPosition);
				activity.select(info);
				return true;
			}
		});

		expandableList.setAdapter(this.adapter);

		return contentView;
	}

	@Override
	public void onShow()
	{
		// Every show requests the friend list again and redraws at once with the data already
		// held.
		dataManager.requestFriendList(this.activity);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void registerHandlers()
	{
	}

	@Override
	public View getView()
	{
		return this.contentView;
	}

	/**
	 * Exposes the adapter to callers outside this view.
	 */
	public GroupedMemberAdapter getAdapter()
	{
		return this.adapter;
	}
}
