/*
 * Full-screen guide that carries the NotPushToActivityStack marker and turns off settings sync.
 * The back key never leaves the guide. onBackPressed is empty, and handleBackKey sends the app to
 * the background and reports the key as handled.
 */
package com.taltevan.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Bundle;

import com.taltevan.annotation.NotPushToActivityStack;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.view.ConferenceGuideView;

import java.util.List;

@NotPushToActivityStack
public class AdvertGuideActivity extends BaseActivity {
	private ConferenceGuideView guideView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		guideView = ConferenceGuideView.create(this);
		showView(guideView);
	}

	@Override
	protected boolean shouldSyncSettings(){
		return false;
	}

	@Override
	protected void initLayout() {
	}

	@Override
	protected boolean handleBackKey() {
		startBackgroundService();
		return true;
	}

	@Override
	public void onBackPressed() {
		// 什么都不做
	}

	/**
	 * As task root, this activity backgrounds itself. Otherwise it asks ActivityManager for the
	 * top running task and finds that top class in the app's activity stack. It calls goBackground
	 * on the match if there is one, then moves the whole task to the back.
	 */
	private void startBackgroundService() {
		if (this.isTaskRoot()) {
			goBackground();
		} else {
			try {
				ActivityManager mgr = (ActivityManager) this.getMainApp().getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningTaskInfo> taskInfo = mgr.getRunningTasks(1);
				if (taskInfo != null) {
					// An empty task list makes get(0) throw. The catch absorbs that and any other
					// exception, and the finally block still moves the task back.
					RunningTaskInfo info = taskInfo.get(0);
					String topClass = info.topActivity.getClassName();
					BaseActivity act = getMainApp().getActivityStack().findActivity(topClass);
					TaltevanLog.info("MainActivity, forceGoBackground, topClass=" + topClass + ", class=" + act);
					if (act != null) {
						act.goBackground();
					}
				}
			} catch (Exception e) {
				// 捕捉掉任何异常
			} finally {
				this.moveTaskToBack(true);
			}
		}

	}
}
