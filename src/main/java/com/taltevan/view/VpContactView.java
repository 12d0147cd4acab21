/*
 * Shows the contacts tab: a floating-group expandable list of friend groups from the shared
 * FriendListMgr, topped by a header with group and discussion entries. setActivity builds the
 * adapter once per activity. onCreateView hands the list to the manager and sets the wrapped
 * adapter; onDestroyView undoes both and reloads the manager. onShow requests the group list when
 * the manager holds none. Taps open friend details; long presses open an option menu for a friend
 * or a management dialog for a group.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.adapter.FriendExpandableAdapter;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.FriendListMgr;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.GroupViewData2;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.ContactHeader;
import com.taltevan.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.taltevan.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.taltevan.widget.menu.optionmenu.ContactOptionMenu;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * 
 * 联系人模块
 * 
 */

@SuppressLint("ValidFragment")
public class VpContactView extends BaseView implements View.OnClickListener {

	private MainActivity mainActivity = null;

	private ContactHeader contactHeader = null;
	private FloatingGroupExpandableListView contactListView = null;
	private FriendExpandableAdapter contactListAdapter = null;
	private FriendListMgr contactManager = null;
	/**
	 * Count of header views added to the list. It is passed to the adapter and reset to 0 in
	 * onDestroyView, so each new view counts from 1 again.
	 */
	private int headerCount = 0;

	public VpContactView() {
		setLayoutId(R.layout.vp_contacts);
		init();
	}

	public static VpContactView create(BaseActivity activity) {
		VpContactView instance = new VpContactView();
		instance.setActivity(activity);
		return instance;
	}

	private void init() {
	}

	@Override
	public void setActivity(BaseActivity activity) {
		// Repeated calls with the same activity are ignored so the adapter is not rebuilt; the
		// cast requires a MainActivity.
		if(mainActivity != activity){
			super.setActivity(activity);
			mainActivity = (MainActivity) activity;
			contactManager = activity.getMainApp().getFriendListMgr();
			contactListAdapter = new FriendExpandableAdapter(mainActivity, contactManager);
			TaltevanLog.wtf("debugTest", "VpContactView,setActivity, " + mainActivity.hashCode());
			contactManager.setAdapter(contactListAdapter);
			onActivityAttached();
		}
	}

	@Override
	public void onShow() {
		TaltevanLog.wtf("debugTest", "VpContactView,onShow, " + mainActivity.hashCode());
		// Only an empty manager triggers a new request, SpManagePacket 4; otherwise the groups the
		// manager already holds are shown.
		if (contactManager.getGroupCount() == 0) {
			mainActivity.registerProcessMessage(SpManagePacket.create(4));
		}

		if (contactListView != null) {
			contactListView.requestFocusFromTouch();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		contactListView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id.friend_pull_rec);

		// null removes the default expand arrow from group rows.
		contactListView.setGroupIndicator(null);
		contactManager.setListView(contactListView);

		// 设置头部
		contactHeader = new ContactHeader(inflater);
		contactHeader.setClickListener(this);
		contactListView.addHeaderView(contactHeader.getView());

		// Counted after addHeaderView, so the adapter receives the number of header rows that
		// precede the groups.
		headerCount++;
		contactListAdapter.attach(contactListView, headerCount);

        contactListView.setAdapter(new WrapperExpandableListAdapter(contactListAdapter));

		contactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The item is read from the manager by group and child position. Type 5 also
				// reports a stat; every type then opens the friend detail.
				ListOption item = (ListOption) contactManager.getGroupAt(groupPosition).getItemAt(childPosition);
				switch (item.getType()) {
				case 5:
					StatsReporter.report(10151, 0);
					break;
				default:
				}

				ActivitySwitcher.openFriendDetailByKey(mainActivity, item.getKey());
				return true;
			}

		});

		contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read as a packed position. Child rows get a friend menu, group rows
				// get a one-item management dialog, and any other row type is consumed with no
				// action.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int groupPosition = ExpandableListView.getPackedPositionGroup(id);
					int childPosition = ExpandableListView.getPackedPositionChild(id);

					// A negative child position is passed on as not handled.
					if (childPosition < 0) {
						return false;
					}
					
					ListOption item = (ListOption) contactManager.getGroupAt(groupPosition).getItemAt(childPosition);
					// The friend's group (the one long-pressed in) gives its id to the option menu.
					GroupViewData2 group = (GroupViewData2) contactManager.getGroupAt(groupPosition);
					if (childPosition == headerCount - 2) {
						return true;
					} else {
						item = (ListOption) contactManager.getGroupAt(groupPosition).getItemAt(childPosition);
						// System entries get no menu, but the long press is still consumed.
						if (item.isSystem()) {
							return true; // 控制不出弹出框
						}
						ContactOptionMenu.show(mainActivity, item, group.getId());
						return true;
					}
				} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					TaltevanLog.info("spManager", "VpContactView, itemLongClick");
					// The map has only key 0, so index 0 is the only item, and it opens the
					// manager page.
					IndexedMap<Integer, String> menuItems = new IndexedMap<Integer, String>();
					menuItems.put(Integer.valueOf(0), baseActivity.getString2(R.string.sp_manager));
					new Dialog.DialogBuilder(baseActivity).setStyle(2).setItems(menuItems).setOnItemClickListener(new Dialog.ItemClickListener() {
						@Override
						public void onItemClick(int index) {
							switch (index) {
							case 0:
								ActivitySwitcher.openSpManager(baseActivity);
								break;
							default:
								break;
							}
						}
					}).show();
				}
				return true;
			}
		});

		contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops, the list requests focus again in touch mode.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					contactListView.requestFocusFromTouch();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		return this.rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_nor_group:
			// 点击我的群聊
			ActivitySwitcher.openNormalGroup(mainActivity);
			break;
		case R.id.rl_dis_group:
			// 点击我的讨论组
			ActivitySwitcher.openNormalGroup(mainActivity);
			break;
		default:
		}
	}

	@Override
	public void refreshView() {
	}

	@SuppressLint("Recycle")
    public void scrollToTop(boolean isScroll) {
		// Runs only when isScroll is false. A cancel event first ends any touch gesture in
		// progress, then the list jumps to row 0.
		if (null != contactListView && !isScroll) {
			MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
			contactListView.dispatchTouchEvent(cancelEvent);
			contactListView.setSelection(0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (contactListView != null) {
			contactListView.setAdapter((WrapperExpandableListAdapter) null);
		}
		if (contactListAdapter != null) {
			// The adapter is unhooked and headerCount reset together, because the next
			// onCreateView adds one header and increments the count from 0.
			contactListAdapter.attach(null, 0);
		}
		headerCount = 0;
		if (contactManager != null) {
			// The manager reloads and forgets the list view, which the next onCreateView sets
			// again.
			contactManager.reload();
			contactManager.setListView((ExpandableListView) null);
		}
	}
}
