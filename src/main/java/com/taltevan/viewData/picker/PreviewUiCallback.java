package com.taltevan.viewData.picker;

import com.taltevan.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 从预览界面进行打开文件和打开文件夹的时候调用
 * 
 */
public interface PreviewUiCallback {
	/**
	 * 在预览页面点击“打开文件”时触发
	 * 
	 * @param actRef 页面对象
	 * @param strFilePath 文件路径
	 */
	public void onOpenFile(final WeakReference<BaseActivity> actRef, String strFilePath);

	/**
	 * 在预览页面点击“打开相册”时触发，注意与onOpenFile区分
	 * 
	 * @param actRef 页面对象
	 */
	public void onOpenAlbum(final WeakReference<BaseActivity> actRef);


	/**
	 * The photo capture was left without a photo.
	 */
	public void onCancel(final WeakReference<BaseActivity> actRef);
}
