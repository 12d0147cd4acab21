/*
 * Tracks outgoing secure chat messages from sending until the server confirms them or they time
 * out, and mirrors each pending one in the safe-send database. Entries come in through
 * addSendingMsg or loadFromDb, keyed by chat key plus client time. A worker polling every second
 * fails entries that are more than three minutes old by server time, and resends entries that have
 * been idle past fifteen seconds, but only after scheduleResend has set the resending flag and
 * while the process state is 3. onSendConfirm applies the server's answer to the message, its
 * stored rows, its chat object and any attached web files, short videos and images.
 */
package com.taltevan.chatMsg;

import android.text.TextUtils;

import com.taltevan.chatMsg.format.MsgFormatter;
import com.taltevan.core.CoService;
import com.taltevan.db.safe.ImageCacheTable;
import com.taltevan.db.safe.MessageTable;
import com.taltevan.misc.CollectionUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.MessageCallback;
import com.taltevan.misc.MessageHandler;
import com.taltevan.misc.MessageWorker;
import com.taltevan.misc.ServiceHolder;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ChatImage;
import com.taltevan.objects.ChatObject;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.objmgr.background.WebFileListManager;
import com.taltevan.protocol.WebFileSender;
import com.taltevan.protocol.safechat.SafeChatSendProtocol;

import java.util.ArrayList;
import java.util.Hashtable;

public class SafeSendingMsgManager extends MessageWorker {
	private static final String TAG = SafeSendingMsgManager.class
			.getSimpleName();
	private int pollIntervalMs = 1000;
	private int timeoutSeconds = 15;
	/**
	 * Keyed by makeHashKey(chat key, client time); every access in this class goes through a
	 * synchronized method.
	 */
	private IndexedMap<String, SendingEntry> pendingMsgs = null;
	/**
	 * Holds entries whose first confirmation carried server id 0, until a confirmation with a
	 * non-zero id arrives.
	 */
	private IndexedMap<String, SendingEntry> retryMsgs = null;

	private MessageHandler handler = null;
	private CoService coService = null;
	private ServiceHolder listenerHub = null;

	/**
	 * Set by scheduleResend and cleared by the resend callback once the process state is no longer
	 * 3.
	 */
	private boolean resending = false;

	public SafeSendingMsgManager(CoService coService) {
		super(true);
		setInterval(pollIntervalMs);

		this.coService = coService;
		pendingMsgs = new IndexedMap<String, SendingEntry>();
		retryMsgs = new IndexedMap<String, SendingEntry>();

		handler = new MessageHandler();
		// what == 0: the message timed out and is marked as failed
		handler.addCallback(new MessageCallback() {
			@Override
			public void handleMessage(int banana, int watermelon, Object obj) {

				TaltevanLog
						.debug(TAG, "SafeSendingMsgManager(onHandler): set msg state FAIL");

				SendingEntry entry = (SendingEntry) obj;
				ChatMessage msg = entry.getMessage();
				String msgKey = entry.getMsgKey();
				TaltevanLog
						.verbose(TAG,
								"SafeSendingMsgManager fail time out : _hashKey="
										+ msgKey + ",recId = " + msg.getTargetId()
										+ ",sendId=" + msg.getSendId());

				// The entry was stored under the client time, so that value rebuilds its key. The
				// row deleted here is then written again under the fingerprint with state 3 and
				// pending id 0, the same values onSendConfirm uses for a failure.
				removeSendingMsg(msgKey, msg.getClientTime());
				msg.setMediaType(3);
				msg.setPendingId(0);
				coService.getDataManager().getSafeSendMsgDb()
						.insertMsg(msg.getFingerprint(), msgKey, msg);

				coService.getDataManager().getCogroupTable(msgKey)
						.save(msg);
				coService.getChatSessionManager().pushMsgUpdate(
						msgKey, msg);

				ChatObject chatObject = coService.getObjectManager()
						.getChatObject(msgKey);

				if (chatObject.applyAtMessage(msg, false)) {
					coService.refreshObject(chatObject);
				}

				coService.getChatSessionManager().notifyChanged(
						chatObject.getKey());
			}
		});

		// what == 1: resend the message while the session is running
		handler.addCallback(new MessageCallback() {
			@Override
			public void handleMessage(int banana, int watermelon, Object obj) {
				SendingEntry entry = (SendingEntry) obj;

				// Once the state check fails the flag stays false, so later resend requests do
				// nothing until scheduleResend runs again.
				if (resending) {
					resending = coService.getProcessStateManager()
							.getState() == 3;
					if (resending) {
						TaltevanLog.debug(TAG,
								"SafeSendingMsgManager(onHandler): RESEND");
						SafeChatSendProtocol.sendEncryptChatContent(
								entry.getMsgKey(), entry.getMessage());
					}
				}
			}
		});

		listenerHub = new ServiceHolder(coService);
		listenerHub.setListener(new ServiceHolder.Listener() {
		});
	}

