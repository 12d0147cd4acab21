/*
 * Extends the chat file record with video-transfer fields and changes where it is saved. saveToDb
 * records the hash key with the short video list background and inserts the record into the short
 * video file table, instead of queuing it on the flusher. applyVideoMessage fills the record from
 * a formatted media string, but only after checking that both file names in it resolve inside the
 * U_VIDEO storage folder. Download size and percent are updated by callers and cleared together,
 * along with state, by resetDownload.
 */
package com.taltevan.chatMsg;

import android.text.TextUtils;

import com.taltevan.chatMsg.format.MsgFormatter;
import com.taltevan.core.CoService;
import com.taltevan.objects.HashKeys;

import java.io.File;
import java.io.IOException;

public class VideoChatMsg extends ChatMsgBase {
	private long timestamp = 0;
	private int count = 0;
	private int duration = 0;
	private String fileName = null;
	private long fileSize = 0;
	private String fileSizeText = "";
	private String remoteUrl = null;
	private String localPath = null;
	private String fileId = "";
	private int digitId = 0;
	private int createTime = 0;
	private long downloadedSize = 0;
	private int percent = 0;
	private String tmpFilePath = "";
	private int saveState = 0;
	private int remainTime = 0;
	private int imFileId = 0;
	private int transferType = 0;

	public VideoChatMsg(CoService service, int type, int subType, int pageIndex,
			int pageCount) {
		super(service, type, subType, pageIndex, pageCount);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** The size as shown to the user (e.g. "1.2 MB"). */
	public void setFileSizeText(String fileSizeText) {
		this.fileSizeText = fileSizeText;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return this.localPath;
	}

	public void applyVideoMessage(ChatMessage message, String mediaUrl) {

		// Unlike the base applyMessage, the info string comes from the mediaUrl argument, not from
		// the message's parsed content.
		if (message == null || message.getParsedContent() == null
				|| TextUtils.isEmpty(mediaUrl)) {
			return;
		}

		String[] infos = MsgFormatter.parse(mediaUrl);
		if (infos == null) {
			return;
		}

		String videoPath = service.getStorageManager().getDirectory("U_VIDEO");
		// Both the file name at element 1 and the media name at element 5 must resolve inside the
		// video folder. A name such as "../x" that leaves it makes the call return with no field
		// changed.
		if (!isInFolder(videoPath, infos[1]) || !isInFolder(videoPath, infos[5])) {
			return;
		}

		setLocalFile(message.getFingerprint());
		setFileName(infos[1]);
		setRemoteUrl(infos[2]);
		// Overwritten below by the sender id, so the stored page index ends as the sender id.
		// Element 3 must still parse as an int.
		setPageIndex(Integer.parseInt(infos[3]));
		setPosition(Integer.parseInt(infos[4]));
		setMediaUrl(infos[5]);
		setStartTime(Long.parseLong(infos[6]));
		setCount(Integer.parseInt(infos[7]));
		setDuration(Integer.parseInt(infos[8]));
		setTimestamp(Long.parseLong(infos[9]));
		setRetryCount(Integer.parseInt(infos[10]));
		setTitle(infos[11]);
		setRank(message.getChatType());
		setPageIndex(message.getSendId());
		// Built by plain concatenation, the same way isInFolder joins folder and name, so these
		// are the paths that were checked.
		setLocalPath(videoPath + fileName);
		setExtraInfo(videoPath + getMediaUrl());

		// *************session id*************
		int targetId = message.getTargetId();
		// Same peer rule as the base class: the sender replaces the target when the target is the
		// current user.
		if (targetId == service.getUserSession().userId) {
			targetId = message.getSendId();
		}

		setMessage(HashKeys.makeKey(message.getChatType(),
				targetId));
		int fileType = message.getDayKey();
		setFileType(fileType);
		setHidden(true);
		saveToDb();
	}

	/**
	 * Resolves both paths canonically, so ".." and symlinks are followed, and returns true if the
	 * target is the folder itself or lies below it. The added separator keeps folder "/s/v" from
	 * matching "/s/vx/a". For example, folder "/s/v/" with name "../a" resolves to "/s/a" and
	 * fails. Empty names pass, and an IOException counts as outside.
	 */
	private static boolean isInFolder(String folder, String name) {
		if (TextUtils.isEmpty(name)) {
			return true;
		}
		try {
			String base = new File(folder == null ? "" : folder).getCanonicalPath();
			String target = new File((folder == null ? "" : folder) + name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void saveToDb() {
		service.getObjectManager().getShortVideoListBackground().recordHashKey(this);
		service.getDataManager().getShortVideoFileDb().insert(this);
	}

	@Override
	public void enqueue() {
		super.enqueue();
		service.getObjectManager().getShortVideoListBackground().recordHashKey(this);
	}

	/** The server's id of the video file; it also names the file's download task. */
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		// Null becomes empty, so getFileId and getTaskId never return null.
		this.fileId = fileId == null ? "" : fileId;
	}

	public String getTaskId() {
		return fileId;
	}

	public void setImFileId(int imFileId) {
		this.imFileId = imFileId;
	}

	public int getDigitId() {
		return digitId;
	}

	public void setDigitId(int digitId) {
		this.digitId = digitId;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	/** Where the file is written while it downloads. */
	public String getTmpFilePath() {
		return tmpFilePath;
	}

	public void setTmpFilePath(String tmpFilePath) {
		// Null is stored as empty, matching the initial value.
		this.tmpFilePath = tmpFilePath == null ? "" : tmpFilePath;
	}

	public int getSaveState() {
		return saveState;
	}

	public void setSaveState(int saveState) {
		this.saveState = saveState;
	}

	/** Seconds until the file expires on the server. */
	public int getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	/** 0 download, 1 upload. */
	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	/** Starts the download over: nothing downloaded, state 0. */
	public void resetDownload() {
		downloadedSize = 0;
		percent = 0;
		// Only size, percent and state are reset; tmpFilePath, saveState and the remaining fields
		// keep their values.
		setState(0);
	}
}
