/*
 * Handles the default picking flow for the select and preview screens. Each callback first checks
 * that the activity reference is still valid, then navigates, toggles the selection or starts a
 * send. Sending goes through handleSendSelectedData, which subclasses override, or through
 * sendCurrentImage, which registers a take-photo message and shows a loading dialog. Nothing in
 * this class dismisses that dialog except the listeners added by registerUploadListeners; they
 * wait for the upload result and call onUploadFinished, which closes the photo screens and opens
 * the chat. Several paths read the chat title and id from the shared PhotoSelectHolder and reset
 * it only afterwards.
 */
package com.taltevan.viewData.imageOpt;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.PhotoAlbumActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.ActivityUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageUiCallback;
import com.taltevan.viewData.picker.ImageUiListener;
import com.taltevan.viewData.picker.PreviewUiCallback;
import com.taltevan.viewData.picker.SendUiCallback;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

import java.lang.ref.WeakReference;

/**
 * 图片选择的默认操作，对应图片选择的两个页面：选择图片列表页面和预览页面
 * 
 */
public class DefaultImageOpt extends BaseImageOpt implements ImageUiListener, PreviewUiCallback, SendUiCallback {
	/**
	 * Created lazily by showUploadDialog and reused; the upload listeners use its showing state to
	 * tell whether a send from here is waiting.
	 */
	private LoadingDialog uploadDialog = null;

	public DefaultImageOpt() {
		super();
	}

	/**
	 * ImageUiListener: 用户点击预览界面的返回按钮
	 */
	@Override
	public void onPreviewBackPressed(WeakReference<BaseActivity> actRef) {
		// Nothing happens once the activity is gone; otherwise the holder is reset only after
		// switching back.
		if (!ActivityUtils.isInvalid(actRef)) {
			actRef.get().switchToLastActivity();
			MainApp.getInstance().getPhotoSelectHolder().reset();
		}
	}

	/**
	 * ImageUiListener: 在选择界面用户点击预览或者选择按钮时被回调, 跳转至预览界面
	 */
	@Override
	public void onSelectGridItemClick(WeakReference<BaseActivity> actRef, String strFilePath, int nPosition) {

		TaltevanLog.info("mirror_zh", "DefaultImageUIOpt:onSelectGridItemClick:50:");
		if (ActivityUtils.isInvalid(actRef)) {
			TaltevanLog.error("mirror_zh", "DefaultImageUIOpt:onSelectGridItemClick:45:");
			return; // 它不合法
		} else {
			// Opens the preview at the clicked position with no callback; the file path is not
			// passed on.
			ActivitySwitcher.openPhotoPreview(actRef.get(), (ImageUiCallback) null, nPosition);
		}

	}

