/*
 * Lists name-card groups and passes the tapped GroupInfo to GetNameCardActivity.select. create
 * runs init, which takes the NameCardMgr from the parent view, builds the adapter and subscribes
 * it to changes. attach must then supply the activity before createView and onShow, because the
 * activity is used both as the inflation context and for the list request. Every change from the
 * manager refreshes the adapter.
 */
package com.taltevan.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.GetNameCardActivity;
import com.taltevan.adapter.NameCardMemberAdapter;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.NameCardMgr;
import com.taltevan.viewData.GroupInfo;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

public class NameCardGroupSelectTreeView extends BaseView
{
	private GetNameCardActivity activity = null;
	private View contentView = null;
	/**
	 * Row positions are used as direct indices into this map when a row is clicked.
	 */
	private IndexedMap<String, GroupInfo> items = null;
	private NameCardMgr groupManager = null;
	private GetNameCardView parentView = null;
	private ListView listView = null;

	private NameCardMemberAdapter adapter = null;

	public NameCardGroupSelectTreeView()
	{
		this.setLayoutId(R.layout.namecardcogroup_select_listview);
	}

	public static NameCardGroupSelectTreeView create(GetNameCardView getNameCardView, IndexedMap<String, GroupInfo> items)
	{
		NameCardGroupSelectTreeView view = new NameCardGroupSelectTreeView();
		view.init(getNameCardView, items);
		return view;
	}

	public void attach(GetNameCardActivity activity)
	{
		this.activity = activity;
		// Needs the adapter built by init, so the view must come from create before attach is
		// called.
		this.adapter.setActivity(this.activity);
		this.registerHandlers();
	}

	private void init(GetNameCardView treeView, IndexedMap<String, GroupInfo> items)
	{
		this.parentView = treeView;
		this.groupManager = treeView.getSelectionModel();
		this.items = items;

		this.adapter = new NameCardMemberAdapter(this.groupManager);

		// Each instance adds one listener under key "4/"; only onChanged acts, by redrawing the
		// rows, while item results are ignored.
		this.groupManager.addListener("4/", new DeviceListListener() {
			@Override
			public void onChanged(boolean loading)
			{
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int succeed, int failed, String errorMessage)
			{
			}
		});
	}

	public View createView(LayoutInflater layoutInflater)
	{
		// Uses the activity as context, so attach must have run first; the layout inflater
		// argument is not used.
		contentView = View.inflate(activity, R.layout.namecardcogroup_select_listview, null);
		listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked position indexes items directly, so the list has no header rows.
				GroupInfo item = items.valueAt(position);
				activity.select(item);
			}
		});

		return contentView;
	}

	@Override
	public void onShow()
	{
		// Every show asks the manager for the list again and redraws at once with whatever data it
		// already holds.
		groupManager.requestNameCardList(this.activity);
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
		// Returns null until createView has run.
		return contentView;
	}

}
