package com.taltevan.viewData.picker;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.mediadata.ImageItem;

import java.lang.ref.WeakReference;

/**
 * 回调函数，这里是用户操作后的回调函数
 * 
 */
public interface ImageUiCallback {
	/**
	 * 用户点击预览界面顶部箭头，重载此function来实现跳转界面操作
	 * 
	 * @param nBackType 点击类型
	 */
	public void onPreviewBackAction(int nBackType, WeakReference<BaseActivity> actRef);

	/**
	 * 用户点击预览界面底部按钮
	 * 
	 * @param nBottomType 按钮类型
	 * @param strImagePath 图片路径
	 */
	public void onPreviewBottomAction(int nBottomType, String strImagePath, WeakReference<BaseActivity> actRef);

	/**
	 * 当用户点击预览文件的时候触发，可以根据需要来做相应操作
	 * 
	 * @param actRef 当前选择图片的Activity
	 * @param strFilePath 当前选择图片的地址
	 */
	public void onPreviewFileClick(WeakReference<BaseActivity> actRef, String strFilePath);

	/**
	 * 注册与图片上传相关的监听
	 */
	public void registerUploadListeners(WeakReference<BaseActivity> actRef);

	/**
	 * 用户在预览页面点击选中按钮时被调用
	 */
	public void onPreviewCheckChanged(boolean bIsChecked, String strPickedFilePath);

	/**
	 * 当用户点击删除图标按钮时
	 * 
	 * @param imgSelectedInfo 当前选择图片的信息
	 * @param actRef 当前选择图片的Activity
	 */
	public void onPreviewItemRemoved(ImageItem imgSelectedInfo, WeakReference<BaseActivity> actRef);
}