	/**
	 * ImageUiListener：在预览界面点“发送”按钮时被回调。
	 */
	@Override
	public void onPreviewSendBtnClick(WeakReference<BaseActivity> actRef) {

		if (ActivityUtils.isInvalid(actRef)) {
			TaltevanLog.error("mirror_zh", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
			return; // 它不合法
		} else {
			// The check also fails when nothing is selected, so an empty selection gets the
			// missing-file toast too.
			if (!allFilesExist()) {
				actRef.get().showToast(actRef.get().getString2(R.string.file_is_inexist));
				return;
			}
			// The send itself happens in handleSendSelectedData, which is empty in this class and
			// filled in by subclasses.
			handleSendSelectedData(actRef);
		}

	}

	/**
	 * ImageUiListener: 用户点击预览界面返回图标时，根据类型跳转界面
	 */
	@Override
	public void onPreviewBackAction(int nBackType, WeakReference<BaseActivity> actRef) {
		if (ActivityUtils.isInvalid(actRef)) {
			TaltevanLog.info("mirror_zh", "DefaultImageUIOpt:onPreviewBackActivity:70:");
		} else {
			// 0 goes back to the select screen, 2 and 3 leave the photo screens for the chat
			// stored in the holder, and every other value, 1 included, opens the main screen.
			switch (nBackType) {
			case 0:
				ActivitySwitcher.openPhotoSelect(actRef.get());
				break;
			case 2:
			case 3:
				MainApp.getInstance().getActivityStack().finishPhotoActivities();
				PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
				// The holder's title and subtitle give the chat name and user id; reset runs only
				// after they are read and the chat is opened.
				String name = holder.getTitleAndSubtitle()[0];
				String userId = holder.getTitleAndSubtitle()[1];
				ActivitySwitcher.switchToChatActivity(actRef.get(), name, userId);
				holder.reset();
				break;
			default:
				ActivitySwitcher.openMainActivityDefault(actRef.get());
				break;
			}

		}
	}

	/**
	 * ImageUiListener: 用户点击预览界面删除图标按钮时
	 */

	@Override
	public void onPreviewItemRemoved(ImageItem imageSelectedInfo, WeakReference<BaseActivity> activity) {
		if (!ActivityUtils.isInvalid(activity)) {
			// The item is not taken out of mediaData here; the photo screens are closed and the
			// holder is reset.
			activity.get().getMainApp().getActivityStack().finishPhotoActivities();
			MainApp.getInstance().getPhotoSelectHolder().reset();

		}
	}

	@Override
	public void onPreviewCheckChanged(boolean bIsChecked, String strFilePath) {
		TaltevanLog.info("mirror_zh", "DefaultImageUIOpt:onPreviewSelectedBtnClick:106:isChecked=" + bIsChecked);
		// No listener is passed, so a refused addition is only logged and the preview is not told.
		toggleSelection(strFilePath, bIsChecked, null);
	}

	/**
	 * ImageUiListener: 点击底部按钮，会根据按钮类型执行相应操作
	 */
	@Override
	public void onPreviewBottomAction(int nBottomType, String strFilePath, WeakReference<BaseActivity> activity) {

		if (ActivityUtils.isInvalid(activity)) {
			TaltevanLog.error("mirror_zh", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
			return; // 它不合法
		} else {
			// Checked before the type is looked at, so a missing file stops every bottom action,
			// including types with no case below.
			if (!allFilesExist()) {
				activity.get().showToast(activity.get().getString2(R.string.file_is_inexist));
				return;
			}
			// 0 and 3 send the whole selection, 2 sends only the first item through
			// sendCurrentImage, and other types do nothing.
			switch (nBottomType) {
			case 0:
			case 3:
				handleSendSelectedData(activity);
				break;
			case 2:
				sendCurrentImage(activity);
				break;
			}
		}

	}

	/**
	 * ImageUiListener: 点击预览文件，图片存在时打开编辑界面，否则给予提示
	 */
	@Override
	public void onPreviewFileClick(WeakReference<BaseActivity> actRef, String filePath) {
		if (ActivityUtils.isInvalid(actRef)) {
			TaltevanLog.error("mirror_zh", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
			return; // 它不合法
		} else {
			// A path whose file does not exist is treated as missing: the user is told and
			// the screen is closed.
			if (mediaData.isFileExists(filePath)) {
				ActivitySwitcher.openEditPhotoDefault(actRef.get(), filePath, 0);
			} else {
				actRef.get().showToast(actRef.get().getString2(R.string.file_is_inexist));
				actRef.get().backWithRelease();
			}
		}

	}

	@Override
	public void clearSelection() {
		// Only mediaData is released; the upload bookkeeping in pathUrlMap and pendingPaths is
		// left as it is, unlike in release.
		mediaData.release();
	}

	@Override
	public void onPreviewDismissed(WeakReference<BaseActivity> actRef) {

	}

	@Override
	public void onCancel(WeakReference<BaseActivity> actRef) {
		// the capture screen clears the selection and goes back itself
	}

	@Override
	public void onClose(WeakReference<BaseActivity> actRef) {
		// Closing the capture screen is handled like dismissing the preview, so overriding
		// onPreviewDismissed changes both.
		onPreviewDismissed(actRef);
	}

	// / -----------------PreviewUiCallback -----------------------/
	@Override
	public void onOpenFile(WeakReference<BaseActivity> activity, String strFilePath) {

		if (!ActivityUtils.isInvalid(activity)) {
			// The file path is not passed; only the activity is handed to openPhotoPreviewTypeTwo.
			ActivitySwitcher.openPhotoPreviewTypeTwo(activity.get());
		}
	}

	@Override
	public void onOpenAlbum(WeakReference<BaseActivity> actRef) {
		// 跳转到对话界面
		if (!ActivityUtils.isInvalid(actRef)) {
			PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
			String[] chatTitle = holder.getTitleAndSubtitle();
			if (chatTitle[0] == null) {
				// 没有对话信息时，返回主界面
				ActivitySwitcher.openMainActivityDefault(actRef.get());
				return;
			} else {
				ActivitySwitcher.switchToChatActivity(actRef.get(), chatTitle[0], chatTitle[1]);
				// After the chat opens, returnToPendingChat is also called with 1, which
				// onSendFromPreview does not do.
				ActivitySwitcher.returnToPendingChat(actRef.get(), 1);
			}
		}
	}

	/// -----------------SendUiCallback -----------------------/
	// 从预览界面点击
	@Override
	public void onSendFromPreview(WeakReference<BaseActivity> actRef) {
		// 跳转到对话界面
		if (!ActivityUtils.isInvalid(actRef)) {
			// Same routing as onOpenAlbum, but without the extra returnToPendingChat call.
			PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
			String[] chatTitle = holder.getTitleAndSubtitle();
			if (chatTitle[0] == null) {
				// 没有对话信息时，返回主界面
				ActivitySwitcher.openMainActivityDefault(actRef.get());
			} else {
				ActivitySwitcher.switchToChatActivity(actRef.get(), chatTitle[0], chatTitle[1]);
			}
		}

	}

	// ----------------utils function--------------/
	protected void handleSendSelectedData(WeakReference<BaseActivity> actRef) {

	}

	protected void sendCurrentImage(WeakReference<BaseActivity> actRef) {
		String sId;
		// Sends only the item at index 0 as a captured photo, so at least one item must exist and
		// it must be an ImageItem.
		ImageItem imgItem = (ImageItem) mediaData.getItem(0);
		// 获取当前需要发送的对话ID
		sId = MainApp.getInstance().getPhotoSelectHolder().getTitle();
		// Without a chat id nothing is sent and no dialog appears.
		if (TextUtils.isEmpty(sId)) {
			return;
		}
		ProcessMessage pm = ProcessMessage.createTakePhoto(sId, imgItem);
		if (null != pm) {
			// A null message is skipped, and the dialog below is shown either way.
			actRef.get().registerProcessMessage(pm);
		}
		showUploadDialog(actRef);
	}

	protected void showUploadDialog(WeakReference<BaseActivity> actRef) {
		if (!ActivityUtils.isInvalid(actRef)) {
			// One dialog is reused across sends, and a dialog already showing is left alone, so
			// repeated sends do not stack dialogs.
			if (uploadDialog == null) {
				uploadDialog = new LoadingDialog(actRef.get());
			}
			if (!uploadDialog.isShowing()) {
				// The timeout argument is 1000 * 10 = 10000; when it fires, an image-send error
				// toast is shown through the application context.
				uploadDialog.show(actRef.get().getString2(R.string.image_is_uploading_please_wait), 1000 * 10,
						new LoadingDialog.LoadingDialogCallback() {
							@Override
							public boolean onTimeout() {
								ClipboardHelper.showToast(MainApp.getInstance(), R.string.something_error_during_image_send);
								return true;
							}
						});
			}
		}
	}

	private void dismissUploadDialog() {
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}

	@Override
	public void registerUploadListeners(WeakReference<BaseActivity> actRef) {
		if (!ActivityUtils.isInvalid(actRef)) {
			actRef.get().registerCmdListener(7,
					new MessageHandler() {
						@Override
						public void handleMessage(Message msg) {
							ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
							switch (pm.getSubCMD()) {
							case 35:
								// Command 7, sub-command 35 and result code 0 end the wait. The
								// isShowing test lets only a send that raised this dialog trigger
								// navigation, and dismissing first means a repeated message finds
								// it closed and is ignored.
								if (pm.getResultCode() == 0 && uploadDialog != null && uploadDialog.isShowing()) {
									dismissUploadDialog();
									onUploadFinished(false);
								}
								break;
							}
						}
					});
			// This listener (the private chat's) leads back to the private chat.
			actRef.get().registerCmdListener(49,
					new MessageHandler() {
						@Override
						public void handleMessage(Message msg) {
							PmRequest pmRequest = PmRequest.fromBundle(msg.getData());
							switch (pmRequest.getSubCMD()) {
							case 35:
								// Same gating for command 49, using the chat signal instead of the
								// result code; here onUploadFinished opens the chat from page
								// data.
								if (pmRequest.getChatSignal() == 0 && uploadDialog != null && uploadDialog.isShowing()) {
									dismissUploadDialog();
									onUploadFinished(true);
								}
								break;
							}
						}
					});
		}
	}

	private void onUploadFinished(boolean bUseChat) {
		// Navigation only happens if a live album, select or preview screen is on top; otherwise
		// the upload result changes nothing.
		BaseActivity curActivity = getCurrentPhotoActivity();
		if (curActivity == null) {
			return;
		}

		BaseActivity acc = MainApp.getInstance().getActivityStack().getPreviousActivity();
		String name = MainApp.getInstance().getActivityStack().getPreviousActivityName();
		// An album screen directly below the current one is finished explicitly before the photo
		// screens are closed.
		if (name != null && name.equals(PhotoAlbumActivity.class.getName()) && acc != null) {
			acc.finish();
		}

		curActivity.getMainApp().getActivityStack().finishPhotoActivities();
		if (bUseChat) {
			// true opens the chat from the holder's page data; false switches to the chat named by
			// its title and subtitle.
			ActivitySwitcher.openSafeChat(curActivity, MainApp.getInstance().getPhotoSelectHolder().buildPageData());
		} else {
			String[] titleAndSubtitle = MainApp.getInstance().getPhotoSelectHolder().getTitleAndSubtitle();
			ActivitySwitcher.switchToChatActivity(curActivity, titleAndSubtitle[0], titleAndSubtitle[1]);
		}
		curActivity.finish();
		// Reset last, after buildPageData or getTitleAndSubtitle has read the holder.
		MainApp.getInstance().getPhotoSelectHolder().reset();
	}
}
