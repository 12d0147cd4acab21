/*
 * Settings page for clearing cached data. Tapping the clear-cache row opens a confirmation dialog.
 * Confirming runs clearCache, which shows a spinner on that row and submits a background Task. The
 * task deletes the U_IMG directory and empties the Universal Image Loader disk and memory caches
 * and the app's own image engine. When it finishes, the spinner is turned off and a toast is
 * shown. The download row only opens the downloaded-files screen.
 */
package com.taltevan.view;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ClearMemoryDataActivity;
import com.taltevan.core.FileUtils;
import com.taltevan.misc.AppLog;
import com.taltevan.task.taskMgr.Task;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class ClearMemoryDataView extends BaseView {

	public static ClearMemoryDataView newInstance(ClearMemoryDataActivity activity) {
		ClearMemoryDataView result = new ClearMemoryDataView();
		result.setActivity(activity);
		return result;
	}

	public ClearMemoryDataView() {
		setLayoutId(R.layout.act_clear_memory_data);
	}

	@Override
	public void onClickView(View v) {
		switch (v.getId()) {
		// 清除缓存
		case R.id.cvClearMemory:
			showClearConfirmDialog();
			break;
		case R.id.cvClearDownload:
			AppLog.wtf("webFile~", "ClearMemoryDataView(onClickView) : " + baseActivity.getMainApp().getFileUtils().getDirectory("U_DOWNLOAD"));
			ActivitySwitcher.openDownloadedFile(baseActivity);
			break;
		default:
			break;
		}

	}

	private void showClearConfirmDialog() {
		new Dialog.DialogBuilder(baseActivity).setStyle(2).setTitle(R.string.gonna_to_clear_the_cache).setPositiveButton(R.string.clear, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						clearCache();
						return true;
					}
				}).setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						return true;
					}
				}).show();
	}

	/**
	 * Does nothing when rootView is null. The row is looked up again on each call rather than kept
	 * in a field.
	 */
	private void setClearingProgress(boolean waiting) {
		if (rootView != null) {
			final CommonViewRL cvClearMem= (CommonViewRL) rootView.findViewById(R.id.cvClearMemory);
			cvClearMem.setProgressLoading(waiting);
		}
	}

	private void clearCache() {
		// The spinner is turned on before the task is submitted and turned off only in
		// onPostExecute.
		setClearingProgress(true);
		Task task = new Task("CCCleanDataTask") {
			@Override
			public void doInBackground() {
				// 清理图片目录
				String imgPath = baseActivity.getMainApp().getFileUtils().getDirectory("U_IMG");
				// A null image directory is skipped, and the cache clearing below still runs.
				if (imgPath != null) {
					FileUtils.deleteDir(imgPath);
				}

				ImageLoader imgLoader = ImageLoader.getInstance();
				// ImageLoader's clear calls require an initialised instance, so it is set up here
				// with a config if nothing has initialised it yet.
				if (!imgLoader.isInited()) {
					ImageLoaderConfiguration config = new ImageLoaderConfiguration
							.Builder(baseActivity)
							.threadPriority(3)
							.denyCacheImageMultipleSizesInMemory()
							.diskCacheFileNameGenerator(new Md5FileNameGenerator())
							.tasksProcessingOrder(QueueProcessingType.LIFO)
							.writeDebugLogs().build();
					imgLoader.init(config);
				}
				imgLoader.clearDiskCache();
				imgLoader.clearMemoryCache();
				
				// The app's separate image engine keeps its own caches, so they are cleared in
				// addition to ImageLoader's.
				baseActivity.getMainApp().getImageEngine().clearMemory();
				baseActivity.getMainApp().getImageEngine().clearDisk();
			}

			@Override
			public void onPostExecute(Context context) {
				// Runs after the background work and resets the same row that clearCache marked as
				// loading.
				setClearingProgress(false);
				baseActivity.showToastRes(R.string.clear_data_fin);
			}
		};
		baseActivity.submitTask(task);
	}
}