	private static String makeHashKey(String msgKey, int sendId) {
		return msgKey + "&" + sendId;
	}

	private static String[] splitHashKey(String hashKey) {
		String[] result = null;
		if (!TextUtils.isEmpty(hashKey)) {
			// The last '&' is used because the numeric tail contains none, so a key that holds '&'
			// still splits correctly: "a&b&42" gives "a&b" and "42". Null, empty or '&'-free input
			// gives null.
			int separator = hashKey.lastIndexOf("&");
			if (separator >= 0) {
				result = new String[] {
						hashKey.substring(0, separator),
						hashKey.substring(separator + "&"
								.length()) };
			}
		}
		return result;
	}

	public void loadFromDb() {
		IndexedMap _map = coService.getDataManager()
				.getSafeSendMsgDb().loadAll(coService);
		if (_map != null) {
			int nEntry = _map.size();
			for (int i = 0; i < nEntry; ++i) {
				Object[] pp = (Object[]) _map.valueAt(i);
				TaltevanLog.wtf("sendingMsgMgr",
						"initSafeSendingMsgFromDB,   " + i + ": hk="
								+ pp[0] + ", fp="
								+ ((ChatMessage) pp[1]).getFingerprint()
								+ ", time="
								+ ((ChatMessage) pp[1]).getClientTime()
								+ ", state="
								+ ((ChatMessage) pp[1]).getMediaType());
				// Each value holds the chat key and the message. The rows are already stored, so
				// they are not written again, and the worker starts once, after the last entry; a
				// null or empty result starts nothing.
				putSendingMsg((String) pp[0], (ChatMessage) pp[1],
						false, i == nEntry - 1);
			}
		}
	}

	public void addSendingMsg(String msgKey, ChatMessage msg) {
		putSendingMsg(msgKey, msg, true, true);
	}

	private synchronized void putSendingMsg(String msgKey,
			ChatMessage msg, boolean saveToDb, boolean shouldNotifyListener) {
		// A message with the same chat key and client time replaces the earlier entry, and the new
		// entry's idle timer starts now.
		String hashKey = makeHashKey(msgKey, msg.getClientTime());
		SendingEntry entry = new SendingEntry(hashKey, msgKey,
				msg);
		pendingMsgs.put(hashKey, entry);

		if (saveToDb) {
			TaltevanLog.debug("sendingMsgMgr",
					" addSendMsgInner :_msg--- "
							+ msg.getParentFingerprint());
			coService.getDataManager().getSafeSendMsgDb()
					.insertMsg(hashKey, msgKey, msg);
		}

		if (shouldNotifyListener)
			startWork();
	}

	/**
	 * sendId must equal the client time the entry was added with, since that built its key. The
	 * database row under that key is deleted whether or not an entry was found.
	 */
	public synchronized void removeSendingMsg(String msgKey, int sendId) {
		String hashKey = makeHashKey(msgKey, sendId);
		pendingMsgs.remove(hashKey);
		coService.getDataManager().getSafeSendMsgDb()
				.deleteByKey(hashKey);
	}

