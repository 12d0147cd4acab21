/*
 * Keeps the state of one image-picking session and the steps shared by the picking scenes.
 * mediaData holds the listed and selected images, pendingPaths holds paths whose upload is
 * running, and pathUrlMap maps each uploaded path to its URL. Upload results move a path from
 * pendingPaths into pathUrlMap, or just drop it on failure. getUnsentPaths and getUploadedUrls
 * read both sets to decide what still needs sending. Subclasses choose their UI configuration by
 * overriding createUiParams and decide where selecting, forwarding and sending lead; release
 * clears the bookkeeping when the session ends.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.PhotoAlbumActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ActivityUtils;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.FileMessage;
import com.taltevan.processPM.MediaUploadTask;
import com.taltevan.viewData.mediadata.MediaItem;
import com.taltevan.viewData.mediadata.MediaData;
import com.taltevan.viewData.picker.ImageSendConfig;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * BaseImageOpt 指代相册的多种功能，不同场景下的行为由此类继承相应实现完成，包括： 1.
 * 个人/群聊天界面点击选择相册图片，使用DefaultImageOpt；
 *
 */
abstract public class BaseImageOpt {

	// 存储当前已经选择的图片
	protected MediaData mediaData;
	/**
	 * Built in the constructor through createUiParams, which runs before any subclass field is
	 * assigned; SelectedImageOpt therefore sets it again once its own field holds its value.
	 */
	private ImageSendConfig uiParams;

	/**
	 * Paths whose upload has started and not yet reported back; with pathUrlMap it gives each path
	 * one of three states: pending, uploaded, or neither.
	 */
	private ObjectList<String> pendingPaths = new ObjectList<String>();
	// 已经上传完文件
	private IndexedMap<String, String> pathUrlMap = new IndexedMap<String, String>();
	protected boolean sendOriginal = false;

	/**
	 * createUiParams can be overridden, so an override runs here before the subclass constructor
	 * body; mediaData starts empty and may later be swapped through setMediaData.
	 */
	BaseImageOpt() {
		// 初始化UI界面
		uiParams = createUiParams();
		// 初始化变量
		mediaData = new MediaData();
	}

	public void setMediaData(MediaData data) {
		mediaData = data;
	}

	public MediaData getMediaData() {
		return mediaData;
	}

	// whether the album screen picks in selection mode, and whether a captured photo is fixed
	private boolean selectMode = false;
	private boolean fix = false;

	public void setSelectMode(boolean flag) {
		selectMode = flag;
	}

	public void setFix(boolean flag) {
		fix = flag;
	}

	public int getSelectedCount() {
		return mediaData == null ? 0 : mediaData.getSelectedCount();
	}

	public int getTotalCount() {
		return mediaData == null ? 0 : mediaData.getTotalCount();
	}

	public IndexedMap<String, String> getPathUrlMap() {
		return this.pathUrlMap;
	}

	public void putPathUrl(String path, String url) {
		pathUrlMap.put(path, url);
	}

	public void addPendingPath(String path) {
		pendingPaths.add(path);
	}

	/**
	 * Dropping the pending mark and then storing the URL makes the path count as uploaded for both
	 * getUnsentPaths and isUploadFailed.
	 */
	public void onUploadSuccess(String path, String url) {
		pendingPaths.remove(path);
		pathUrlMap.put(path, url);
	}

	/**
	 * Only the pending mark is dropped, so the path becomes neither pending nor uploaded:
	 * getUnsentPaths lists it again and isUploadFailed reports true.
	 */
	public void onUploadFailed(String path) {
		pendingPaths.remove(path);
	}

	/** Only a file that is still there can be previewed. */
	public boolean canPreview(String path) {
		return FileUtils.fileExists(path);
	}

	/** An upload that is neither running nor finished has failed (its pending mark was dropped). */
	public boolean isUploadFailed(String path) {
		// A path never passed to addPendingPath and never uploaded also gives true.
		return !pendingPaths.contains(path) && !pathUrlMap.containsKey(path);
	}

