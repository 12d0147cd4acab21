/*
 * Shows the extra actions for one friend's profile: sharing the friend's card, deleting the
 * friend, toggling the block state and reporting a violation. The owner picks the friend with
 * setFriendId. Each onResume redraws from the cached data and asks for fresh profile data with a
 * GroupInfoProcess. Requests go out through baseActivity.registerProcessMessage, and replies come
 * back to the handlers for messages 2, 25 and 26, which update friendData, the relation and the
 * special-contact flag. refreshViews turns that shared state into the block item's check, the hint
 * and whether the share item is visible.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.ContactBlockManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.serialization.ReportData;
import com.taltevan.serialization.selectMember.transponder.ShareFriendItem;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.CommonViewRL;

import im.taltevan.R;

/**
 * 好友资料 --> 更多（功能）
 */
public class FriendDetailMoreView extends BaseView implements View.OnClickListener {
	/**
	 * Cached profile of the shown friend, with its flags reused: disabled becomes true once a
	 * profile reply has arrived, and selected holds the blocked state.
	 */
	private ListOption friendData;
	
	/* 分享名片给同事 */
	private CommonViewRL shareNameCardItem;
	/* 删除 */
	private CommonViewRL deleteItem;
	/* 加入黑名单 */
	private CommonViewRL blackListItem;
	/* 举报违规 */
	private CommonViewRL reportItem;
	/* 黑名单提示 */
	private TextView blackListHint;
	
	/**
	 * Relation taken from the latest profile reply; refreshViews uses it to decide whether the
	 * share item is visible.
	 */
	private int relation;
	/* 特殊联系人 */
	private boolean isSpecialContact = false;
	
	public FriendDetailMoreView() {
		setLayoutId(R.layout.friend_detail_more_view);
		shareNameCardItem = null;
	}
	
	/**
	 * Binds the view to its owner before it is shown, because clicks and handlers all go through
	 * baseActivity.
	 */
	public static FriendDetailMoreView newInstance(BaseActivity owner) {
		FriendDetailMoreView instance = new FriendDetailMoreView();
		instance.setActivity(owner);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// All four items share this view as their click listener, so onClick tells them apart by
		// view id.
		shareNameCardItem = (CommonViewRL) rootView.findViewById(R.id.cvShareNameCardToColleagues);
		deleteItem = (CommonViewRL) rootView.findViewById(R.id.cvDelete);
		blackListItem = (CommonViewRL) rootView.findViewById(R.id.cvAddToBlackList);
		reportItem = (CommonViewRL) rootView.findViewById(R.id.cvReportViolation);
		blackListHint = (TextView) rootView.findViewById(R.id.tvAddedToBlackListHint);
		shareNameCardItem.setOnClickListener(this);
		deleteItem.setOnClickListener(this);
		blackListItem.setOnClickListener(this);
		reportItem.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws from cached data first, then asks for fresh data; the reply arrives in the
		// handler for message 2, sub-command 3.
		refreshViews();
		if (friendData != null) {
			/* 查询用于更新列表中的用户信息 */
			GroupInfoProcess process = 
					GroupInfoProcess.createWithTextFlag(0, friendData.getKey(), true);
			baseActivity.registerProcessMessage(process);
		}
	}
	