	public synchronized void removeByMsgKey(String msgKey) {
		// Walks backwards so that removeAt does not shift indices still to be visited; keys that
		// do not split are skipped.
		for (int i = pendingMsgs.size() - 1; i >= 0; i -= 1) {
			String hashKey = pendingMsgs.keyAt(i);
			String[] keys = splitHashKey(hashKey);
			if ((keys != null) && (keys[0].equals(msgKey))) {
				pendingMsgs.removeAt(i);
				coService.getDataManager().getSafeSendMsgDb()
						.deleteByKey(hashKey);
			}
		}
	}

	/**
	 * @param msgKey
	 * @param sendId
	 * @param clientTime
	 * @param serverError
	 * @param serverId
	 *            此值为0，代表服务器返回的消息ID为非法的。
	 * @param success
	 */
	public synchronized void onSendConfirm(String msgKey, int sendId,
			int clientTime, int serverError, int serverId, boolean success,
			boolean hasSendListChanged) {

		// A first confirmation finds the entry in pendingMsgs; with server id 0 the entry is
		// parked in retryMsgs, but the message is still updated below. A repeat confirmation finds
		// it only in retryMsgs: id 0 again returns with no change, and a non-zero id ends the
		// retry. Unknown keys are ignored.
		boolean canRemove = true;

		String hashKey = makeHashKey(msgKey, sendId);
		SendingEntry entry = pendingMsgs.get(hashKey);

		if (entry == null) {
			entry = retryMsgs.get(hashKey);
			if (entry == null)
				return;
			canRemove = false;
		}

		if (canRemove) {
			if (serverId == 0) {
				retryMsgs.put(hashKey, entry);
				TaltevanLog
						.debug("msgInfo",
								"SafeSendingMsgManager first serverID为0");
			}
			removeSendingMsg(msgKey, sendId);
		} else {
			if (serverId == 0) {
				TaltevanLog
						.debug("msgInfo",
								"SafeSendingMsgManager second serverID为0");
				return;
			}
			TaltevanLog.debug("msgInfo",
					"SafeSendingMsgManager third serverID normal");
			retryMsgs.remove(hashKey);
		}

		int state = success ? 2 : 3;
		int pending_id = success ? -1 : 0;
		ChatMessage msg = entry.getMessage();
		TaltevanLog.debug(
				"msgInfo",
				"SafeSendingMsgManager, hashKey=" + msgKey
						+ " fp=" + msg.getFingerprint() + " state=" + state
						+ " , " + clientTime + " , " + serverId);

		msg.setMediaType(state);
		msg.setPendingId(pending_id);

		msg.setStatus(serverError);
		msg.setPosition(serverId);
		msg.setTimestamp(clientTime);

		// On success the safe-send row under the fingerprint is dropped. On failure it is written
		// under the fingerprint, so the message stays recorded as failed.
		if (success)
			coService.getDataManager()
					.getSafeSendMsgDb()
					.deleteByKey(msg.getFingerprint());
		else {
			coService.getChatSessionManager().notifyChanged(msgKey);
			coService.getDataManager().getSafeSendMsgDb()
					.insertMsg(msg.getFingerprint(), msgKey, msg);
		}
		ChatMessage params = msg.getParent();
		MessageTable messageTable = this.coService.getDataManager()
				.getCogroupTable(msgKey);
		// When the message replaces an earlier record, that record gets the same state and is
		// removed from the chat table and the safe-send table. This goes through the parent object
		// if there is one, or otherwise through the parent fingerprint alone.
		if (params != null) {
			params.setMediaType(state);
			params.setPendingId(pending_id);
			coService.getChatSessionManager().pushMsgUpdate(msgKey,
					params);
			messageTable.deleteByFingerprint(params.getFingerprint());
			coService.getDataManager().getSafeSendMsgDb()
					.deleteByKey(params.getFingerprint());
			TaltevanLog.debug("msgInfo",
					"img msg send confirm, newFp="
							+ msg.getFingerprint() + " oldFp="
							+ params.getFingerprint());
		} else {
			String parFp = msg.getParentFingerprint();
			if (parFp != null) {
				messageTable.deleteByFingerprint(parFp);
				coService.getDataManager().getSafeSendMsgDb()
						.deleteByKey(parFp);
			}
		}
		msg.setCategory(hasSendListChanged ? 1 : 0);
		// A successful confirmation with server id 0 removes the message from the chat table
		// instead of saving it.
		if (msg.getPosition() == 0 && success) {
			messageTable.deleteByFingerprint(msg
					.getFingerprint());
		} else {
			messageTable.save(msg);
		}
		coService.getChatSessionManager().pushMsgUpdate(msgKey, msg);

		ChatObject chatObject = coService.getObjectManager()
				.getChatObject(msgKey);
		// Only a message at least as new as the chat's newest id moves that id forward and sets
		// the draft to its display text. An older one refreshes the chat object only if
		// applyAtMessage reports a change.
		if (chatObject.getMaxMsgId() <= clientTime) {
			chatObject.updateMaxMsgId(clientTime);
			chatObject.setDraft(msg.getParsedContent().getDisplayText(
					coService));
			chatObject.applyAtMessage(msg, true);
			coService.refreshObject(chatObject);

		} else {
			if (chatObject.applyAtMessage(msg, false)) {
				coService.refreshObject(chatObject);
			}
		}
		processWebFileConfirm(success, msg.getFingerprint());
		processShortVideoConfirm(msg);
		clearSendFlag(msgKey, serverId, msg);
		String _fileList = msg.buildFileList();
		if (!TextUtils.isEmpty(_fileList)) {
			// The file list needs at least two comma-separated values. The first two are stored in
			// the target's image cache together with the message's send id, client time and
			// position.
			String[] fps = _fileList.split(",");
			ImageCacheTable _imageT = CoService
					.getInstance().getDataManager()
					.getImageCacheTable(msg.getTargetKey());
			if (_imageT != null) {
				_imageT.add(new ChatImage(msg
						.getSendId(), fps[0], fps[1], msg
						.getClientTime(), msg.getPosition(),
						1));
			}
		}
	}

