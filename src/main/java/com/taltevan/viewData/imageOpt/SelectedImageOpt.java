/*
 * Picks images for a later screen: single select with no send button and at most maxCount images.
 * On send it registers an image-list upload message with the picked paths and opens the custom
 * emoticon screen.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 用于定义已经选择完图片文件后的操作，将所选图片路径交给后续页面处理
 * 
 */
public class SelectedImageOpt extends DefaultImageOpt {
	private int maxCount;

	public SelectedImageOpt(int maxCount) {
		// The base constructor already called createUiParams while maxCount was still 0, so the
		// config is rebuilt now that maxCount holds the given value. With new SelectedImageOpt(1),
		// the second build sets maxCount to 1 and formats the limit message with 1.
		this.maxCount = maxCount;
		setUiParams(createUiParams());
	}

	@Override
	protected ImageSendConfig createUiParams() {
		String sendText = MainApp.getInstance().getResString(R.string.done);
		ImageSendConfig photoSendConfig = new PhotoSendConfig.PhotoSendBuilder().withShowSendButton(false)
				.withMaxCount(maxCount).withSpanCount(0).withSendText(sendText).withAllowMultiSelect(false)
				.build();
		return photoSendConfig;
	}

	@Override
	protected void handleSendSelectedData(WeakReference<BaseActivity> actRef) {
		BaseActivity currentActivity = actRef.get();
		if (null != currentActivity) {
			// 传递Image信息给相关页面
			int nCount = mediaData.getSelectedCount();
			ArrayList<String> arrPath = new ArrayList<String>();
			// Reads as many items as are selected, starting at index 0 of mediaData's items.
			for (int i = 0; i < nCount; i++) {
				arrPath.add(mediaData.getItem(i).getMediaPath());
			}
			currentActivity.registerProcessMessage(FileUploadPM.forImageList("", arrPath));
			ActivitySwitcher.openCustomEmoticon(currentActivity);
		}
	}
}
