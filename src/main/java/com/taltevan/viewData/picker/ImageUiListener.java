package com.taltevan.viewData.picker;

import com.taltevan.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * ImageUiListener在ImageUiActions的基础上增加预览界面的返回操作。
 */
public interface ImageUiListener extends ImageUiActions {
	/**
	 * 用户点击预览界面的返回箭头。
	 * 
	 */
	public void onPreviewBackPressed(WeakReference<BaseActivity> actRef);
}