	private void clearSendFlag(String targetKey, int mid, ChatMessage msg) {
		if (msg.getReadOnly()) {
			coService.getChatSessionManager().setSendFlag(targetKey,
					mid, false);
		}
	}

	private void processWebFileConfirm(boolean success, String fp) {
		WebFileListManager webFileMgr = coService.getObjectManager()
				.getWebFileListManager();
		ChatMsgBase _file = webFileMgr.findFileByKey(fp);
		if (_file == null) {
			TaltevanLog
					.debug("SafeSendingMsgManager processWebFileMsgConfirm _file == null !");
			return;
		}
		// Success sets state 8 and updates the file record when extra info is present, and sets
		// state 0 when it is not; failure sets state 9. The file is queued and announced in every
		// case but sent only on success.
		if (success) {
			if (_file.getExtraInfo() != null
					&& !_file.getExtraInfo().equals("")) {
				_file.setState(8);
				DataHelper.updateFile(coService, _file,
						true);
			} else {
				_file.setState(0);
			}
		} else {
			_file.setState(9);
		}
		_file.enqueue();
		webFileMgr.sendFileUpdate(_file);
		if (success)
			WebFileSender.send(coService, _file);
	}

	private void processShortVideoConfirm(ChatMessage msg) {
		// parseData runs first so that the parsed content reflects the message. Each entry that
		// parses, and whose getModId value is not -1, gets state 0 or 8 depending on whether its
		// extra info is empty, whatever the confirm result.
		msg.parseData();
		ArrayList<String> fileList = msg.getParsedContent().getStringList();
		if (!CollectionUtil.isEmpty(fileList)) {
			for (int i = 0; i < fileList.size(); i++) {
				String vPath = fileList.get(i);
				String[] vInfoList = MsgFormatter
						.parse(vPath);
				if (vInfoList == null)
					continue;
				int nsId = MsgFormatter.getModId(vInfoList);
				int vIndex = MsgFormatter.getSubId(vInfoList);
				if (nsId != -1) {
					VideoChatMsg videoChatMsg = coService
							.getObjectManager().getShortVideoListBackground()
							.getOrCreateVideoByKey(nsId, vIndex, msg.getTargetId());
					TaltevanLog.verbose(
							"qlw SafeSendingMsgManager processShortVideoMsgConfirm  file="
									+ videoChatMsg);
					if (TextUtils.isEmpty(videoChatMsg.getExtraInfo())) {
						videoChatMsg.setState(0);
					} else {
						videoChatMsg.setState(8);
					}
					TaltevanLog
							.info("sendingMsgMgr",
									"confirmSendMsg, sShortVideoMsgConfirm, nsID="
											+ nsId + ", fileName="
											+ videoChatMsg.getFileName()
											+ ", fp="
											+ msg.getFingerprint()
											+ " state="
											+ videoChatMsg
													.getState());
					videoChatMsg.enqueue();
				}
			} // for
		} // if
	}

