/*
 * Shows the detail page for one chat object whose id is set before display: a header with name,
 * badge and avatar, plus rows for chat images, offline files, downloaded files, a topping toggle
 * and a delete-history action. onShow builds a fresh ImageViewData, reads the local topping state
 * and submits a GroupInfoProcess request, and the content stays hidden behind a progress layout
 * until the handler for code 2 finds this id among the reply rows and fills the UI. Topping
 * changes and history deletion go out as submitted tasks. The handlers for codes 1 and 6 sync the
 * checkbox or leave the page when replies arrive. _topState links these steps: -1 waiting, 0 not
 * topped, 1 topped.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SpecialAccountDetailActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;
import com.taltevan.widget.checkbox.ItemSelectedImageCheckBox;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class SpecialAccountDetailView extends BaseView {
	
	/**
	 * Typed copy of the activity given to setActivity. onDestroy clears it, and the message
	 * handlers check it for null so that late replies are ignored.
	 */
	private SpecialAccountDetailActivity _detailActivity = null;
	
	/**
	 * Null until onShow runs with a non-empty id, so the delete dialog does nothing before then.
	 * refreshAccountUI fills it from the reply.
	 */
	private ImageViewData _dataObject = null;
	
	private LinearLayout _layoutContainer = null;
	private RelativeLayout _layoutProgress = null;
	
	private ImageView _imgHead = null;
	private TextView _textName = null;
	private TextView _textAuth = null;
	private RelativeLayout _layoutServiceMsg = null;
	private TextView _textServiceMsg = null;
	private RelativeLayout _layoutChatImages = null;
	private RelativeLayout _layoutOfflineFiles = null;
	private RelativeLayout _layoutChatFiles = null;
	private RelativeLayout _layoutContactTop = null;
	private ItemSelectedImageCheckBox _checkBoxTop = null;
	private RelativeLayout _layoutDeleteChatHistory = null;
	
	/**
	 * Empty until setAccountId is called. With an empty id, onShow skips both the topping lookup
	 * and the info request.
	 */
	private String _chatObjectId = "";
	/**
	 * -1 while a topping change is in flight or before any state is known; the checkbox listener
	 * rejects toggles in that state.
	 */
	private int _topState = -1;
	
	private LoadingDialog _refreshListener = null;
	
	public SpecialAccountDetailView() {
		setLayoutId(R.layout.service_account_detail_view);
	}
	
	/**
	 * Wires the activity at construction because updateToppingState and the listeners call through
	 * _detailActivity. setAccountId should follow before the view is shown.
	 */
	public static SpecialAccountDetailView create(SpecialAccountDetailActivity activity) {
		SpecialAccountDetailView view = new SpecialAccountDetailView();
		view.setActivity(activity);
		return view;
	}
	
	/**
	 * No checks here. onShow uses TextUtils.isEmpty, which treats null and "" alike.
	 */
	public void setAccountId(String objectId) {
		_chatObjectId = objectId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The findViewById calls below read the root view returned by the base call.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		_layoutProgress = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
		
		_layoutContainer = (LinearLayout) rootView.findViewById(R.id.rl_container);
		_imgHead = (ImageView) rootView.findViewById(R.id.iv_head);
		_textName = (TextView) rootView.findViewById(R.id.tv_name);
		_textAuth = (TextView) rootView.findViewById(R.id.tv_official_logo);
		_layoutServiceMsg = (RelativeLayout) rootView.findViewById(R.id.rl_service_msg);
		_textServiceMsg = (TextView) rootView.findViewById(R.id.tv_service_msg);
		_layoutChatImages = (RelativeLayout) rootView.findViewById(R.id.rl_chat_images);
		_layoutOfflineFiles = (RelativeLayout) rootView.findViewById(R.id.rl_offline_list);
		_layoutChatFiles = (RelativeLayout) rootView.findViewById(R.id.rl_downed_files);
		_layoutContactTop = (RelativeLayout) rootView.findViewById(R.id.rl_topping_talker);
		_checkBoxTop = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
		_layoutDeleteChatHistory = (RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg);
		
		// Runs here and again on every onShow, so the checkbox reflects the local recent list
		// before any server reply.
		updateToppingState();
		
		bindClickListeners();
		
		// The content stays hidden until the code 2 handler gets a reply row for this id.
		_layoutContainer.setVisibility(View.INVISIBLE);
		_layoutProgress.setVisibility(View.VISIBLE);
		
		return rootView;
	}
	
	/**
	 * Sets _topState to 1 when the recent-list item for this id exists and hasUnread() is true,
	 * and to 0 otherwise, including when no item exists. Shows the offline-files row for contacts
	 * of type 5 or group items but never hides it. refreshAccountUI may set its visibility again
	 * later.
	 */
	private void updateToppingState() {
		if (_chatObjectId != null && !_chatObjectId.equals("")) {
			MainApp app = _detailActivity.getMainApp();
			
			ItemWrapper item = app.getRecentListManager().getItem(_chatObjectId);
			if (item != null && item.hasUnread()) {
				_topState = 1;
			} else {
				_topState = 0;
			}
			_checkBoxTop.setChecked(_topState == 1);
			
			String itemKey = _chatObjectId;
			ListOption item2 = app.getContactMgr().findContact(itemKey);
			if (item2 != null && (item2.getType() == 5 || item2.isGroupItem())) {
				_layoutOfflineFiles.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void bindClickListeners() {
		_layoutChatImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.openChatImageWithStat(_detailActivity, _chatObjectId);
			}
		});

		_layoutOfflineFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.openWebFileList(_detailActivity, _chatObjectId, 1);
			}
		});
		
		_layoutChatFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.openFileSelect(_detailActivity, 1, 2,
						_detailActivity.getMainApp().getFileUtils().getDirectory("U_DOWNLOAD"),
						_detailActivity.getString2(R.string.downloaded_file),
						_detailActivity.getMainApp().getFileUtils().getDirectory("U_DOWNLOAD"));
			}
		});
		
		_layoutContactTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets a tap anywhere on the row toggle the checkbox through its own click path.
				_checkBoxTop.performClick();
			}
		});
		
		// The checkbox has already flipped when this runs, so each rejecting path restores it with
		// setChecked(!isChecked).
		_checkBoxTop.setOnCheckChangeListener(new CheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox buttonView, boolean isChecked) {
				if (_topState < 0) {
					_detailActivity.showToast(_detailActivity.getString2(R.string.please_wait));
					_checkBoxTop.setChecked(!isChecked);
				} else if (!TextUtils.isEmpty(_chatObjectId)) {
					RecentlyPM pm = null;
					// State 0 means the user is asking to top. This needs free room in the recent
					// list, otherwise a toast is shown and the box is reverted.
					if (_topState == 0) {
						boolean canTop = _detailActivity.getMainApp().getRecentListManager().hasUnreadRoom();
						if (canTop) {
							pm = RecentlyPM.createWithSubCmd(9);
						} else {
							_detailActivity.showToast(_detailActivity.getString2(R.string.max_setup_top_objects));
							_checkBoxTop.setChecked(!isChecked);
							return;
						}
					} else {
						pm = RecentlyPM.createWithSubCmd(10);
					}
					pm.setObjHashKey(0, _chatObjectId);
					_detailActivity.submitTask(pm);
					// Locks the toggle until the code 1 handler reports the new topping state.
					_topState = -1;
				} else {
					_detailActivity.showToast(_detailActivity.getString2(R.string.user_data_is_error));
					_checkBoxTop.setChecked(!isChecked);
				}
			}
		});
		
		_layoutDeleteChatHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A status of 0 counts as offline and blocks the dialog.
				if (_detailActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
					_detailActivity.showToastRes(R.string.net_error_please_check);
				} else {
					showDeleteConfirmDialog();
				}
			}
		});
	}

	/**
	 * Needs _dataObject from onShow. Type 5 uses a fixed label, other types go ahead only if their
	 * chat type is enabled and otherwise return without a dialog, and an empty name falls back to
	 * a generic label.
	 */
	private void showDeleteConfirmDialog() {
		if (_dataObject != null) {
			String displayText = null;
			if (_dataObject.getType() == 5) {
				displayText = _detailActivity.getString2(R.string.my_computer);
			} else if (_detailActivity.getMainApp().isChatTypeEnabled(_dataObject.getType())) {
				displayText = _dataObject.getDisplayText();
			} else {
				return;
			}
			if (TextUtils.isEmpty(displayText)) {
				displayText = _detailActivity.getString2(R.string.this_object);
			}
			
			new Dialog.DialogBuilder(_detailActivity)
				.setStyle(2)
				.setMessage(String.format(_detailActivity.getString2(R.string.confirm_delete_chat_object_all_msg), displayText))
				.setTitle(R.string.delete_hint)
				.setPositiveButton(R.string.delete_all, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						// Submits the delete for this id. The code 6 handler navigates to the main
						// activity when a subcommand 9 reply carries this same id.
						ProcessMessage pm = ProcessMessage.create(73);
						pm.setHashKey(_chatObjectId);
						_detailActivity.submitTask(pm);
						return true;
					}
				})
				.setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						return true;
					}
				}).show();
		}
	}
	
	@Override
	public void setActivity(BaseActivity activity) {
		// Skips the base call and the cast when the same activity is passed again.
		if (_detailActivity != activity) {
			super.setActivity(activity);
			_detailActivity = (SpecialAccountDetailActivity) activity;
		}
	}
	
	@Override
	protected void registerHandlers() {
		// Searches the reply rows for this id. Example: rows "a", "b", "c" with id "b" give index
		// 1. Without a match, index stays -1 and the reply is ignored.
		registerHandler(2, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				GroupInfoProcess info = GroupInfoProcess.fromBundle(msg.getData());
				
				int rowCount = info.getOption();
				String chatObjectId = "";
				int index = -1;
				for (int i = 0; i < rowCount; i++) {
					chatObjectId = info.getEntryText(i);
					if (_chatObjectId.equals(chatObjectId)) {
						index = i; break;
					}
				}
				
				// Also drops replies that arrive after onDestroy has cleared the activity.
				if (index < 0 || _detailActivity == null) { return; }
				
				switch (info.getSubCMD()) {
					case 3:
						// Swaps the progress layout for the content only when subcommand 3
						// arrives.
						_layoutProgress.setVisibility(View.INVISIBLE);
						_layoutContainer.setVisibility(View.VISIBLE);
						refreshAccountUI(info, index);
						break;
					default:
						break;
				}
			}
		});
		
		registerHandler(6, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (_detailActivity != null) {
					LoginMessage lm = LoginMessage.fromBundle(msg.getData());
					int subCmd = lm.getSubCMD();
					switch (subCmd) {
					case 9:
						String objectId = lm.getHashKey();
						// Only a reply carrying this page's id closes it. Other objects' replies
						// fall through.
						if (objectId.equals(_chatObjectId)) {
							if (_refreshListener != null) {
								_refreshListener.dismiss();
							}
							ActivitySwitcher.openMainActivityDefault(_detailActivity);
						}
						break;
					default: break;
					}
				}
			}
		});
		
		// Subcommands 0 and 1 carry a list of objects with topping indexes. A positive index for
		// this id sets state 1, otherwise 0. If the id is absent, _topState keeps its old value,
		// and the checkbox is still rewritten from it, so -1 leaves it unchecked.
		registerHandler(1, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (_detailActivity == null) { return; }
				RecentlyPM pm = RecentlyPM.fromBundle(msg.getData());
				int subCmd = pm.getSubCMD();
				switch (subCmd) {
				case 0:
				case 1:
					int size = pm.getSize();
					for (int i = 0; i < size; i++) {
						String objectId = pm.getObjHashKey(i);
						if (!TextUtils.isEmpty(_chatObjectId) && _chatObjectId.equals(objectId)) {
							int toppingIndex = pm.getToppingIndex(i);
							if (toppingIndex > 0) {
								_topState = 1;
							} else {
								_topState = 0;
							}
							break;
						}
					}
					if (_topState == 1) {
						_checkBoxTop.setChecked(true);
					} else {
						_checkBoxTop.setChecked(false);
					}
					break;
				default: break;
				}
			}
		});
	}
	
	/**
	 * An account is treated as personal when the row's second number value is 5. In that case the
	 * name is a fixed label, both file rows are shown and the badge is hidden. Otherwise the row's
	 * third text is the name and both file rows are hidden.
	 */
	private void refreshAccountUI(GroupInfoProcess info, int index) {
		boolean isUserPersonalAccount = false;
		if (5 == info.getSecondNumberValue(index) ) {
			isUserPersonalAccount = true;
		}
		
		// Decided from the type held in _dataObject, not from the reply row.
		boolean isOfficialAccount = _detailActivity.getMainApp().isChatTypeEnabled(_dataObject.getType());
		String officialName = null;
		if (isUserPersonalAccount) {
			_textName.setText(_detailActivity.getString2(R.string.my_computer));
			
			_layoutChatFiles.setVisibility(View.VISIBLE);
			_layoutOfflineFiles.setVisibility(View.VISIBLE);
			_textAuth.setVisibility(View.GONE);
		} else {
			officialName = info.getThirdText(index);
			_textName.setText(officialName);
			
			_layoutChatFiles.setVisibility(View.GONE);
			_layoutOfflineFiles.setVisibility(View.GONE);
		}
		
		int screenWidth = ScreenInfo.getScreenWidth();
		if (isOfficialAccount) {
			// Leaves room for the badge. Example: on a 1080 px wide screen the name is capped at
			// 648 px.
			_textName.setMaxWidth(screenWidth * 3 / 5);
			// For personal accounts officialName stays null, so the badge stays hidden.
			if (!TextUtils.isEmpty(officialName)) {
				_textAuth.setVisibility(View.VISIBLE);
			} else {
				_textAuth.setVisibility(View.GONE);
			}
		} else {
			_textName.setMaxWidth(Integer.MAX_VALUE);
			_textAuth.setVisibility(View.GONE);
		}
		
		boolean _isServiceAccount = info.isServiceAccount(index);
		String serviceMsg = info.getServiceMessage(index);
		TaltevanLog.wtf("realTimeVoice ","测试 SpecialAccountDetailView(refreshUI) : _isServiceAccount="+_isServiceAccount);
		
		// A second number of 0 shows a fixed signature. Otherwise the service message shows only
		// for service accounts.
		if (0 == info.getSecondNumber(index)) {
			_layoutServiceMsg.setVisibility(View.VISIBLE);
			_textServiceMsg.setText(R.string.system_message_signature);
		} else {
			if (_isServiceAccount) {
				_layoutServiceMsg.setVisibility(View.VISIBLE);
				_textServiceMsg.setText(serviceMsg);
			} else {
				_layoutServiceMsg.setVisibility(View.GONE);
			}
		}
		
		// Copies the reply into _dataObject so that refreshHeadImage and the delete dialog use the
		// latest values. For personal accounts the text becomes null.
		_dataObject.setText(officialName);
		_dataObject.setBigHeadUrl(info.getBigHeadUrl(index));
		_dataObject.setSmallHeadUrl(info.getSmallHeadUrl(index));
		_dataObject.setTitle(info.getTitle(index));
		_dataObject.setServiceAccount(_isServiceAccount);
		_dataObject.setSizeType(info.getSizeType(index));
		TaltevanLog.wtf("debugTest","SpecialAccountDetailView,refreshUI, "+_dataObject.getDebugInfo());
		
		// Chat images show for personal accounts or for one specific second number value.
		boolean chatImgLayVisible = (info.getSecondNumberValue(index) == 694038984)
				|| isUserPersonalAccount;
		_layoutChatImages.setVisibility(chatImgLayVisible ? View.VISIBLE : View.GONE);
		_layoutDeleteChatHistory.setVisibility(isUserPersonalAccount || isOfficialAccount ? View.VISIBLE : View.GONE);
		
		refreshHeadImage();
	}
	
	/**
	 * Resolves the avatar from the title, type, big head URL and size type that refreshAccountUI
	 * just stored. The engine displays the drawable when it is non-null, and the ImageView is then
	 * set directly.
	 */
	private void refreshHeadImage() {
		ImageEngine engine = _detailActivity.getMainApp().getImageEngine();
		Drawable currHeadImg = engine.resolveHeadDrawable(_dataObject.getTitle(),
		        _dataObject.getType(), _dataObject.getBigHeadUrl(), _dataObject.getSizeType());
		if (currHeadImg != null) {
			engine.displayDrawable(_detailActivity, _imgHead, currHeadImg);
		}
		
		_imgHead.setImageDrawable(currHeadImg);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Each show rebuilds the data object and sends a new request, so returning to the page
		// refreshes it from the server.
		if (!TextUtils.isEmpty(_chatObjectId)) {
			_dataObject = new ImageViewData(_chatObjectId);
			updateToppingState();
			requestAccountInfo();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			_detailActivity.backWithRelease();
			break;
		default: break;
		}
		
		// Reports every menu item as handled, including ones with no case.
		return true;
	}
	
	private void requestAccountInfo() {
		// The reply comes back through the code 2 handler registered above.
		GroupInfoProcess pm = GroupInfoProcess.createWithText(5,
				_chatObjectId);
		
		_detailActivity.submitTask(pm);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the activity and view references. Handlers that check _detailActivity then ignore
		// late replies.
		_detailActivity = null;
		_dataObject = null;
		_layoutContainer = null;
		_layoutProgress = null;
		_imgHead = null;
		_textName = null;
		_layoutServiceMsg = null;
		_textServiceMsg = null;
		_layoutChatImages = null;
		_layoutOfflineFiles = null;
		_layoutChatFiles = null;
		_layoutContactTop = null;
		_checkBoxTop = null;
		_refreshListener = null;
		_layoutDeleteChatHistory = null;
	}
}
