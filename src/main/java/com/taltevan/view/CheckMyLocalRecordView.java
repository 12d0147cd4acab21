/*
 * Shows the recordings stored on this device as a list and lets the user open or delete them.
 * onShow asks the background side for the list with sub-command 33. The message-type-14 handler
 * copies each returned record into recordMap, keyed by its local path. It then toggles the empty
 * hint and refreshes the adapter, which is built on that same map. A tap opens the file if it
 * still exists on disk. A long press asks for confirmation, sends sub-command 34 with the path,
 * and drops the row by its position.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.CheckMyLocalRecordActivity;
import com.taltevan.adapter.LocalRecordAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.processPM.MemberListRequest;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.viewData.RTVRecordItemData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.io.File;

public class CheckMyLocalRecordView extends BaseView {
	private ListView listView = null;

	/** 空的提示文本 **/
	private TextView emptyHintView;

	private LocalRecordAdapter adapter = null;

	/**
	 * Given to LocalRecordAdapter in onCreateView as the same instance, so changes here show after
	 * notifyDataSetChanged. List positions map to this map's index order through valueAt.
	 */
	private IndexedMap<String, RTVRecordItemData> recordMap = new IndexedMap<String, RTVRecordItemData>();

	/** 有网络时最近一次点击的录音 **/
	private RTVRecordItemData selectedRecord = null;

	public CheckMyLocalRecordView() {
		setLayoutId(R.layout.act_check_my_local_record);
	}

	public static CheckMyLocalRecordView newInstance(CheckMyLocalRecordActivity activity) {
		CheckMyLocalRecordView result = new CheckMyLocalRecordView();
		result.setActivity(activity);
		return result;
	}

	@Override
	protected void registerHandlers() {
		// Replies of message type 14. Only sub-command 33, the list reply, is acted on, and other
		// sub-commands fall through the switch.
		registerHandler(14, new MessageHandlers.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				RealTimeVoicePM rtvPM = RealTimeVoicePM.fromBundle(msg.getData());
				switch (rtvPM.getSubCMD()) {

				case 33:// 查询本地的录音文件的列表
					// getLimit gives the number of records carried in this reply. With 0 the loop
					// adds nothing. The map is not cleared first, so entries from earlier replies
					// stay in it.
					int recordCount = rtvPM.getLimit(); // 录音记录的数量

					// 将录音数据添加到数据列表中
					for (int i = 0; i < recordCount; i++) {
						RTVRecordItemData itemData = rtvPM.getRecordAt(i);
						recordMap.put(itemData.getLocalPath(), itemData);
					}

					AppLog.wtf("realTimeVoice ", "测试 CheckMyLocalRecordView(onBackGroundMsg) : mRecordList=" + recordMap + ",mAdapter=" + adapter);
					// 刷新UI界面
					if (emptyHintView != null) {
						emptyHintView.setVisibility(recordMap.size() == 0 ? View.VISIBLE : View.GONE);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		});

		// Only sub-command 16 is handled. It reports statistic 10003 when the first item name is
		// not "-1" and the option is 0 or 9. For example, opt=9 with keyID="12" reports, but opt=1
		// does not.
		registerHandler(39, new MessageHandlers.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				MemberListRequest request = MemberListRequest.fromBundle(msg.getData());
				switch (request.getSubCMD()) {

				case 16:
					int opt = request.getSlot101(); // request的选择项
					String keyID = request.getItemName(0);
					AppLog.info("msgInfo", "CheckMyLocalRecordView(onBackGroundMsg) : opt=" + opt + ",keyID=" + keyID);
					if (!keyID.equals("-1") && (opt == 0 || opt == 9)) {
						StatsReporter.report(10003, 0);
					}
					break;

				}

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// listview的初始化
		this.listView = (ListView) rootView.findViewById(R.id.listLv);

		// 空的提示文本
		emptyHintView = (TextView) rootView.findViewById(R.id.tvNullHint);

		adapter = new LocalRecordAdapter(baseActivity, recordMap);
		this.listView.setAdapter(adapter);

		// 设置item点击事件
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// The click position is used directly as an index into recordMap, matching the
				// adapter's order.
				RTVRecordItemData itemData = recordMap.valueAt(positon);
				if (itemData != null) {

					File file = new File(itemData.getLocalPath());
					// Both checks must pass, so a path that now names a directory gets the toast
					// as well.
					if (file.exists() && file.isFile()) {
						// 如果本地录音文件还存在
						FileIntentUtil.openFile(baseActivity, itemData.getLocalPath());
					} else {
						// 如果本地文件不存在了
						baseActivity.showToastRes(R.string.local_file_exist_read_directory_please);
					}

				}
			}
		});

		// 设置item长时间点击事件:删除实时对讲的 item卡片
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int positon, long id) {
				// positon is final so the dialog callback can later remove the entry at the index
				// captured when the long press happened.
				final RTVRecordItemData itemData = recordMap.valueAt(positon);
				if (itemData != null) {
					// 显示删除对话框对话框
					new Dialog.DialogBuilder(baseActivity).setStyle(0).setMessage(R.string.delete_local_rtv_record).setPositiveButton(R.string.delete, new Dialog.ButtonClickListener() {
								@Override
								public boolean onClick(Dialog dialog) {// 删除按钮对应的回调

									AppLog.wtf("realTimeVoice ", "测试 CheckMyLocalRecordView(onItemLongClick) : play path=" + itemData.getLocalPath());

									// 发送删除记录的消息
									RealTimeVoicePM rtvPM = RealTimeVoicePM.createWithSubCmd(34);
									rtvPM.setCaption(itemData.getLocalPath());
									baseActivity.registerProcessMessage(rtvPM);

									// 删除adapter中的列表
									recordMap.removeAt(positon);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									return true;
								}
							}).setNegativeButton(R.string.cancel, null).show();
				}

				// Returning true consumes the long press, so onItemClick is not also fired for it.
				return true;
			}
		});

		adapter.setOnRecordClickListener(new LocalRecordAdapter.OnRecordClickListener() {

			@Override
			public void onRecordClick(RTVRecordItemData item) {
				// A network status of 0 is treated as offline and only shows a toast. Otherwise
				// the tapped item is remembered in selectedRecord.
				if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
					baseActivity.showToast(baseActivity.getString2(R.string.fail_to_connect_net));
				} else {
					selectedRecord = item;
				}
			}
		});

		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();

		// 发起查询本地录音文件的列表的请求
		RealTimeVoicePM rtvPM = RealTimeVoicePM.createWithSubCmd(33);
		baseActivity.registerProcessMessage(rtvPM);
	}

}
