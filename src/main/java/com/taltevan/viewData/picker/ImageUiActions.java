package com.taltevan.viewData.picker;

import com.taltevan.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * ImageUiActions接口内定义图片选择相关的基础操作，包括：
 * 
 * 1. 照片选择界面点击选中按钮，调用onSelectGridItemClick() 2.
 * 预览界面点击发送按钮，调用onPreviewSendBtnClick()
 * 
 */
public interface ImageUiActions extends ImageUiCallback {

	/**
	 * 用户点击照片选择界面已选择按钮时被调用
	 * 
	 * @param actRef 当前选择图片的Activity
	 * @param strFilePath 当前图片的文件路径
	 * @param position 当前图片的位置
	 */
	public void onSelectGridItemClick(WeakReference<BaseActivity> actRef, String strFilePath, int position);

	/**
	 * 用户在预览界面点“发送”按钮时被调用
	 * 
	 * @param actRef 当前选择图片的Activity
	 */
	public void onPreviewSendBtnClick(WeakReference<BaseActivity> actRef);

	/**
	 * 用户回到预览界面点击返回按钮时被调用，注意区别与 onPreviewBackPressed()
	 * 
	 * @param actRef 当前选择图片的Activity
	 */
	public void onPreviewDismissed(WeakReference<BaseActivity> actRef);

	/**
	 * 清除所有已经选择的照片记录
	 * 
	 */
	public void clearSelection();
}
