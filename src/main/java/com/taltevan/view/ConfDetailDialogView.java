/*
 * Dialog view for one conference record. It shows the start time, the total duration and the
 * current user's own participation time, above a grid of members. Member data comes from the
 * ConfListManager passed to newInstance, whose getConfDetails map feeds the grid adapter.
 * onCreateView registers a change listener that refreshes the grid. showDetail fills the texts and
 * builds the adapter, so it needs the views from onCreateView. Each grid cell requests its
 * member's info once while that info is neither loaded nor loading.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ConfRecordActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.CounterItem;
import com.taltevan.objmgr.channel.ConfListManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class ConfDetailDialogView extends BaseView {

	private ConfRecordActivity recordActivity;
	private ConfListManager confMembers;
	private GridView userGrid;
	private TextView startTimeText;
	private TextView totalTimeText;
	private TextView inviteTimeText;
	private ConfUserAdapter userAdapter;

	public static ConfDetailDialogView newInstance(BaseActivity activity, ConfListManager confList) {
		ConfDetailDialogView result = new ConfDetailDialogView(confList);
		result.setActivity(activity);
		return result;
	}

	private ConfDetailDialogView(ConfListManager confList) {
		confMembers = confList;
		setLayoutId(R.layout.dialog_conf_detail);
	}

	@Override
	public void setActivity(BaseActivity activity) {
		// The cast requires a ConfRecordActivity. recordActivity is set before super.setActivity
		// and initView run.
		recordActivity = (ConfRecordActivity) activity;
		super.setActivity(activity);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		userGrid = (GridView) rootView.findViewById(R.id.gv_list);
		startTimeText = (TextView) rootView.findViewById(R.id.tv_start_time);
		totalTimeText = (TextView) rootView.findViewById(R.id.tv_total_time);
		inviteTimeText = (TextView) rootView.findViewById(R.id.tv_invite_time);

		// userAdapter exists only after showDetail, so changes reported before then are skipped.
		confMembers.addListener("notify_conf_detail", new DeviceListListener() {

			@Override
			public void onChanged(boolean changed) {
				if (userAdapter != null) {
					userAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onItemChanged(int length, int remove, String id) {
			}

		});
		return rootView;
	}

	/**
	 * Uses the text views and grid found in onCreateView, so calling this earlier fails on null
	 * views.
	 */
	public void showDetail(int startTime, int total) {
		startTimeText.setText("会议开始于: " + TimeUtil.formatTime(startTime, "MM-dd HH:mm"));
		totalTimeText.setText("会议总时长: " + TimeUtil.formatHourMinute(total));

		// Looks up the current user by boxed user id. A missing entry shows a participation time
		// of 0.
		CounterItem item = confMembers.getConfDetails().get(Integer.valueOf(recordActivity.getMainApp().getUserViewData().getUserId()));
		inviteTimeText.setText("参与总时长: " + TimeUtil.formatHourMinute(item != null ? item.getTotal() : 0));

		// Each call builds a new adapter over the shared map, replacing the previous one.
		userAdapter = new ConfUserAdapter(recordActivity, confMembers.getConfDetails());
		userGrid.setAdapter(userAdapter);
	}
 
	/**
	 * Reads the shared IndexedMap live, so the listener's notifyDataSetChanged picks up its
	 * current contents.
	 */
	class ConfUserAdapter extends BaseAdapter {

		ConfUserAdapter(BaseActivity activity, IndexedMap<Integer, CounterItem> users) {
			this.activity = (ConfRecordActivity) activity;
			userMap = users;
		}

		private ConfRecordActivity activity;
		private IndexedMap<Integer, CounterItem> userMap;

		@Override
		public int getCount() {
			return userMap.size();
		}

		@Override
		public Object getItem(int arg0) {
			return userMap.valueAt(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position itself serves as the row id.
			return arg0;
		}

		private class ViewHolder {

			private ImageView objIcon;
			private ImageView stateIcon;

			ViewHolder(View view) {

				objIcon = (ImageView) view.findViewById(R.id.obj_iv);
				stateIcon = (ImageView) view.findViewById(R.id.state_iv);
			}

			void bind(CounterItem user) {
				user.showIcon(recordActivity, objIcon);
				// 信息未加载且未在请求中时，发起一次请求
				if (!user.isLoaded() && !user.isLoading()) {
					// Marked as loading before the request is sent, so later binds of the same
					// member do not send it again.
					user.setInfoLoading();
					recordActivity.registerProcessMessage(GroupInfoProcess.createWithText(0, HashKeys.makeKey(0, user.getId())));
				}

				// The member shows online if the state is 2 or any time was recorded. For example,
				// state 0 with a total of 30 still shows online.
				if (user.getState() == 2 || user.getTotal() > 0) {
					stateIcon.setImageResource(R.drawable.rtv_online);
				} else {
					stateIcon.setImageResource(R.drawable.rtv_offline);
				}
			}
		}

		@Override
		public View getView(int position, View itemView, ViewGroup arg2) {
			ViewHolder holder;
			if (itemView == null) {
				// Inflated without a parent, and the holder is kept in the tag so recycled views
				// skip the findViewById calls.
				itemView = activity.getLayoutInflater().inflate(R.layout.item_conf_user_status, null);
				holder = new ViewHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			holder.bind(userMap.valueAt(position));
			return itemView;
		}
	}
}
