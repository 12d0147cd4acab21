package com.taltevan.viewData.picker;

import com.taltevan.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 相册预览界面点击发送按钮时调用
 * 
 */
public interface SendUiCallback {
	/**
	 * 当用户在预览页面点击“发送”按钮时触发，回到之前的对话界面
	 * 
	 * @param act 页面对象
	 */
	public void onSendFromPreview(WeakReference<BaseActivity> act);

	/**
	 * The capture screen was closed without sending.
	 */
	public void onClose(WeakReference<BaseActivity> act);
}
