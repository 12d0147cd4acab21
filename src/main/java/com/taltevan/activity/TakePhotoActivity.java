/*
 * Runs a one-shot camera capture for the photo picker. onPrepareActivity takes the picker handler
 * held by MainApp as a PreviewUiCallback. onActivityReady then calls startTakePhoto, which picks
 * the directory and file name and, once CAMERA is granted, launches the capture intent with
 * request code 1. onActivityResult processes the written file and hands its path to the handler
 * and the callback, while a failed start or a non-OK result goes through cancelAndExit. The
 * directory, file name and pending flag are saved in onSaveInstanceState and restored in
 * onPrepareActivity, so a recreated activity knows which file the camera wrote.
 */
package com.taltevan.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityProxy;
import com.taltevan.annotation.NotPushToActivityStack;
import com.taltevan.core.MainApp;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.permission.PermissionCallback;
import com.taltevan.misc.permission.PermissionRequester;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.picker.PreviewUiCallback;

import im.taltevan.R;

import java.io.File;
import java.lang.ref.WeakReference;

@NotPushToActivityStack
public class TakePhotoActivity extends BaseActivityProxy {
	/**
	 * Directory and file name of the expected photo; onActivityResult and processImage join them
	 * by plain concatenation, so the pair must survive recreation.
	 */
	private String localTmpDir = "";
	private String localTmpImgFileName = "";
	/**
	 * True until a capture is launched; onActivityReady starts one only while it is true, and
	 * onActivityResult clears it again.
	 */
	private boolean takePhotoPending = true;
	/**
	 * Set from the picker handler; goToNextActivity and cancelAndExit call it directly, and
	 * onPrepareActivity returns false when the handler does not implement PreviewUiCallback.
	 */
	private PreviewUiCallback previewCallback = null;

	@Override
	protected boolean onPrepareActivity(Bundle savedInstanceState) {
		BaseImageOpt imageOpt = MainApp.getInstance().getPhotoSelectHolder().getHandler();
		// An absent handler, or one that is not a PreviewUiCallback, makes onPrepareActivity
		// return false with nothing else set up.
		if (imageOpt != null && (imageOpt instanceof PreviewUiCallback)){
			previewCallback = (PreviewUiCallback)imageOpt;
			takePhotoPending = true;
			// After recreation the saved values replace the defaults; a missing key falls back to
			// an empty string or to pending = true.
			if (savedInstanceState != null) {
				localTmpDir = savedInstanceState.getString("localTmpDir", "");
				localTmpImgFileName = savedInstanceState.getString("localTmpImgFileName", "");
				takePhotoPending = savedInstanceState.getBoolean("takePhotoPending", true);
			}
		}else {
			return false;
		}
		return true;
	}

	/**
	 * Overrides the cache check to report no shortage; onActivityReady calls
	 * super.isCacheSpaceLow() directly when it needs the real answer.
	 */
	@Override
	protected boolean isCacheSpaceLow() {
		//不检查
		return false;
	}

	@Override
	protected boolean onActivityReady() {
		if (takePhotoPending) {
			// When space is low only a toast is shown and takePhotoPending stays true, so no
			// capture starts and the activity does not exit.
			if (super.isCacheSpaceLow()) {//判断SD卡空间是否足够
				showToast(getString2(R.string.not_enough_cache_cc_restart));
			} else {
				// takePhotoPending is cleared as soon as the permission request is issued, before
				// the camera returns, so a later onActivityReady does not launch a second capture.
				if (startTakePhoto())
					takePhotoPending = false;
				else
					cancelAndExit();
			}
		}
		return true;
	}
	