	public ObjectList<String> getPendingPaths() {
		return pendingPaths;
	}

	public boolean getOriginal() {
		return sendOriginal;
	}

	public void setOriginal(boolean flag) {
		sendOriginal = flag;
	}

	/**
	 * Returns the URLs of all listed items, not just the selected ones, in item order, and only
	 * when every one has been uploaded. A single missing URL gives null, and zero items give an
	 * empty array. For items A, B, C with A and C uploaded, the loop stops at B and returns null.
	 */
	public String[] getUploadedUrls() {
		String[] uploadedUrls = null;
		int iCount = getTotalCount();

		uploadedUrls = new String[iCount];

		for (int i = 0; i < iCount; i++) {
			String path = this.mediaData.getItem(i).getMediaPath();
			if (this.pathUrlMap.containsKey(path)) {
				uploadedUrls[i] = this.pathUrlMap.get(path);
			} else {
				return null;
			}
		}

		return uploadedUrls;
	}

	// ---------UI界面操作区--------------

	/**
	 * 各个操作界面所使用到的UI参数，修改由此方法进行
	 */
	protected ImageSendConfig createUiParams() {
		return new ImageSendConfig.ImageSendBuilder().build();
	}

	/**
	 * 获取相应操作界面所使用的控件参数，统一由此函数获取
	 * 
	 * @return
	 */
	public ImageSendConfig getUiParams() {

		// A missing config is rebuilt on each call but not stored, so repeated calls then return
		// different objects.
		return uiParams != null ? uiParams : createUiParams();
	}

	/**
	 * 设置当前操作所使用UI参数
	 */
	void setUiParams(ImageSendConfig uiParams) {
		this.uiParams = uiParams;
	}

	/**
	 * Lists, in item order, the paths of all items that are neither uploaded nor pending, and
	 * returns null rather than an empty array when there are none. For items A, B, C where A is
	 * uploaded and B is pending, the result is {C}.
	 */
	private String[] getUnsentPaths() {
		int iCount = this.mediaData.getTotalCount();
		List<String> pathList = new LinkedList<String>();
		for (int i = 0; i < iCount; i++) {
			String strPath = this.mediaData.getItem(i).getMediaPath();
			if (this.pathUrlMap.containsKey(strPath)) {
				continue;
			}
			if (this.pendingPaths.contains(strPath)) {
				continue;
			}
			pathList.add(strPath);
		}

		String[] arrUnsentPath = null;
		int nCount = pathList.size();
		if (nCount == 0) {
			return arrUnsentPath;
		} else {
			arrUnsentPath = new String[nCount];
			for (int i = 0; i < nCount; i++) {
				arrUnsentPath[i] = pathList.get(i);
			}
		}
		return arrUnsentPath;
	}

	// --------------------数据操作区------------------------

	// 定义选中回调函数
	public interface SelectionListener {
		void onSelectionFinished();

		void onCheckedResult(boolean flag);
	}

	// --------------------相册选择、就绪检查
	/**
	 * 首先将图片添加/删除到当前操作数据集合中，然后通过回调返回添加是否成功
	 * 
	 * @param filePath 需要添加/删除的文件路径
	 * @param isChecked true为添加，否则为删除
	 */
	public void toggleSelection(String filePath, boolean isChecked, SelectionListener selectionListener) {
		// 上传文件限制
		if (isChecked && !mediaData.canAdd(filePath, this.uiParams)) {
			// Only additions are checked against the limits in uiParams; on refusal the listener
			// hears false and onSelectionFinished is not called.
			TaltevanLog.error("mirror_zh", "ImageHandleUIOpt:onClickCheckedDataChanged:60: add error");
			if (null != selectionListener) {
				// 添加失败
				selectionListener.onCheckedResult(false);
			}
		} else {
			// Reached for every removal and for each accepted addition; the listener then hears
			// isChecked itself, so a removal also reports false, followed by onSelectionFinished.
			mediaData.setChecked(filePath, isChecked, uiParams.getCompressible());
			if (null != selectionListener) {
				selectionListener.onCheckedResult(isChecked);
				selectionListener.onSelectionFinished();
			}
		}
	}

