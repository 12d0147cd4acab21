/*
 * Shows the settings menu: security, new-message notifications, common settings, about, and a
 * logout button. Each menu click reports a stats event and opens the matching screen. Logout asks
 * in a dialog whether to keep or delete local user data before logging out. refreshView marks the
 * about entry when the object manager reports a new version, and sets the security entry's hint
 * from the account's chat prefs. The handler for message 17 records update state and path and also
 * marks the about entry.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SettingActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.ObjectManager2;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.ButtonOrientation;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class SettingView extends BaseView implements View.OnClickListener {

	/**
	 * The same activity the base class holds, kept with its concrete type and set through
	 * setActivity.
	 */
	private SettingActivity settingActivity = null;

	private CommonViewRL safeSettingView = null;
	private CommonViewRL newMsgNotifyView = null;
	private CommonViewRL commonView = null;
	private CommonViewRL aboutView = null;
	private Button logoutButton = null;

	public SettingView() {
		super();
		// The layout is set in the constructor so it is ready when onCreateView inflates it.
		setLayoutId(R.layout.setting);
	}

	public static SettingView newInstance(BaseActivity accountActivity) {
		SettingView res = new SettingView();
		res.setActivity(accountActivity);
		return res;
	}

	@Override
	public void setActivity(BaseActivity activity) {
		// Rebinds only when the activity changes. The activity must be a SettingActivity, or the
		// cast throws.
		if (settingActivity != activity) {
			super.setActivity(activity);
			settingActivity = (SettingActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The base call inflates rootView, which every lookup below depends on.
		super.onCreateView(inflater, container, savedInstanceState);

		safeSettingView = (CommonViewRL) rootView.findViewById(R.id.cvSafeSetting);
		newMsgNotifyView = (CommonViewRL) rootView.findViewById(R.id.cvNewMsgNotify);
		commonView = (CommonViewRL) rootView.findViewById(R.id.cvCommon);
		aboutView = (CommonViewRL) rootView.findViewById(R.id.cvAboutZallaRixYun);
		logoutButton = (Button) rootView.findViewById(R.id.btn_exit_login);

		safeSettingView.setOnClickListener(this);
		newMsgNotifyView.setOnClickListener(this);
		commonView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity against the fields stored in onCreateView.
		if (v == safeSettingView) {
            StatsReporter.report(10014,0);
			ActivitySwitcher.openSecurityManagement(settingActivity);
			AccountObject curObject = MainApp.getInstance().getHistoryUser();
			if(curObject != null) {
				// Writes the flag that refreshView reads back through isSafeAndPrivateRed to
				// decide whether the security entry's hint is visible.
				ChatSettingPrefs preference = ChatSettingPrefs.getInstance(baseActivity, curObject.getAccountKey(), false);
				preference.setSafeAndPrivateRed();
			}
		} else if (v == newMsgNotifyView) {
            StatsReporter.report(10013,0);
			ActivitySwitcher.openMsgPromptSetting(settingActivity);
		} else if (v == commonView) {
            StatsReporter.report(10012,0);
			ActivitySwitcher.openCommonSetting(settingActivity);
		} else if (v == aboutView) {
            StatsReporter.report(10011,0);
			ActivitySwitcher.openAbout(settingActivity);
		} else if (v == logoutButton) {
			new Dialog.DialogBuilder(settingActivity)
					.setStyle(2)
					.setTitle(R.string.login_out)
					.setMessage(R.string.logout_not_to_receive_new_msg)
					.setButtonOrientation(ButtonOrientation.VERTICAL)
					.setPositiveButton(R.string.logout_current_account_without_deleting, R.color.red, new Dialog.ButtonClickListener() {
						@Override
						public boolean onClick(Dialog dialog) {
                            StatsReporter.report(10010,0);
							// The keep-data path clears history info before logging out. The
							// delete path below calls deleteUserData at the same point, and both
							// then pass the same arguments to performLogout.
							baseActivity.getMainApp().clearHistoryInfo();
							baseActivity.getMainApp().performLogout(baseActivity, true);
							return true;
						}
					})
					.setNegativeButton(R.string.logout_current_account_with_deleting, R.color.red, new Dialog.ButtonClickListener() {
						@Override
						public boolean onClick(Dialog dialog) {
                            StatsReporter.report(10009,0);
							baseActivity.getMainApp().deleteUserData();
							baseActivity.getMainApp().performLogout(baseActivity, true);
							return true;
						}
					})
					.show();
		}
	}

	@Override
	public void refreshView() {
		// Only ever sets the new-version text. Nothing on this path removes it when no update is
		// reported.
		if(settingActivity.getMainApp().getObjectManager2().hasNewVersion()) {
			aboutView.setRedPointText(R.string.new_version);
		}

		AccountObject curObject = MainApp.getInstance().getHistoryUser();
		// Without a current account, the security hint keeps whatever visibility it already had.
		if(curObject != null) {
			ChatSettingPrefs preference = ChatSettingPrefs.getInstance(baseActivity, curObject.getAccountKey(), false);
			safeSettingView.setRedPointHintVisible(preference.isSafeAndPrivateRed());
		}
	}

	@Override
	protected void registerHandlers() {
		registerHandler(17, new MessageHandlers.MessageHandler() {
			@Override
			public void handle(Message msg) {
				FileTransferMessage coreMsg = FileTransferMessage.fromBundle(msg.getData());
				ObjectManager2 objMgr = settingActivity.getMainApp().getObjectManager2();
				// Sub-command 0 stores update state 1 together with the file path from the
				// message. Sub-command 1 stores state 2 and leaves the path untouched. Both mark
				// the about entry, and other sub-commands are ignored.
				switch (coreMsg.getSubCMD()) {
					case 0:
						String url = coreMsg.getFilePath();
						objMgr.setUpdateState(1);
						objMgr.setUpdatePath(url);
						aboutView.setRedPointText(R.string.new_version);
						break;
					case 1:
						objMgr.setUpdateState(2);
						aboutView.setRedPointText(R.string.new_version);
						break;
				}
			}
		});

	}

}