	/**
	 * Keeps the cached entry when the same key is set again, so loaded flags survive a repeat
	 * call; a different key starts a fresh entry that is not yet loaded.
	 */
	public void setFriendId(String friendId) {
		if (friendData == null || !friendData.getKey().equals(friendId)) {
			friendData = new ListOption(friendId);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cvShareNameCardToColleagues:
			{
				// Disabled only becomes true after a profile reply, so sharing waits until the
				// name and digit id are loaded.
				if (!friendData.isDisabled()) {
					baseActivity.showToastRes(R.string.the_data_is_loading_please_wait);
					return;
				}
				// Selected holds the blocked state, so a blocked friend's card cannot be shared.
				if (friendData.isSelected()) {
					baseActivity.showToastRes(R.string.send_msg_fail_hint_for_black_list);
					return;
				}
				// Offline, only the network-error toast shows and nothing is opened.
				if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
					baseActivity.showToastRes(R.string.net_error_please_check);
					return;
				} else {
					StatsReporter.report(10195, 0);
					ActivitySwitcher.openSelectMember(baseActivity, new ShareFriendItem(friendData.getId(), friendData.getText(), friendData.getDigitId()));
				}
				break;
			}
			// The network check comes before the null check, so when offline the network toast
			// wins. The request is a SpManagePacket built with code 3 that carries the friend's
			// id; no local state changes here.
			case R.id.cvDelete: {
				if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
					baseActivity.showToastRes(R.string.net_error_please_check);
					return;
				}
				if (friendData == null) {
					baseActivity.showToastRes(R.string.act_exception_please_try_letter);
					return;
				}
				SpManagePacket packet = SpManagePacket.create(3);
				packet.setFriId(friendData.getId());
				baseActivity.registerProcessMessage(packet);
				break;
			}
			case R.id.cvAddToBlackList:
				if (friendData != null) {
					// Asks for the opposite of the item's current check; the item itself changes
					// only when the handler for message 26 reports success.
					ContactBlockManager.toggleBlock(baseActivity, friendData, !blackListItem.isChecked());
				}
				break;
			case R.id.cvReportViolation:
				requestReport();
				break;
		}
	}
	
	/**
	 * 向服务器提出举报申请
	 */
	private void requestReport() {
		// The name and the digit id must both be loaded, because the report screen opened later
		// carries them.
		if (friendData == null || 
				TextUtils.isEmpty(friendData.getText()) || 
				TextUtils.isEmpty(friendData.getDigitId())) {
			baseActivity.showToastRes(R.string.data_is_initing);
			return;
		}
		// The request is sent only if checkNetwork passes; the answer arrives in the handler for
		// message 25, sub-command 12.
		if (baseActivity.checkNetwork(true)) {
			StatsReporter.report(10442, 0);
			SettingMessage process = SettingMessage.create(12);
			process.setString("/19", friendData.getKey());
			baseActivity.registerProcessMessage(process);
		}
	}
	
	@Override
	protected void registerHandlers() {
		/* 黑名单状态变更 */
		registerHandler(
				26, 
				new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				PmShieldPacket p = PmShieldPacket.fromBundle(msg.getData());
				// Only sub-command 8 is handled. A reply whose first fid differs from the cached
				// id is ignored, and a nonzero result only shows a failure toast and leaves the
				// old check in place.
				switch (p.getSubCMD()) {
					case 8:
						if (friendData == null) {
							break;
						}
						int uid = p.getFid(0);
						if (friendData.getId() != uid) {
							break;
						}
						int result = p.getResult();
						if (result != 0) {
							baseActivity.showToastRes(R.string.fail_to_opt);
							break;
						}
						// Flag 0 carries the new block state and is written straight onto the
						// item.
						boolean isBlocked = p.isFlagAt(0);
						blackListItem.setIsChecked(isBlocked);
						break;
					default:
						break;
				}
			}
		});
		
		registerHandler(
				25, 
				new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				SettingMessage setting = SettingMessage.wrap(msg.getData());
				switch (setting.getSubCMD()) {
					case 12: {
						if (friendData == null) {
							break;
						}
						// A result of 0 opens the report screen with the cached width, id, name
						// and digit id. Any other result shows the server's text, or nothing if
						// that text is empty.
						int result = setting.getInt("/21");
						String text = setting.getString("/22");
						if (result == 0) {
							ReportData data = new ReportData(
									friendData.getWidth(), friendData.getId());
							data.setName(friendData.getText());
							data.setDigitId(friendData.getDigitId());
							ActivitySwitcher.builder(ReportViolationActivity.class)
								.putSerializable(ReportViolationActivity.EXTRA_REPORT_DATA, data)
								.start(baseActivity);
						} else {
							if (!TextUtils.isEmpty(text)) {
								baseActivity.showToast(text);
							}
						}
						break;
					}
					default:
						break;
				}
			}
		});
		
		/* 好友资料更新 */
		registerHandler(2, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Walks every entry in the reply and copies into friendData only the one whose
				// entry text matches the friend key.
				GroupInfoProcess p = GroupInfoProcess.fromBundle(msg.getData());
				switch (p.getSubCMD()) {
					case 3:
						if (friendData == null) {
							break;
						}
						String friendId = friendData.getKey();
						int count = p.getOption();
						for (int i = 0; i < count; i++) {
							if (friendId.equals(p.getEntryText(i))) {
								friendData.setText(p.getThirdText(i));
								friendData.setHint(p.getHint(i));
								friendData.setAlias(p.getAlias(i));
								friendData.setDigitId(p.getDigitId(i));
								friendData.setOffset(p.getRelation(i));
								friendData.setSelected(p.isBlocked(i));
								friendData.setSpecialAccount(p.isSpecial(i));
								relation = p.getRelation(i);
								// Contact type 103 marks a special contact, which keeps the share
								// item visible in refreshViews.
								isSpecialContact = p.getContactType(i) == 103;
								// The delete item is shown only when friendData's width equals
								// View.VISIBLE.
								deleteItem.setVisibility(
										friendData.getWidth() == View.VISIBLE ? View.VISIBLE : View.GONE);
								// When the reply's flag is set, each child id of the entry is
								// added to friendData through getOrCreateItem.
								if (p.getFlag()) {
									int childCnt = p.getItemCount(i);
									for (int j = 0; j < childCnt; j++) {
										friendData.getOrCreateItem(p.getItemId(i, j));
									}
								}
								// Marks the data as loaded, which unlocks sharing in onClick, and
								// then redraws.
								friendData.setDisabled(true);
								refreshViews();						
							}
						}
						break;
					default:
						break;
				}
			}
		});
	}
	
	private void refreshViews() {
		if (friendData != null) {
			blackListItem.setIsChecked(friendData.isSelected());
			blackListHint.setVisibility(
					friendData.isSelected() ? View.VISIBLE : View.GONE);
			boolean available = friendData.isEnabled() || isSpecialContact;	// 特殊联系人查看也要有分享名片
			// The share item is hidden only when the friend is neither enabled nor special and
			// either the relation is 0 or the size is above 0. For example, not enabled, not
			// special and relation 0 gives GONE, while relation 2 with size 0 gives VISIBLE.
			shareNameCardItem.setVisibility(
					available == false && (relation == 0 ||
					friendData.getSize() > 0) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so no menu event is passed on.
		switch (item.getItemId()) {
			case android.R.id.home:
				baseActivity.backWithRelease();
				TaltevanLog.trace("Dev", "FriendDetailMoreView(onOptionsItemSelected): !!!");
				break;
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		baseActivity = null;
	}
}