	/**
	 * 判断选中的图片是否全部存在
	 */
	boolean allFilesExist() {
		// An empty selection counts as not ready, so callers show the same missing-file message
		// for it.
		if (getSelectedCount() == 0) {
			return false;
		}
		for (MediaItem imageItem : this.mediaData.getSelectedItems()) {
			if (!FileUtils.fileExists(imageItem.getMediaPath())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 当前顶层界面为相册相关界面且仍然有效时返回该界面，否则返回null
	 */
	BaseActivity getCurrentPhotoActivity() {
		// Only the album, select and preview screens qualify, and only while ActivityUtils still
		// reports them valid; any other top screen gives null.
		BaseActivity topActivity = MainApp.getInstance().getActivityStack().getTopActivity();
		boolean isJump = topActivity instanceof PhotoSelectActivity || topActivity instanceof PhotoPreviewActivity
				|| topActivity instanceof PhotoAlbumActivity;
		if (!isJump) {
			topActivity = null;
		} else {
			WeakReference<BaseActivity> actRef = new WeakReference<BaseActivity>(topActivity);
			if (ActivityUtils.isInvalid(actRef)) {
				topActivity = null;
			}
		}
		return topActivity;
	}

	/**
	 * 在用户点击发送的时候调用
	 * 
	 * @param activity 页面结构
	 * @param original 是否原图发送
	 */
	void startSendAction(BaseActivity activity, boolean original, boolean bChat) {
		// Queues only items that are neither uploaded nor pending; when none remain,
		// getUnsentPaths gives null and the task receives that null.
		MediaUploadTask task = MediaUploadTask.create(6);
		task.setPaths(getUnsentPaths());
		task.setOriginal(original);
		task.setChatMode(bChat);
		activity.registerProcessMessage(task);

	}

	/**
	 * 将选中的图片直接通过文件发送的方式转发出去
	 * 
	 * @param activity 页面对象
	 * @return 是否有图片被转发
	 */
	boolean forwardSelected(BaseActivity activity) {
		// Returns false without sending anything when nothing is selected; otherwise the selected
		// paths are copied into an array and sent as one file message to the chat whose hash key
		// the chat manager holds.
		List<String> pathList = mediaData.getSelectedPaths();
		if (pathList.size() == 0) {
			return false;
		}
		String[] filePathList = new String[pathList.size()];
		for (int i = 0; i < pathList.size(); i++) {
			filePathList[i] = pathList.get(i);
		}
		FileMessage fileMessage = FileMessage.create(4);
		fileMessage.setFilePaths(filePathList);
		fileMessage.setTarget(activity.getMainApp().getChatMsgManager().getHashKey());
		activity.registerProcessMessage(fileMessage);
		return true;
	}

	void saveSelection(BaseActivity activity) {
		if (null != activity) {
			// The selection is saved only when an activity is given, but the photo screens are
			// closed in either case.
			List<String> arrSelectedPath = mediaData.getSelectedPaths();
			MainApp.getInstance().getPhotoSelectHolder().save(activity, arrSelectedPath);
		}
		MainApp.getInstance().getActivityStack().finishPhotoActivities();
	}

	/**
	 * 释放数据集
	 */
	public void release() {
		// Clears the upload bookkeeping in both collections and then hands mediaData its own
		// release.
		if (pathUrlMap != null) {
			pathUrlMap.clear();
		}
		if (pendingPaths != null) {
			pendingPaths.clear();
		}
		if (mediaData != null) {
			mediaData.release();
		}
	}
}
