/*
 * Presents the login view. If the network status is not 0 before creation, it resets all data and
 * restarts the client. It applies the entrance type and credentials from the intent extras at
 * creation and again on each new intent. While the object manager is updating, resume stops or
 * resumes the view's update progress. The stopped flag, read through isStopped, follows resume and
 * stop.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.taltevan.activity.base.BaseActivityAnnouncement;
import com.taltevan.misc.AppLog;
import com.taltevan.view.LoginView;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆Activity
 */
public class LoginActivity extends BaseActivityAnnouncement {
	
	/**
	 * Delay in milliseconds before the update progress is stopped on the first resume during an
	 * update.
	 */
	private final int delayMillis = 200;

	private boolean stopped = false;
	/**
	 * Set once the delayed stop has run; later resumes while updating call resumeUpdateProgress
	 * instead.
	 */
	private boolean delayedShown = false;
	
	private LoginView loginView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; any status other than 0 triggers a full data reset and a
		// client restart.
		if (getMainApp().getNetworkStatus().getStatus() != 0) {
			getMainApp().resetAllData();
            getMainApp().restartClient(this, false);
		}
		
		setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);
		loginView = LoginView.create(this);
		processIntent();
		showView(loginView);

	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so processIntent reads its extras.
		setIntent(intent);
		processIntent();
	}
	
	private void processIntent() {
		if (loginView == null) {
			AppLog.info("loginInfo",  "LoginActivity, processIntent, view is null.");
			return;
		}
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			AppLog.info("loginInfo", "LoginActivity, processIntent, bundle is null.");
			return;
		}
		int type = bundle.getInt("key_entrance_type", 0);
		String userName = "";
		String password = "";
		// The entrance type defaults to 0. For any type other than 1, the user name and password
		// come from the extras and are null when missing; type 1 passes empty strings.
		if (type != 1) {
			userName = bundle.getString("key_phone_pasword");
			password = bundle.getString("key_md5_password");
		}
		loginView.setEntrance(type, userName, password);
	}

    @Override
    protected void registerPmHandlers() {
    }

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;
		// The first resume during an update schedules stopUpdateProgress after 200 ms and sets
		// delayedShown; later resumes while still updating call resumeUpdateProgress.
		if (getMainApp().getObjectManager2().isUpdating() && !delayedShown) {
			postDelayedView(new Runnable() {			
				@Override
				public void run() {
					loginView.stopUpdateProgress();
					delayedShown = true;
				}
			}, delayMillis);
		} else if (getMainApp().getObjectManager2().isUpdating()) { 
			loginView.resumeUpdateProgress();
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// 处理返回
		goBackground();
		
		// Back sends the app to the background instead of closing the login screen, and is
		// reported handled.
		return true;
	}

	@Override
	protected boolean onMenuKeyPressed() {
		return true;
	}

	/**
	 * @return the stopped
	 */
	public boolean isStopped() {
		return stopped;
	}

	@Override
	protected void onBaseStop() {
		stopped = true;
	}

	/**
	 * The input methods enabled on the device.
	 */
	public List<InputMethodInfo> getEnabledInputMethodList() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Returns an empty list when the input method service is unavailable.
		return imm == null ? new ArrayList<InputMethodInfo>() : imm.getEnabledInputMethodList();
	}

	/**
	 * The id of the default input method, or null.
	 */
	public String getDefaultInputMethod() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
	}
}
