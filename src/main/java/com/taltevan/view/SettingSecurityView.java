/*
 * Lets the user pick one of three security levels (1 high, 2 medium, 3 low) and sends the choice
 * to the server as a level message. Depending on the current security switch, a choice is either
 * sent at once or held in selectedLevel while a device-confirm or phone-verify screen runs. In
 * that case the verify callback (handler 8) sends it. A successful set-level reply (handler 54)
 * writes the matching friend-verify mode into the account's chat prefs and opens the security
 * management screen.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SettingSecurityActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.ResultLevelMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.activity_setting_security)
@SuppressLint("ValidFragment")
public class SettingSecurityView extends BaseView implements View.OnClickListener {

	private SettingSecurityActivity securityActivity = null;//view所在的activity
	/**
	 * Mirrors the user's security switch. It is refreshed from user view data and from verify
	 * callbacks, and it decides which clicks need verification first.
	 */
	private boolean securitySwitchOn;//安全设置标志
	/**
	 * Level waiting on verification, or 0 when none. The verify callback sends it only when it is
	 * nonzero.
	 */
	private byte selectedLevel;//点击选中的安全等级
	/**
	 * Level most recently sent, kept so the success reply knows which friend-verify mode to write.
	 */
	private int pendingLevel;


	public static SettingSecurityView newInstance(BaseActivity accountActivity) {
		SettingSecurityView res = new SettingSecurityView();
		res.setActivity(accountActivity);
		return res;
	}

	@Override
	public void setActivity(BaseActivity activity) {
		// Rebinds only when the activity changes. The activity must be a SettingSecurityActivity,
		// or the cast throws.
		if (securityActivity != activity) {
			super.setActivity(activity);
			securityActivity = (SettingSecurityActivity) activity;
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
		UserViewData userViewData = securityActivity.getMainApp().getUserViewData();
		// Without user view data the switch keeps its previous value, which is false on a new
		// instance.
		if (userViewData != null) {
			securitySwitchOn = userViewData.isSecuritySwitchOn();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Clears any level left waiting from an earlier view, so a later verify callback cannot
		// send it.
		selectedLevel = 0;
		super.onCreateView(inflater, container, savedInstanceState);
		rootView.findViewById(R.id.cvSecurityHigh).setOnClickListener(this);
		rootView.findViewById(R.id.cvSecurityMedium).setOnClickListener(this);
		rootView.findViewById(R.id.cvSecurityLow).setOnClickListener(this);
		return rootView;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cvSecurityHigh:
				// With the switch off, the high level asks first and then goes through device
				// confirmation; with the switch on, it is sent directly. Medium and low below work
				// the other way round: they are verified when the switch is on.
				if (!securitySwitchOn) {
					new Dialog.DialogBuilder(securityActivity)
							.setStyle(2)
							.setTitle(R.string.hint_open_security_setting)
							.setNegativeButton(R.string.cancel, R.color.font_btn_off,null)
							.setPositiveButton(R.string.ensure, R.color.scan_blue, new Dialog.ButtonClickListener() {
								@Override
								public boolean onClick(Dialog dialog) {
									selectedLevel = 1;
									ActivitySwitcher.openDeviceConfirm(securityActivity, 0);
									return true;
								}
							})
							.show();
				} else {
					setSecurityLevel((byte) 1);
				}
				break;
			case R.id.cvSecurityMedium:
				if (securitySwitchOn) {
					selectedLevel = 2;
					ActivitySwitcher.openPhoneVerify(securityActivity,false, 0);
				} else {
					setSecurityLevel((byte) 2);
				}
				break;
			case R.id.cvSecurityLow:
				if (securitySwitchOn) {
					selectedLevel = 3;
					ActivitySwitcher.openPhoneVerify(securityActivity,false, 0);
				} else {
					setSecurityLevel((byte) 3);
				}
				break;
			default:
				break;
		}
	}

	private void setSecurityLevel(byte level) {
		// Resets the waiting level before sending, so a repeated verify callback does not send it
		// again.
		selectedLevel = 0;
		pendingLevel = level;
		ResultLevelMessage msg = ResultLevelMessage.create(1);
		msg.setLevel(level);
		securityActivity.submitTask(msg);
	}

	//按安全等级设置好友验证方式
	private void applySecurityLevel() {
		MainApp app = securityActivity.getMainApp();
		AccountObject curObject = app.getHistoryUser();
		if(curObject != null) {
			ChatSettingPrefs myPrefs
					= ChatSettingPrefs.getInstance(app, curObject.getAccountKey(), false);
			if(myPrefs != null) {
				// Maps level to friend-verify mode in reverse order: 1 gives 3, 2 gives 2, 3 gives
				// 1. Any other value leaves the prefs unchanged.
				switch (pendingLevel) {
					case 1:
						myPrefs.setFriendVerifyMode(3);
						break;
					case 2:
						myPrefs.setFriendVerifyMode(2);
						break;
					case 3:
						myPrefs.setFriendVerifyMode(1);
						break;
				}
			}
		}
	}

	//接受服务器回调成功信息
	@Override
	protected void registerHandlers() {
		registerHandler(54, new MessageHandlers.MessageHandler() {
			@Override
			public void handle(Message msg) {
				ResultLevelMessage resMsg = ResultLevelMessage.fromBundle(msg.getData());
				switch (resMsg.getSubCMD()) {
					case 1:
						TaltevanLog.debug(" RESULE : = "+resMsg.getResult());
						// Result 0 means success. The prefs are updated only then, so a failed
						// request leaves the friend-verify mode as it was.
						if (resMsg.getResult() == 0) {
							securityActivity.showToast("安全等级设置成功");
							applySecurityLevel();
							ActivitySwitcher.openSecurityManagement(securityActivity);
						} else {
							securityActivity.showToast("安全等级设置失败");
						}
						break;
				}
			}
		});

		registerHandler(8, new MessageHandlers.MessageHandler() {
			@Override
			public void handle(Message msg) {
				UserInfoRequest userResMsg = UserInfoRequest.fromBundle(msg.getData());
				switch (userResMsg.getSubCMD()) {
					case 41://接收回调信息
						String resultStrForGetVerifyCode = userResMsg.getSlot15();
						try {
							JSONObject jsonObject = new JSONObject(resultStrForGetVerifyCode);
							int result = jsonObject.optInt("result");//返回执行成功
							if (result == 0) {
								// A switch value of 1 means on; any other value, or a missing key,
								// counts as off. A level that was waiting is sent only after this
								// succeeds.
								securitySwitchOn = jsonObject.optInt("switch") == 1;
								if (selectedLevel != 0) {
									setSecurityLevel(selectedLevel);
								}
							}
						} catch (JSONException e) {
							TaltevanLog.error("dev_log","PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode="+resultStrForGetVerifyCode);
							e.printStackTrace();
						}
						break;
				}
			}
		});

	}
}
