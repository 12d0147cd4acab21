/*
 * Shows the detail screen for one chat object identified by hashKey: a header with avatar and
 * name, shortcuts to images, offline files and message search, a topping toggle, a
 * delete-all-messages action and a report menu item. onShow builds a fresh ListOption for the key,
 * restores the toggle from the recent-list manager, and sends two requests through the activity.
 * Replies come back through handlers registered by id; they fill chatData, reveal the content and
 * update the toggle. toppingState is shared by the check-box listener and the recent-packet
 * handler. setActivity must run before onCreateView, because updateViewState and the listeners
 * read activity.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatDetailActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.serialization.ReportData;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;
import com.taltevan.widget.checkbox.ItemSelectedImageCheckBox;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class ChatDetailView extends BaseView {

	private ChatDetailActivity activity = null;
	private ListOption chatData = null;

	private RelativeLayout progressLayout = null;
	private ScrollView scrollContainer = null;
	private RelativeLayout headLayout = null;
	private ImageView headImage = null;
	private TextView nameText = null;
	private TextView createDiscussGroupText = null;
	private ConstraintLayout picAndFileLayout = null;
	private TextView chatImagesText = null;
	private TextView offlineListText = null;
	private TextView searchChatMsgText = null;

	private RelativeLayout toppingTalkerLayout = null;
	private ItemSelectedImageCheckBox toppingTalkerCheckBox = null;
	
	private RelativeLayout deleteAllMsgLayout = null;

	/**
	 * The default empty key leaves updateViewState without data, and makes onShow skip building
	 * chatData and sending requests.
	 */
	private String hashKey = "";
	/**
	 * Topping state of the chat object: -1 means unknown or waiting for a reply, 0 means not
	 * topped, 1 means topped. The check-box listener refuses toggles while it is -1.
	 */
	private int toppingState = -1;

	private String spHashKey = null;
	private String spName = null;
	private String foundSpHashKey = null;
	private String foundSpName = null;
	private LoadingDialog addContactCallback = null;
	private boolean addingContact = false;

	public ChatDetailView() {
		super();
		setLayoutId(R.layout.chat_detail_view);
	}

	/**
	 * The fragment keeps a no-argument constructor, so the activity is attached after construction
	 * instead of passed in.
	 */
	public static ChatDetailView newInstance(ChatDetailActivity activity) {
		ChatDetailView view = new ChatDetailView();
		view.setActivity(activity);
		return view;
	}

	/**
	 * Sets the hash key of the chat object shown by this view.
	 */
	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
		// The progress layout stays visible and the content stays hidden until handler 2 gets a
		// sub-command 3 reply for this hashKey.
		progressLayout.setVisibility(View.VISIBLE);

		scrollContainer = (ScrollView) rootView.findViewById(R.id.sv_container);
		scrollContainer.setVisibility(View.INVISIBLE);

		// information layout
		headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		picAndFileLayout = (ConstraintLayout) rootView.findViewById(R.id.clPicAndFile);
		chatImagesText = (TextView) rootView.findViewById(R.id.tvChatImages);
		offlineListText = (TextView) rootView.findViewById(R.id.tvOfflineList);
		searchChatMsgText = (TextView) rootView.findViewById(R.id.tvSearchChatMsg);
		createDiscussGroupText = (TextView) rootView.findViewById(R.id.tvCreateDiscussGroup);

		toppingTalkerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topping_talker);
		toppingTalkerCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
		deleteAllMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg);

		updateViewState();
		initListeners();

		return rootView;
	}

	/**
	 * Sets the toggle from whether the recent-list item reports hasUnread, then adjusts the layout
	 * for contacts of type 5 or restricted ones. It does nothing when hashKey is empty and needs
	 * activity to be non-null.
	 */
	private void updateViewState() {
		boolean hasData = !TextUtils.isEmpty(hashKey);
		if (hasData) {
			MainApp app = activity.getMainApp();
			ItemWrapper item = app.getRecentListManager().getItem(hashKey);
			// With no recent item for the key, toppingState becomes 0 and the box is unchecked.
			// This also moves the state out of -1, so toggling is enabled.
			toppingState = (item != null && item.hasUnread()) ? 1 : 0;
			toppingTalkerCheckBox.setChecked(toppingState == 1);

			ListOption friend = app.getContactMgr().findContact(hashKey);
			if (friend != null) {
				UserViewData uvd = app.getUserViewData();
				if (uvd != null) {
					uvd.checkUnsetLimits(baseActivity);
				}
				
				//show or hide view
				if (friend.getType() == 5 || friend.isRestricted()) {
					createDiscussGroupText.setVisibility(View.GONE);
					picAndFileLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private void initListeners() {

		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StatsReporter.report(10199, 0);
				// Resets the apply-source info to (0, "") before opening the friend detail for
				// this key.
				SendFriendApplyActivity.updateFromInfo(0, "");
				ActivitySwitcher.openFriendDetailByKey(baseActivity, hashKey);
			}
		});

		chatImagesText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ActivitySwitcher.openChatImageWithStat(activity, hashKey);
			}
		});

		offlineListText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ActivitySwitcher.openWebFileList(activity, hashKey, 0);
			}
		});

		searchChatMsgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaltevanLog.wtf("SearchChatMsg", "ChatDetailView, hashKey= " + hashKey);
				ActivitySwitcher.openSearchChatMsg(activity, hashKey);
			}
		});

		toppingTalkerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clicking the row forwards to the check box, so both paths run the same change
				// listener.
				toppingTalkerCheckBox.performClick();
			}
		});
		toppingTalkerCheckBox.setOnCheckChangeListener(new CheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean checked) {

				// checked is the box's new state. Each rejected path flips it back with
				// setChecked(!checked), so the box keeps matching toppingState.
				if (toppingState < 0) {
					activity.showToast(activity.getString2(R.string.please_wait));
					toppingTalkerCheckBox.setChecked(!checked);
					return;
				}
				if (!TextUtils.isEmpty(hashKey)) {
					RecentlyPM task;
					// The room check only guards adding a top entry (state 0, sub-command 9).
					// Removing one (sub-command 10) is always sent.
					if (toppingState == 0) {
						if (!activity.getMainApp().getRecentListManager().hasUnreadRoom()) {
							activity.showToast(activity.getString2(R.string.max_setup_top_objects));
							toppingTalkerCheckBox.setChecked(!checked);
							return;
						}
						task = RecentlyPM.createWithSubCmd(9);
					} else {
						task = RecentlyPM.createWithSubCmd(10);
					}
					task.setObjHashKey(0, hashKey);
					activity.registerProcessMessage(task);

					// Set to -1 so further toggles are refused until a recent packet for this key
					// reports the new state.
					toppingState = -1;
				} else {
					activity.showToast(activity.getString2(R.string.user_data_is_error));
					toppingTalkerCheckBox.setChecked(!checked);
				}
			}
		});
		
		deleteAllMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkNetwork(true) gates the dialog, so nothing is asked or sent while offline.
				if (activity.checkNetwork(true)) {
					showDeleteAllDialog();
				}
			}
		});
	}
	
	private void showDeleteAllDialog() {
		// chatData exists only after onShow with a non-empty key; before that a click shows no
		// dialog. An empty name falls back to the generic "this object" string in the message.
		if (chatData != null) {
			String nickname = chatData.getName();
			new Dialog.DialogBuilder(activity)
					.setStyle(2)
					.setMessage(String.format(activity.getString2(R.string.confirm_delete_chat_object_all_msg), 
							TextUtils.isEmpty(nickname) ? activity.getString2(R.string.this_object) : nickname))
					.setTitle(R.string.delete_hint)
					.setPositiveButton(R.string.delete_all, new Dialog.ButtonClickListener() {
				@Override
				public boolean onClick(Dialog dialog) {
					// delete all message
					ProcessMessage task = ProcessMessage.create(73);
					// Sub-command 73 request scoped to this chat's hashKey; the negative button
					// just closes without sending anything.
					task.setHashKey(hashKey);
					activity.registerProcessMessage(task);
					return true;
				}
			}).setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
				@Override
				public boolean onClick(Dialog dialog) {
					// do nothing
					return true;
				}
			}).show();
		}
	}

	@Override
	public void setActivity(BaseActivity activity) {
		// Re-setting the same activity is a no-op. The cast throws ClassCastException if the
		// activity is not a ChatDetailActivity.
		if (this.activity != activity) {
			super.setActivity(activity);
			this.activity = (ChatDetailActivity) activity;
		}
	}

	@Override
	protected void registerHandlers() {

		// Scans the reply's entries for this view's hashKey. Only sub-command 3 updates the
		// screen, and it relies on chatData already created by onShow.
		registerHandler(2, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {

				GroupInfoProcess data = GroupInfoProcess.fromBundle(msg.getData());
				int count = data.getOption();
				String hashKey;
				for (int i = 0; i < count; i++) {
					hashKey = data.getEntryText(i);
					if (ChatDetailView.this.hashKey.equals(hashKey) && activity != null) {
						switch (data.getSubCMD()) {
						case 3: {
							progressLayout.setVisibility(View.INVISIBLE);
							scrollContainer.setVisibility(View.VISIBLE);

							updateChatObject(data, i);
							updateChatInfo(data, i);
							break;
						}
						}
						// Stops at the first entry matching hashKey, whatever the sub-command was.
						break;
					}
				}
			}
		});

		// chat sp
		registerHandler(3, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {

				// activity is nulled in onDestroy, so replies arriving after destruction are
				// ignored.
				if (ChatDetailView.this.activity != null) {
					SpManagePacket task = SpManagePacket.fromBundle(msg.getData());
					switch (task.getSubCMD()) {
					case 1: {
						// The friend id is turned into a key with type 0 and compared with
						// hashKey, so replies for other chats are skipped.
						String key = HashKeys.makeKey(0, task.getFriId());
						if (key.equals(hashKey)) {
							// Only while adding a contact: close the loading dialog, confirm with
							// a toast and open the sp change screen before refreshing.
							if (addingContact) {
								addingContact = false;
								if (addContactCallback != null) {
									addContactCallback.dismiss();
								}
								activity.showToast(activity.getString2(R.string.added_contact));
								ActivitySwitcher.openChangeFriendSp(hashKey, spHashKey, activity, true);
							}
							refreshFriendInfo();
						}
						break;
					}
					case 3: {
						String key = HashKeys.makeKey(0, task.getFriId());
						if (key.equals(hashKey)) {
							refreshFriendInfo();
						}
						break;
					}
					// Sub-command 7 only re-requests sp info, not the chat info that
					// refreshFriendInfo would also fetch.
					case 7: {
						String key = HashKeys.makeKey(0, task.getFriId());
						if (key.equals(hashKey)) {
							requestFriendSpInfo();
						}
						break;
					}
					case 8: {
						// Stored without any key check. When isFoundSp() is false, spHashKey and
						// spName still take the reply's values but the found pair becomes null.
						spHashKey = task.getSpHashKey();
						spName = task.getOneSpName();
						boolean foundIt = task.isFoundSp();
						foundSpHashKey = (foundIt) ? spHashKey : null;
						foundSpName = (foundIt) ? spName : null;
						TaltevanLog.debug("FriendDetailView, getFriendSp, sphk=" + spHashKey + ", spName=" + spName + ", foundIt=" + foundIt);
						break;
					}
					}
				}
			}
		});

		// LOGIN
		registerHandler(6, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {

				if (ChatDetailView.this.activity != null) {
					LoginMessage task = LoginMessage.fromBundle(msg.getData());
					switch (task.getSubCMD()) {
					case 9: {
						// A login sub-command 9 for this key ends any pending add-contact state
						// and leaves for the main activity.
						if (task.getHashKey().equals(hashKey)) {
							addingContact = false;
							if (addContactCallback != null) {
								addContactCallback.dismiss();
							}
							// 跳转到主页
							ActivitySwitcher.openMainActivityDefault(activity);
						}
						break;
					}
					}
				}
			}
		});

		// RECENT PACKET
		registerHandler(1, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {

				// For sub-commands 0 and 1, the first entry whose key equals hashKey sets
				// toppingState: a topping index of 2 gives 1, an index of 0 gives 0.
				RecentlyPM task = RecentlyPM.fromBundle(msg.getData());
				switch (task.getSubCMD()) {
				case 0:
				case 1: {
					int size = task.getSize();
					String objKey;
					for (int i = 0; i < size; i++) {
						objKey = task.getObjHashKey(i);
						if (!TextUtils.isEmpty(hashKey) && hashKey.equals(objKey)) {
							toppingState = (task.getToppingIndex(i) > 0) ? 1 : 0;
							break;
						} 
					}
					// Runs even when no entry matched. The box is then re-synced to the old state,
					// and -1 leaves it unchecked with toggling still refused.
					toppingTalkerCheckBox.setChecked(toppingState == 1);
					break;
				}
				}
			}
		});
		
		//setting
		registerHandler(25, new MessageHandlers.MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				SettingMessage task = SettingMessage.wrap(msg.getData());
				
				switch (task.getSubCMD()) {
				// Sub-command 12 answers the report request. It is ignored unless this screen's
				// activity is on top, so a reply meant for another screen opens nothing here.
				case 12:
					//check currentBaseActivity
					if (!baseActivity.isTopActivity()) {
						TaltevanLog.info("debugTest", "ChatDetailView,SUB_CHECK_REPORT_STATE, not current activity");
						return;
					}
					
					if (chatData != null) {
						// "/21" is the error code and "/22" an optional message. Code 0 opens the
						// report screen built from chatData; any other code shows the message only
						// if it is non-empty.
						int errCode = task.getInt("/21");
						String msg_ = task.getString("/22");
						if (errCode == 0) {
							ReportData data = new ReportData(chatData.getReportType(), chatData.getType());
							data.setName(chatData.getName());
							data.setDigitId(chatData.getDigitId());
							ActivitySwitcher.builder(ReportViolationActivity.class)
									.putSerializable(ReportViolationActivity.EXTRA_REPORT_DATA, data)
									.start(baseActivity);
						} else if (!TextUtils.isEmpty(msg_)) {
							baseActivity.showToast(msg_);
						}
					}
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Copies digit id, signature, remark, gender and the enabled flag into chatData only when the
	 * entry's key equals chatData's key. A remind type of 1 means enabled, any other value
	 * disabled.
	 */
	private void updateChatObject(GroupInfoProcess task, int index) {
		if (chatData != null && task != null) {
			if (task.getEntryText(index).equals(chatData.getKey())) {
				chatData.setDigitId(task.getDigitId(index));
				chatData.setSignature(task.getTextA9(index));
				chatData.setRemark(task.getIconUrl(index));
				chatData.setEnabled(task.getRemindType(index) == 1);
				chatData.setGender(task.getNumberA44(index));
			}
		}
	}

	/**
	 * Fills chatData from entry index, loads the avatar and sets the header. Style type 12 appends
	 * the leave-job label and makes the header unclickable. A value of 103 in A40 marks outGroup,
	 * which also disables the header and hides the picture/file row.
	 */
	private void updateChatInfo(GroupInfoProcess task, int index) {

		int styletype = task.getNumberA14(index);
		boolean outGroup = task.getNumberA40(index) == 103;
		chatData.setText(task.getThirdText(index));
		chatData.setTitle(task.getTextA12(index));
		chatData.setSubtitle(task.getTextA16(index));
		String name = chatData.getDisplayText();
		chatData.setDigitId(task.getDigitId(index));
		chatData.setSignature(task.getTextA9(index));
		chatData.setRemark(task.getIconUrl(index));
		chatData.setBlacklisted(task.isFlagA22(index));

		chatData.setStatus(task.getNumberA33(index));

		chatData.loadImage(activity, headImage);

		if (styletype == 12) {
			headLayout.setClickable(false);
			name += "(" + activity.getString2(R.string.leave_job) + ")";
		} else if(outGroup){
			headLayout.setClickable(false);
		} else {
			headLayout.setClickable(true);
		}

		nameText.setText(name);

		if(outGroup == false){
			picAndFileLayout.setVisibility(View.VISIBLE);
			// The create-discuss-group text ends GONE in both branches. Only the picture/file row
			// depends on outGroup.
			createDiscussGroupText.setVisibility(View.GONE);
		} else{
			picAndFileLayout.setVisibility(View.GONE);
			createDiscussGroupText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (!TextUtils.isEmpty(hashKey)) {
			// Each show starts from a new ListOption, so fields from an earlier reply are dropped
			// until the requests below are answered.
			chatData = new ListOption(hashKey);
			updateViewState();
			refreshFriendInfo();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled here.
		switch (item.getItemId()) {
		case android.R.id.home: {
			activity.onHomeSelected();
			break;
		}
		case R.id.item_first: {
			sendReportRequest();
			break;
		}
		}
		return true;
	}
	
	private void sendReportRequest() {
		// Name and digit id are filled only by chat-info replies, so reporting is refused with a
		// toast until one has arrived.
		if (chatData == null 
				|| TextUtils.isEmpty(chatData.getName()) || TextUtils.isEmpty(chatData.getDigitId())) {
			baseActivity.showToastRes(R.string.data_is_initing);
			return;
		}
		if (baseActivity.checkNetwork(true)) {
			StatsReporter.report(10443, 0);
			SettingMessage task = SettingMessage.create(12);
			// "/19" carries the chat key. The answer is handled by the sub-command 12 case of
			// handler 25.
			task.setString("/19", chatData.getKey());
			baseActivity.registerProcessMessage(task);
		}
	}

	private void requestChatInfo() {

		// Sub-command 5 request carrying hashKey as its text, sent through the activity.
		GroupInfoProcess task = GroupInfoProcess.createWithText(5, hashKey);
		activity.registerProcessMessage(task);
	}

	private void requestFriendSpInfo() {

		SpManagePacket task = SpManagePacket.create(8);
		task.setFriId(HashKeys.getId(hashKey));
		activity.registerProcessMessage(task);
	}

	private void refreshFriendInfo() {

		// Sends the sp request first, then the chat-info request. Both go through the activity and
		// are answered asynchronously.
		requestFriendSpInfo();
		requestChatInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing activity makes handlers 2, 3 and 6 drop late replies. The view references are
		// released with the destroyed view.
		activity = null;
		chatData = null;
		progressLayout = null;
		scrollContainer = null;
		headLayout = null;
		headImage = null;
		nameText = null;
		createDiscussGroupText = null;
		picAndFileLayout = null;
		chatImagesText = null;
		offlineListText = null;
		searchChatMsgText = null;
		toppingTalkerLayout = null;
		toppingTalkerCheckBox = null;
		deleteAllMsgLayout = null;
		addContactCallback = null;
	}
}