	@Override
	protected synchronized boolean doWork() {
		int nEntries = pendingMsgs.size();
		if (nEntries == 0)
			return false;

		for (int i = 0; i < nEntries; ++i) {
			SendingEntry entry = pendingMsgs.valueAt(i);
			// Stale is checked first, so a message past three minutes is failed rather than
			// resent. touch resets the idle timer, so an entry is resent at most once per fifteen
			// seconds instead of on every one-second poll.
			if (entry.isStale()) {
				handler.sendMessage(0, 0, 0, entry);
			} else if (entry.isExpired()) {
				entry.touch();
				handler.sendMessage(1, 0, 0, entry);
			}
		}
		return true;
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onStop() {
	}

	public synchronized void scheduleResend() {
		Hashtable<Object, Long> userId2TimeMap = new Hashtable<Object, Long>();

		// Backdating by 13 s makes an entry look expired 2 s from now. For three messages to one
		// target, the offsets 0, 1000 and 2000 ms make them due after about 2, 3 and 4 s, and each
		// other target starts again at 0.
		long startTimestamp = System.currentTimeMillis() + 2000
				- timeoutSeconds * 1000;

		for (int i = 0; i < pendingMsgs.size(); ++i) {
			SendingEntry entry = pendingMsgs.valueAt(i);
			ChatMessage msg = entry.getMessage();
			// messages to the same target are spaced one second apart
			Long curTime = userId2TimeMap.get(msg.getTargetId());
			if (curTime == null)
				curTime = 0L;
			else
				curTime += 1000;
			userId2TimeMap.put(msg.getTargetId(), curTime);
			entry.setTimestamp(startTimestamp + curTime);
		}
		resending = true;
	}

	class SendingEntry {
		private String hashKey = null;
		private String msgKey = null;
		private long timestamp = 0;
		private ChatMessage message = null;

		SendingEntry(String hashKey, String msgKey, ChatMessage message) {
			this.hashKey = hashKey;
			this.timestamp = System.currentTimeMillis();
			this.msgKey = msgKey;
			this.message = message;
		}

		String getMsgKey() {
			return this.msgKey;
		}

		ChatMessage getMessage() {
			return message;
		}

		void touch() {
			timestamp = System.currentTimeMillis();
		}

		void setTimestamp(long ts) {
			timestamp = ts;
		}

		/**
		 * Measured from creation, the last touch or the time set by scheduleResend. An entry
		 * touched at 10 000 ms expires once the clock passes 25 000 ms.
		 */
		boolean isExpired() {
			return System.currentTimeMillis() - timestamp > timeoutSeconds * 1000;
		}

		/**
		 * Compares server seconds with the message's client time, so touch and setTimestamp have
		 * no effect on it.
		 */
		boolean isStale() {
			// sending msg that is taking longer than 3 minutes
			return TimeUtil.getServerSeconds()
					- message.getClientTime() > 3 * 60;
		}
	}
}