	/**
	 * Returns false after a toast when external storage is not mounted, or when building the paths
	 * or requesting the permission throws; the caller then exits through cancelAndExit.
	 */
	private boolean startTakePhoto() {
		boolean b = true;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// With image backup on the photo goes to the U_IMAGE directory, otherwise to
				// U_IMG; TakePhotoOrRecordActivity makes the same choice.
				if (getMainApp().isImageBackupEnabled()) {
					localTmpDir = getMainApp().getFileUtils().getDirectory("U_IMAGE");
				} else {
					localTmpDir = getMainApp().getFileUtils().getDirectory("U_IMG");
				}

			    File dirZ = new File(localTmpDir);
				if (!dirZ.exists()){
					AppLog.wtf("debugTest", "TakePhotoTmpActivity(" + "startTakePhoto" + ") : " + dirZ.mkdirs());
				}
				// The name is the letter p plus the current epoch milliseconds, so captures made
				// in different milliseconds get distinct files.
				this.localTmpImgFileName = "p" + System.currentTimeMillis() + ".jpg";
				final File imageFile = new File(dirZ, localTmpImgFileName);

		    	// The capture intent starts only after CAMERA is granted. onDenied cancels and exits,
		    	// and startTakePhoto has already returned true by then.
		    	PermissionRequester.request(this, new String[]{
		    			Manifest.permission.CAMERA
		    	}, "", new PermissionCallback() {
					@Override
					public void onGranted() {
						// Request code 1 is the only code onActivityResult handles on success.
						startActivityForResult(FileIntentUtil.createImageCaptureIntent(TakePhotoActivity.this, imageFile), 1);
					}

					@Override
					public void onDenied() {
						cancelAndExit();
					}

					@Override
					public boolean onShowRationale(String[] permissions) {
						return false;
					}
				});
	        } catch (ActivityNotFoundException e) {
	        	showToast(getString2(R.string.save_path_not_found));
				e.printStackTrace();
				AppLog.error("TakePhotoTmpActivity", "ActivityNotFoundException " + e.getMessage());
				b = false;
		    } catch (Exception e) {
	        	showToast(getString(R.string.save_path_not_found));
		        e.printStackTrace();
				AppLog.error("TakePhotoTmpActivity", "Exception " + e.getMessage());
				b = false;
		    }
		}else
		{
			showToast(getString2(R.string.sdcard_not_found));
			AppLog.error("没有存储卡");
			b = false;
		}
		return b;
	}

	@Override
	protected void registerMessageHandlers() {
		// 没有子协议
	}

	/**
	 * These keys must match the ones read back in onPrepareActivity.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTmpDir", localTmpDir);
		outState.putString("localTmpImgFileName", localTmpImgFileName);
		outState.putBoolean("takePhotoPending", takePhotoPending);
	}
	

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		String logMsg = "TakePhotoTmpActivity, onActivityResult, result= " + result + ", request=" + request;
		// Any non-OK result, whatever the request code, cancels and exits; an OK result with a
		// code other than 1 does nothing.
		if (result == RESULT_OK) {
			switch (request) {
			case 1: {
				takePhotoPending = false;
				String photoPath = localTmpDir + localTmpImgFileName;
				long beginTime = System.currentTimeMillis();
				// The image is processed in place, with the same path as source and destination,
				// and the elapsed time is logged.
				FileUtils.processImageFile(photoPath, photoPath);
				AppLog.verbose("TakePhotoActivity onActivityResult total time =" + (System.currentTimeMillis() - beginTime));

				if (getMainApp().isImageBackupEnabled()){
					// With backup on, the media scanner is told about the new file so it can be
					// indexed.
					FileIntentUtil.notifyMediaScanner(this, new File(photoPath));
				}
				// processImage yields null if the file is missing, and goToNextActivity then takes
				// the backFromTakePhoto branch instead of delivering a path.
				String imgPath = processImage();
				goToNextActivity(imgPath);
				break;
			}
			}	
		} else {
			cancelAndExit();
		}

		AppLog.debug(logMsg);
		
		super.onActivityResult(request, result, data);
	}
	
	/**
	 * Checks that the expected file was really written and returns its absolute path, or null when
	 * it does not exist.
	 */
	private String processImage() {
		String imgPath = null;
		String filePath = localTmpDir + localTmpImgFileName;
		String logMsg = "TakePhotoActivity, processImage, localTmpDir= " + localTmpDir + ", localTmpImgFileName= " + localTmpImgFileName + ", filePath= " + filePath;
		File photo = new File(filePath);
		if (!photo.exists()) {
			AppLog.error(logMsg + ", photo file does not exist.");			
		} else {
			AppLog.verbose(logMsg);
			imgPath = photo.getAbsolutePath();
		}
		return imgPath;
	}
	
	/**
	 * A null or empty path returns via backFromTakePhoto. Otherwise the path is appended to the
	 * handler's media data before previewCallback.onOpenFile receives it. Both branches then close
	 * this activity.
	 */
	private void goToNextActivity(String path){
		String logMsg = "TakePhotoTmpActivity, goToNextActivity, path= "+path;
		if (TextUtils.isEmpty(path)) {
			ActivitySwitcher.backFromTakePhoto(this);
		} else {
			MainApp.getInstance().getPhotoSelectHolder().getHandler().getMediaData().addPath(path);
			previewCallback.onOpenFile(new WeakReference<>(TakePhotoActivity.this), path);
		}
		AppLog.debug(logMsg);
		onBackPressed();

		switchToLastActivity();
	}
	
	/**
	 * Releases the handler's media data and reports cancellation before closing; it is reached
	 * from a denied permission, a failed start or a non-OK camera result.
	 */
	private void cancelAndExit() {
		MainApp.getInstance().getPhotoSelectHolder().getHandler().getMediaData().release();
		previewCallback.onCancel(new WeakReference<>(this));
		onBackPressed();

		switchToLastActivity();
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	
}
