/*
 * Keeps an in-memory index of shared-file records (ChatMsgBase) for the chat service and turns
 * FileMessage commands arriving under message code 21 into downloads, stops, uploads, resumes,
 * deletions, forwards and list refreshes. Records are indexed by file id in filesById and by a key
 * joined from three ints in idByKey. Local uploads and forwards first get negative temporary ids
 * from nextTempId; processReplacement, registerWebFileMsg and fileUnderRealId later move them to
 * real ids and rewrite the linked chat messages. Transfers go to task managers owned by the
 * service, and some wait in pendingTasks until dispatchPendingTasks sees a response code. Each
 * change is reported to the UI process through sendPM, and FileFlusher batches the saving of
 * changed files that arrive within 500 ms of each other.
 */
package com.taltevan.objmgr.background;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.chatMsg.content.MsgBuilder;
import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.ObjectUtil;
import com.taltevan.objects.UserCategory;
import com.taltevan.objects.other.TranspondInfo;
import com.taltevan.offlinefile.OfflineFileCodec;
import com.taltevan.offlinefile.OfflineFileManager;
import com.taltevan.processPM.FileMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.protocol.DeleteHandler;
import com.taltevan.protocol.SendChatProtocol;
import com.taltevan.protocol.WebFileSender;
import com.taltevan.task.DownloadTask;
import com.taltevan.task.FileTransferTask;
import com.taltevan.task.ForwardTask;
import com.taltevan.task.MsgData;
import com.taltevan.task.OfflineFileTask;
import com.taltevan.task.callback.TaskCallback;
import com.taltevan.task.taskMgr.Task;
import com.taltevan.task.taskMgr.TaskManager;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网文列表后台管理器，维护网文状态。
 */

public class WebFileListManager extends BackgroundMgr {
    /**
     * Source of positive ids: nextId increments before returning, so while this is still 1 the
     * first id is 2. loadCounters replaces it with the stored maximum.
     */
    private int idCounter = 1;
    /**
     * nextTempId decrements before returning, so from -10 the first temporary id handed out is
     * -11.
     */
    private int tempIdCounter = -10;       // 负数是本地临时分配的ID
    private IndexedMap<Integer, ChatMsgBase> filesById;   // fileId -> file
    private IndexedMap<String, Integer> idByKey;          // joinKey -> fileId

    /**
     * File id to the string recordKey takes from getLocalFile(). The continue-upload and delete
     * branches use it as the fingerprint that finds the file's chat message, and findFileByKey
     * scans its values. Only recordKey writes it; findFile and clean leave it as it is.
     */
    private IndexedMap<Integer, String> keyById;
    /**
     * Each entry holds the request types still waiting for a response. dispatchPendingTasks drops
     * the entry once no types remain.
     */
    private IndexedMap<Integer, PendingTask> pendingTasks;  // fileId -> pendingTask
    private OfflineFileManager offlineFileManager;
    /**
     * A single flusher is built with this manager, so its flush can read live records through
     * lookupFile.
     */
    private FileFlusher flusher;
    /**
     * Holds one MsgData per key, created on first use by getOrCreateMsgData.
     */
    private IndexedMap<String, MsgData> msgDataCache;

    /**
     * The offline file manager is taken from the service once, here. The id counters keep their
     * starting values until loadCounters runs.
     */
    public WebFileListManager(CoService coService) {
        super(coService);
        idCounter = 1;
        filesById = new IndexedMap<>();
        idByKey = new IndexedMap<>();
        keyById = new IndexedMap<>();
        pendingTasks = new IndexedMap<>();
        msgDataCache = new IndexedMap<>();
        offlineFileManager = m_service.getOfflineFileManager();
        flusher = new FileFlusher(m_service, this);
    }

    /**
     * Makes later ids continue past the ids already stored. For example, a stored maximum of 57
     * makes the next nextId return 58, and a stored minimum of -15 makes the next nextTempId
     * return -16.
     */
    public void loadCounters() {
        idCounter = m_service.getDataManager().getFileDb().getMaxId();
        tempIdCounter = m_service.getDataManager().getFileDb().getMinId();
    }

    private int nextId() {
        idCounter++;
        return idCounter;
    }

    public int nextTempId() {
        tempIdCounter--;
        return tempIdCounter;
    }

    /**
     * Removes rather than only reads: takes the file out of filesById and its joined key out of
     * idByKey, and returns it, or null if the id is absent. Any keyById or pendingTasks entry for
     * the id is kept.
     */
    @Nullable
    private ChatMsgBase findFile(int fileId) {
        ChatMsgBase _file = filesById.remove(fileId);
        if (_file != null) {
            String _key = ChatMsgBase.joinKey(_file.getSubType(), _file.getPageIndex(), _file.getPageCount());
            idByKey.remove(_key);
        }
        return _file;
    }

    /**
     * A new file is indexed under the given id and under its joined key. An existing file has its
     * three fields overwritten in place and is indexed under its new joined key instead of the old.
     */
    public ChatMsgBase upsertFile(int fileId, int nsID, int fromID, int msgType) {
        ChatMsgBase _file = filesById.get(fileId);
        if (null != _file) {
            // The old joined key is dropped before the three fields change. Otherwise the old key
            // would still resolve to this id next to the new one.
            idByKey.remove(ChatMsgBase.joinKey(_file.getSubType(), _file.getPageIndex(), _file.getPageCount()));
            _file.setSubType(nsID);
            _file.setPageIndex(fromID);
            _file.setPageCount(msgType);
            idByKey.put(ChatMsgBase.joinKey(nsID, fromID, msgType), fileId);
        } else {
            _file = new ChatMsgBase(m_service, fileId, nsID, fromID, msgType);
            filesById.put(fileId, _file);
            String _key = ChatMsgBase.joinKey(nsID, fromID, msgType);
            idByKey.put(_key, fileId);
        }

        return _file;
    }

    /**
     * On a hit, the id stored under the joined key is used to fetch the record. On a miss, a fresh
     * positive id from nextId is assigned and both maps are filled, so repeated calls with the
     * same three values return the same record.
     */
    public ChatMsgBase getOrCreateByKey(int nsID, int fromID, int msgType) {
        String key = ChatMsgBase.joinKey(nsID, fromID, msgType);
        ChatMsgBase file;
        Integer _id = idByKey.get(key);
        if (_id != null) {
            file = filesById.get(_id);
        } else {
            _id = nextId();
            file = new ChatMsgBase(m_service, _id, nsID, fromID, msgType);
            filesById.put(_id, file);
            idByKey.put(key, _id);
        }
        return file;
    }

    /**
     * A sent file's temporary nsID gives way to the server's: the file is filed under its real key,
     * and its chat message names the real id too (the chat finds the file by it after a re-login).
     */
    public void fileUnderRealId(ChatMsgBase file, int realNsId) {
        // The chat message is looked up by the file's getMessage() and getLocalFile(). If there is
        // no message, or its media URL gives no info array, only the key maps are rewritten.
        ChatMessage msg = m_service.getChatMsgManager().findByFingerprint(file.getMessage(), file.getLocalFile());
        String[] info = msg == null ? null : WebFileParser.splitInfo(msg.getParsedContent().getMediaUrl());
        if (info != null) {
            // Slot 1 is the one writeFileInfo hands to MsgBuilder in the position where the upload
            // branch passes the ns id.
            info[1] = String.valueOf(realNsId);
            writeFileInfo(file.getMessage(), msg, info);
        }
        // The file is re-filed under the joined key of the new subType. The value stored is the
        // file's getMsgType(), and filesById is not touched.
        idByKey.remove(ChatMsgBase.joinKey(file.getSubType(), file.getPageIndex(), file.getPageCount()));
        file.setSubType(realNsId);
        idByKey.put(ChatMsgBase.joinKey(realNsId, file.getPageIndex(), file.getPageCount()), file.getMsgType());
    }

    /**
     * Plain read without removal, unlike findFile.
     */
    @Nullable
    public ChatMsgBase getFile(int fileId) {
        return filesById.get(fileId);
    }

    /**
     * Linear scan of keyById in index order. The first id whose recorded string equals the key
     * wins, and null is returned when nothing matches or that id has no record.
     */
    public ChatMsgBase findFileByKey(@NonNull String _key) {
        for (int i = 0; i < keyById.size(); i++) {
            if (_key.equals(keyById.valueAt(i))) {
                int _id = keyById.keyAt(i);
                return filesById.get(_id);
            }
        }
        return null;
    }

    /**
     * Returns null when no record has been indexed under these three values.
     */
    public Integer findIdByKey(int nsID, int fromID, int msgType) {
        String key = ChatMsgBase.joinKey(nsID, fromID, msgType);
        return idByKey.get(key);
    }

    /**
     * Same read as getFile; FileFlusher reaches records through it.
     */
    private ChatMsgBase lookupFile(int fileId) {
        return filesById.get(fileId);
    }

    /**
     * Keyed by getMsgType(). A later call for the same file overwrites the stored string, and a
     * null file is ignored.
     */
    public void recordKey(ChatMsgBase file) {
        if (null != file) {
            keyById.put(file.getMsgType(), file.getLocalFile());
        }
    }

    public FileFlusher getFlusher() {
        return flusher;
    }

    /**
     * A file plus the request types still waiting for a response. The same type can be added more
     * than once, and each copy is consumed by its own matching response.
     */
    public static class PendingTask {
        ChatMsgBase file;
        ObjectList<Integer> types;

        PendingTask(ChatMsgBase file, int type) {
            this.file = file;
            types = new ObjectList<>();
            types.add(type);
        }

        void addType(int type) {
            types.add(type);
        }

        /**
         * Types 0 and 1 match only response code 0, type 2 matches only code 1, and any other type
         * never matches. For example, type 1 with code 0 gives true and with code 1 gives false.
         */
        static boolean matchesType(int type, int code) {
            boolean match = true;
            switch (type) {
                case 0:
                    match = code == 0;
                    break;
                case 1:
                    match = code == 0;
                    break;
                case 2:
                    match = code == 1;
                    break;
                default:
                    match = false;
            }
            return match;
        }
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Each FileMessage carries a sub-command that picks a branch. Every branch that looks a
        // file up by id does nothing when that id is not in filesById.
        m_service.addMessageHandler(21, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message message) {
                FileMessage m = FileMessage.fromBundle(message.getData());
                switch (m.getSubCMD()) {
                    case 0: {
                        int fileId = m.getFileId();
                        ChatMsgBase file = getFile(fileId);
                        if (null != file) {
                            // A finished record whose path is set but no longer exists on disk is
                            // reset. A null or empty path is left alone here, while resetLostFiles
                            // resets it too.
                            if (file.getState() == 1) {
                                String _filePath = file.getExtraInfo();
                                if (null != _filePath && !_filePath.equals("") && !(new File(_filePath).exists())) {
                                    file.resetState();
                                    file.enqueue();
                                }
                            }
                            // The update is sent whether or not a reset happened, so the UI always
                            // gets the current state.
                            sendFileUpdate(file);
                            if (m.isAutoSync() && !file.isFinishedState()) {
                                WebFileSender.sendWebFile(m_service, file);
                            }
                        }
                        break;
                    }
                    case 1: {
                        int fileId = m.getFileId();
                        ChatMsgBase file = getFile(fileId);
                        // Clearing the visible flag makes repeated requests do nothing until
                        // something sets the flag back.
                        if (null != file && file.isVisible()) {
                            file.setVisible(false);
                            // Type 1 waits for response code 0 in dispatchPendingTasks, which then
                            // queues a DownloadTask, or reports reason 105 if the record is in
                            // state 5.
                            addPendingTask(file, 1);
                            WebFileSender.sendWebFile(m_service, file);
                        }
                        break;
                    }
                    case 2: {
                        int fileId = m.getFileId();
                        ChatMsgBase file = getFile(fileId);
                        // A record already in state 2 is skipped, so a repeated request does not
                        // queue the work twice.
                        if (null != file && file.getState() != 2) {
                            // The free-space check runs only when no offline task is already keyed
                            // by this id. When space is short, the UI gets an upload request with
                            // reason 102 and the state is left unchanged.
                            if (!m_service.getOfflineFileTasks().hasTask(file.getMsgType() + "") && !hasEnoughSpace(file)) {
                                // 空间不足，回传状态
                                sendUploadRequest(file, false, 102);
                            } else {
                                TaltevanLog.info("offlineFile", "listBG, SUB_DOWN, keyID=" + file.getMsgType());
                                file.setState(2);
                                file.enqueue();
                                sendFileUpdate(file);
                                // Type 0 waits for response code 0, after which a FileTransferTask
                                // is queued, or reason 105 is reported if the record is in state
                                // 5.
                                addPendingTask(file, 0);
                                WebFileSender.sendWebFile(m_service, file);
                            }
                        }
                        break;
                    }
                    case 3: {
                        int fileId = m.getFileId();
                        ChatMsgBase file = getFile(fileId);
                        if (null != file) {
                            // The two flags are logged below as isTask and isRunning.
                            boolean[] result = m_service.getOfflineFileTasks().checkTask(1, file.getMsgType() + "");
                            // The record moves to state 4 with stage 0 when a task exists but is
                            // not running, or when no task exists and the record is still in state
                            // 2. A running task leaves the state as it is.
                            if ((result[0] && !result[1]) ||
                                    (!result[0] && file.getState() == 2)) {
                                file.setState(4);
                                file.setStage(0);
                                file.enqueue();
                                sendFileUpdate(file);
                            }
                            TaltevanLog.debug("WPListBG, sub_stop_download, file=" + file.getMediaUrl() + ", isTask=" + result[0] + ", isRunning=" + result[1]);
                        }
                        break;
                    }
                    case 4: {
                        String[] _paths = m.getPaths();
                        String _targetKey = m.getRemoteKey();
                        if (null != _paths && null != _targetKey) {
                            TaltevanLog.verbose("paths=" + Arrays.toString(_paths));
                            // One server-clock reading is taken and stepped per file, so two files
                            // sent in one request get times T and T+1.
                            int _curTime = TimeUtil.getServerSeconds();
                            for (int i = 0; i < _paths.length; i++) {
                                File f = new File(_paths[i]);
                                // Missing paths and directories are skipped without notice. The
                                // type 5 refresh after the loop is still sent even if no path
                                // qualified.
                                if (f.exists() && !f.isDirectory()) {
                                    String _fileName = f.getName();
                                    String _fileSize = f.length() + "";
                                    int _senderId = m_service.getUserSession().userId;
                                    String _senderNum = m_service.getObjectManager().getUser(_senderId).getDigitId();

                                    // 此处genNSId用的是负数
                                    int _genNSID = nextTempId();
                                    int _fakeNSID = _genNSID;
                                    TaltevanLog.info("WebFileListBG, sub_upload, FAKEnsID=" + _fakeNSID);
                                    String _json = buildFileJson(m_service, _fileName, f.length(), _fakeNSID, _curTime, _paths[i], false);
                                    _json = MsgBuilder.build(_fileName, "0", _fakeNSID + "", "0", _fileSize, _senderId + "", _senderNum, false, _json);
                                    _json = EmojiTagBuilder.build(7, _json);
                                    ChatMessage msg = createChatMsg(_targetKey, _json, _curTime);
                                    _curTime++;             // 步进1,避免_curTime一样。
                                    msg.parseData();

                                    // The record is keyed by the temporary id, the sender's id and
                                    // the message's target id. It gets state 6, the local path as
                                    // extra info and error code 1 before the OfflineFileTask is
                                    // queued.
                                    ChatMsgBase _file = getOrCreateByKey(_fakeNSID, _senderId, msg.getTargetId());
                                    _file.setState(6);
                                    _file.setExtraInfo(_paths[i]);
                                    _file.setErrorCode(1);
                                    _file.enqueue();
                                    // The message text is the current user's formatted nickname.
                                    msg.setText(ObjectUtil.formatName(m_service.getObjectManager().getUser(m_service.getUserSession().userId).getNickname()));
                                    m_service.getChatMsgManager().addMessage(msg);
                                    m_service.sendPM(ProcessMessage.createRefresh());

                                    TaltevanLog.debug("此处开始上传文件 WebFileListBG");
                                    OfflineFileTask task = new OfflineFileTask(m_service, offlineFileManager, msg, _file);
                                    m_service.getOfflineFileTasks().addTask(task);
                                }
                            }
                            m_service.sendPM(ProcessMessage.createRefreshWithType(5));
                        }
                        break;
                    }
                    case 7: {
                        int fileId = m.getFileId();
                        ChatMsgBase file = getFile(fileId);
                        if (null != file) {
                            // This branch checks the task by getSubType(), while the stop-download
                            // branch checks by getMsgType().
                            boolean[] result = m_service.getOfflineFileTasks().checkTask(1
                                    , file.getSubType() + "");
                            // Same rule as stopping a download, with state 6 moving to state 7.
                            if ((result[0] && !result[1]) ||
                                    (!result[0] && file.getState() == 6)) {
                                file.setState(7);
                                file.setStage(0);
                                file.enqueue();
                                sendFileUpdate(file);
                            }
                            TaltevanLog.verbose("sub_stop_upload, nsID=" + file.getSubType() + " result1=" + result[0] + " result2=" + result[1]);
                        }
                        break;
                    }
                    case 8: {
                        int fileId = m.getFileId();
                        ChatMsgBase webFile = getFile(fileId);
                        if (null != webFile) {
                            // The session key is the record's getMessage(), and the fingerprint
                            // comes from keyById, so a record never passed to recordKey cannot
                            // resume here.
                            String sessionKey = webFile.getMessage();
                            String key = keyById.get(fileId);
                            if (sessionKey != null && key != null) {
                                ChatMessage chatMsg = m_service.getDataManager().getChannelTable(sessionKey).findByFingerprint(m_service, key);
                                TaltevanLog.verbose("webFileBG, sub_continue_upload, file=" + webFile + " chatmsg=" + chatMsg);
                                if (null != chatMsg) {
                                    String localFile = webFile.getExtraInfo();
                                    int state = webFile.getState();
                                    TaltevanLog.verbose("webFileBG, sub_continue_upload, filePath=" + localFile + " state=" + state);
                                    // Work resumes only from state 7 or 9 and only with a
                                    // non-empty local path. Any other state is ignored.
                                    if (null != localFile && !localFile.equals("")
                                            && (state == 7
                                            || state == 9)) {
                                        webFile.setState(6);
                                        webFile.enqueue();
                                        // Media type 1 is the value the re-forward branch marks as
                                        // uploading. The message is saved before the UI is told
                                        // and before the task is queued.
                                        chatMsg.setMediaType(1);
                                        saveChatMsg(sessionKey, chatMsg);
                                        sendFileUpdate(webFile);
                                        sendChatMsg(sessionKey, chatMsg);
                                        OfflineFileTask task = new OfflineFileTask(m_service, offlineFileManager, chatMsg, webFile);
                                        m_service.getOfflineFileTasks().addTask(task);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 9: {
                        int fileId = m.getFileId();
                        // findFile takes the record out of filesById and idByKey up front. The
                        // steps below run only when a session key and a recorded fingerprint both
                        // exist.
                        ChatMsgBase file = findFile(fileId);
                        if (null != file) {
                            String sessionKey = file.getMessage();
                            String key = keyById.get(fileId);
                            if (sessionKey != null && key != null) {
                                ChatMessage chatMsg = m_service.getDataManager().getChannelTable(sessionKey).findByFingerprint(m_service, key);
                                // The offline task is removed by the record's subType, then the
                                // chat message is deleted and the record's own task is cancelled.
                                m_service.getOfflineFileTasks().removeTask(2, file.getSubType() + "");
                                m_service.getChatMsgManager().deleteMessage(sessionKey, chatMsg);
                                file.cancelTask();
                                sendDelete(file.getMsgType());
                                ChatObject _chatObject = m_service.getObjectManager().getChatObject(sessionKey);
                                // The chat object's last message is recomputed and pushed, since
                                // the deleted message may have been the latest one.
                                _chatObject.refreshLastMessage();
                                m_service.refreshObject(_chatObject);
                            }
                        }
                        break;
                    }
                    case 10: {
                        int fileId = m.getFileId();
                        ChatMsgBase file = getFile(fileId);
                        if (file != null) {
                            // Op type 3 means retry. Any other value is sent on together with the
                            // sub-op type.
                            int respond = m.getOpType();
                            int extraCode = m.getSubOpType();
                            if (respond == 3) {
                                WebFileSender.retryWebFile(m_service, file);
                            } else {
                                WebFileSender.sendWebFileWithStatus(m_service, file, respond, extraCode);
                            }
                        }
                        break;
                    }
                    case 13: {
                        FileMessage refreshMsg = m;
                        String sessionKey = refreshMsg.getTargetKey();
                        int startIndex = refreshMsg.getOffset();
                        int time = refreshMsg.getLimit();
                        boolean desc = refreshMsg.isDescending();

                        // Outside process state 3 the list is read from the local file table. In
                        // state 3 the list is asked of the server or returned empty.
                        int _state = m_service.getProcessStateManager().getState();
                        if (_state != 3) {
                            refreshFileList(sessionKey, startIndex, time, desc);
                            break;
                        }

                        TaltevanLog.wtf("webFile~", "WebFileListBG(SUB_REFRESH_WEB_FILE_LIST) : "
                                + TimeUtil.formatTime(time, "yyyy-MM-dd HH:mm") + " , " + startIndex + " , " + desc);

                        // Only sessions of types 0, 1 and 8 ask the server. Other sessions get an
                        // immediate refresh carrying no file list.
                        if (ArrayUtil.contains(HashKeys.getType(sessionKey)
                                , 0, 1, 8)) {
                            WebFileSender.sendWebFileList(m_service, sessionKey, desc
                                    , time, refreshMsg.getFileId(), startIndex);
                        } else {
                            sendFileListRefresh(FileMessage.create(13)
                                    , sessionKey, startIndex, desc, null);
                        }
                        break;
                    }
                    case 14: {
                        FileMessage refreshMsg = m;
                        int startIndex = refreshMsg.getOffset();
                        int time = refreshMsg.getLimit();
                        boolean desc = refreshMsg.isDescending();

                        int _state = m_service.getProcessStateManager().getState();
                        if (_state != 3) {
                            // A null key makes refreshFileList query without a session and answer
                            // with code 14.
                            refreshFileList(null, startIndex, time, desc);
                            break;
                        }

                        TaltevanLog.wtf("webFile~", "WebFileListBG(SUB_REFRESH_ALL_WEB_FILE_LIST) : "
                                + TimeUtil.formatTime(time, "yyyy-MM-dd HH:mm") + " , " + startIndex + " , " + desc);

                        WebFileSender.sendAllWebFileList(startIndex, time, desc, refreshMsg.getFileId()
                                , refreshMsg.getExtra(0), refreshMsg.getTargetKey());
                        break;
                    }
                    case 15: {
                        int originId = m.getFileId();
                        List<String> keyList = m.getKeyList();
                        ChatMsgBase oriFile = getFile(originId);
                        // Returning here leaves handle entirely, which has the same effect as
                        // break.
                        if (null == oriFile) {
                            TaltevanLog.error("webFile~", "WebFileListBG,SUB_TRANSPOND_WEBFILE, no web file data");
                            return;
                        }
                        // One message id is shared by every target, and it is also passed as
                        // msg_time in each file JSON.
                        int msgId = MsgIdGenerator.nextId();
                        for (int i = 0; i < keyList.size(); i++) {
                            int activity = 0;
                            int isRed = 0;
                            // Each target gets its own temporary id, so each target has its own
                            // record.
                            int nsId = nextTempId();
                            String targetKey = keyList.get(i);
                            // The original's code, media URL and start time are passed as dir id,
                            // file name and file size, and a quality of 0 sets the isDir flag.
                            String webJson = buildFileJsonWithIds(m_service, activity, oriFile.getCode(), "0", oriFile.getMediaUrl()
                                    , oriFile.getStartTime() + "", nsId, msgId, "", oriFile.getQuality() == 0);
                            String fileName = oriFile.getMediaUrl();
                            long fileSize = oriFile.getStartTime();
                            int userId = m_service.getUserSession().userId;
                            String number = m_service.getObjectManager().getUser(userId).getDigitId();

                            String content = MsgBuilder.build(fileName, isRed + "", nsId + "", "0",
                                    fileSize + "", userId + "", number, oriFile.getQuality() == 0,
                                    webJson);
                            ChatMessage newWebMsg = m_service.getChatMsgManager()
                                    .getMsgFactory().createMessage(targetKey, msgId, content);

                            // Keyed by the temporary id, the current user's id and the target's
                            // id. State 12 and error code 1 are set before the message is added.
                            ChatMsgBase webFile = getOrCreateByKey(nsId, m_service.getUserSession().userId,
                                    HashKeys.getId(targetKey));
                            webFile.setState(12);
                            webFile.setErrorCode(1);
                            webFile.enqueue();

                            newWebMsg.parseData();
                            newWebMsg.setText(ObjectUtil.formatName(m_service
                                    .getObjectManager().getUser(m_service.getUserSession().userId)
                                    .getNickname()));
                            m_service.getChatMsgManager().addMessage(newWebMsg);

                            // The TranspondInfo is saved under the new record's id. The re-forward
                            // and cancel branches later read it back from the share table by that
                            // id.
                            TranspondInfo transpondInfo = new TranspondInfo(m_service, webFile.getMsgType());
                            transpondInfo.setNsId(webFile.getSubType());
                            transpondInfo.setOriginId(originId);
                            transpondInfo.setTargetNsId(oriFile.getSubType());
                            transpondInfo.setSessionKey(targetKey);
                            transpondInfo.setFingerprint(newWebMsg.getFingerprint());
                            transpondInfo.setChatMsg(newWebMsg);
                            transpondInfo.save();
                            m_service.getSendingMsgHandler().putFakeMsg(1, webFile.getMsgType() + "", transpondInfo);
                        }
                        // A single request covers all targets once every local record and message
                        // exists.
                        WebFileSender.sendTranspondFiles(m_service, oriFile, keyList);
                        break;
                    }
                    case 16: {
                        FileMessage transpondMsg = m;
                        int nsId = transpondMsg.getFileId();
                        TranspondInfo transpondInfo = m_service.getDataManager().getShareDb()
                                .getTranspondInfo(m_service, nsId);

                        if (null == transpondInfo) {
                            return;
                        }

                        ChatMessage newWebMsg = transpondInfo.getChatMsg();
                        // Without a stored message the UI update is skipped, but the record still
                        // moves to state 12 below.
                        if (null != newWebMsg) {
                            newWebMsg.setMediaType(1);            // 表示上传中
                            m_service.getDataManager().getChannelTable(transpondInfo.getSessionKey()).save(newWebMsg);
                            m_service.getChatMsgManager().updateMessage(transpondInfo.getSessionKey(), newWebMsg);
                        }

                        ChatMsgBase webFile = getFile(nsId);
                        if (null == webFile) {
                            TaltevanLog.error("webFile~", "WebFileListBG,SUB_RE_TRANSPOND_WEBFILE, no web file data");
                            return;
                        }
                        webFile.setState(12);
                        webFile.enqueue();
                        sendFileUpdate(webFile);

                        m_service.getSendingMsgHandler().putFakeMsg(1, nsId + "", transpondInfo);
                        // If the original record is gone, the fake message stays registered and
                        // the record stays in state 12, but nothing is sent.
                        ChatMsgBase oriFile = getFile(transpondInfo.getSourceId());
                        if (null == oriFile) {
                            TaltevanLog.error("WebFileListBG SUB_RE_TRANSPOND_WEBFILE getOriNsID null!");
                            return;
                        }
                        WebFileSender.sendTranspondFile(m_service, oriFile, transpondInfo.getSessionKey());
                    }
                    break;
                    case 17: {
                        FileMessage transpondMsg = m;
                        int nsId = transpondMsg.getFileId();
                        TranspondInfo transpondInfo = m_service.getDataManager().getShareDb()
                                .getTranspondInfo(m_service, nsId);

                        if (null == transpondInfo) {
                            return;
                        }
                        ChatMessage newWebMsg = transpondInfo.getChatMsg();
                        // The pending fake message and the stored forward info go first, then the
                        // chat message is deleted.
                        m_service.getSendingMsgHandler().clearTranspond(1, nsId + "");
                        transpondInfo.remove();

                        m_service.getChatMsgManager().deleteMessage(transpondInfo.getSessionKey(), newWebMsg);

                        // findFile removes the record from both maps before its task is cancelled.
                        // The delete notice is sent even when no record was found.
                        ChatMsgBase webFile = findFile(nsId);
                        if (null != webFile) {
                            webFile.cancelTask();
                        }
                        sendDelete(nsId);
                        if (null != newWebMsg) {
                            ChatObject _chatObject = m_service.getObjectManager().getChatObject(transpondInfo.getSessionKey());
                            // The chat object is refreshed only if its max message id is at most
                            // the deleted message's client time, that is, only when the deleted
                            // message could be the latest.
                            if (_chatObject.getMaxMsgId() <= newWebMsg.getClientTime()) {
                                _chatObject.refreshLastMessage();
                                m_service.refreshObject(_chatObject);
                            }
                        }
                    }
                    break;
                    case 18: {
                        int nsId = m.getFileId();
                        // The forward is handed to the HTTP upload task manager keyed only by the
                        // id.
                        ForwardTask task = new ForwardTask(m_service, nsId);
                        m_service.getHttpUploadTasks().addTask(task);
                        break;
                    }
                    case 19: {
                        DeleteHandler.handle(m);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void clean() {
        // Clears filesById, idByKey and pendingTasks and stops the offline task runner. keyById,
        // msgDataCache and both id counters are kept.
        filesById.clear();
        idByKey.clear();
        pendingTasks.clear();
        offlineFileManager.getTaskRunner().stop();
    }

    /**
     * Sums the sizes of all queued FileTransferTasks, then compares the remaining need of this
     * file with available space minus 20 MB and minus that sum.
     */
    private boolean hasEnoughSpace(ChatMsgBase file) {
        final List<Long> filesSize = new LinkedList<>();
        m_service.getOfflineFileTasks().forEachTask(new TaskCallback<Task>() {
            @Override
            public boolean visit(Task t) {
                if (t instanceof FileTransferTask) {
                    FileTransferTask task = (FileTransferTask) t;
                    filesSize.add(task.getSize());
                }
                return false;
            }
        });

        // 实际大小
        long realSize = m_service.getStorageManager().getAvailableSpace();
        long alSpace = 0;
        for (Long size : filesSize) {
            alSpace += size;
        }
        // 预留20MB
        long curSpace = realSize - 20971520L - alSpace;
        TaltevanLog.debug("WPListBG, space_cal, realSize=" + realSize + " alSpace=" + alSpace + " curSpace=" + curSpace);
        // Example: 104857600 available, minus 20971520, minus 31457280 queued gives 52428800. A
        // need of 10485760 then returns true, and a curSpace of 0 or below always returns false.
        if (curSpace > 0) {
            // The need is getStartTime() minus getUpdateTime(), which the log labels as size and
            // done size. Zero or less counts as nothing left to fetch.
            long neededSize = file.getStartTime() - file.getUpdateTime();
            TaltevanLog.debug("WPListBG, space_cal, fileSize=" + file.getStartTime() + " doneSize=" + file.getUpdateTime() + " neededSize=" + neededSize);
            // 下载过的要减去已经下载过的大小
            return neededSize <= 0 || neededSize < curSpace;
        }

        return false;
    }

    /**
     * 缓存等待响应后再执行的任务类型。
     */
    private void addPendingTask(ChatMsgBase file, int type) {
        // A null file is ignored. Entries are keyed by getMsgType(), and a further type for the
        // same file is appended to the existing entry.
        if (file != null) {
            PendingTask pendingTask = pendingTasks.get(file.getMsgType());
            if (pendingTask == null) {
                pendingTask = new PendingTask(file, type);
                pendingTasks.put(file.getMsgType(), pendingTask);
            } else {
                pendingTask.addType(type);
            }
        }
    }

    /**
     * Runs each waiting type of this file that matchesType accepts for the response code, and
     * keeps the rest waiting for later codes.
     */
    public void dispatchPendingTasks(ChatMsgBase _file, int _code) {
        if (null != _file) {
            int _fileId = _file.getMsgType();
            PendingTask task = pendingTasks.get(_fileId);
            if (task != null) {
                ObjectList<Integer> types = task.types;
                // An entry without a type list is simply dropped.
                if (types == null) {
                    pendingTasks.remove(_fileId);
                } else {
                    TaltevanLog.info("WebFileListBG, 缓存中任务检查, name=" + _file.getMediaUrl() + ", types=" + types.toString());
                    for (int i = 0; i < types.size(); i++) {
                        int type = types.get(i);
                        // Example: types [1, 0, 2] with code 0 run type 1 and then type 0, and
                        // leave [2] waiting for code 1.
                        if (PendingTask.matchesType(type, _code)) {
                            // The type is removed by value, not by index. The index then steps
                            // back so the entry that moves into this slot is still visited.
                            types.remove(Integer.valueOf(type));
                            i--;
                            switch (type) {
                                case 0: {
                                    // State 5 is answered with reason 105 to the UI instead of
                                    // queuing a task.
                                    if (_file.getState() == 5) {
                                        sendUploadRequest(_file, false, 105);
                                    } else {
                                        FileTransferTask ftask = new FileTransferTask(m_service, offlineFileManager, _file);
                                        m_service.getOfflineFileTasks().addTask(ftask);
                                    }
                                    break;
                                }
                                case 1: {
                                    if (_file.getState() == 5) {
                                        sendDownloadRequest(_file, false, 105);
                                    } else {
                                        DownloadTask dtask = new DownloadTask(m_service, offlineFileManager, _file);
                                        m_service.getWpMoveTasks().addTask(dtask);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    TaltevanLog.info("WebFileListBG, 缓存中任务检查After, types=" + types.toString() + ", respondCode=" + _code);
                    // The entry goes only once every type has been consumed.
                    if (types.size() == 0) {
                        pendingTasks.remove(_fileId);
                    }
                }
            }
        }
    }

    /**
     * A null record sends nothing. Otherwise the record's current fields go to the UI process.
     */
    public void sendFileUpdate(ChatMsgBase _webFile) {
        if (null == _webFile) {
            return;
        }
        FileMessage fileMessage = FileMessage.ofChatMsg(_webFile);
        m_service.sendPM(fileMessage);
    }

    /**
     * Code 18 carries the file id and the nickname as payload.
     */
    public void notifyFileError(int fileId, String nickName) {
        FileMessage fileMessage = FileMessage.create(18);
        fileMessage.setFileId(fileId);
        fileMessage.setPayload(nickName);
        m_service.sendPM(fileMessage);
    }

    /**
     * Sends one chat message to the UI as a group of one at index 0, under the message's day key.
     * Nothing is sent if the key or message is null.
     */
    public void sendChatMsg(String sessionKey, ChatMessage newChatMsg) {
        if (null != sessionKey && null != newChatMsg) {
            ProcessMessage msg = ProcessMessage.create(6);
            msg.setHashKey(sessionKey);
            msg.setGroupTotal(0, newChatMsg.getDayKey());
            msg.setGroupMsgCount(1);
            msg.setFromChatMessage(0, newChatMsg);
            msg.resetGroupIndex();
            m_service.sendPM(msg);
        }
    }

    /**
     * A file message's info (WebFileParser.splitInfo's fields) goes into its parsed content and
     * into its bytes, which the chat and the receiver read it from (written again under the same
     * fingerprint), and the message is saved.
     */
    public void writeFileInfo(String sessionKey, ChatMessage msg, String[] info) {
        // The info fields are rejoined with newlines as the media string, keeping the media type
        // and key.
        ParseMsgData content = msg.getParsedContent();
        content.setMedia(content.getMediaType(), TextUtils.join("\n", info), content.getMediaKey());
        try {
            // info needs at least eleven entries, since index 10 is read. Slots 2, 1, 10 and 4
            // fill the positions where the upload branch passes name, ns id, dir id and size, and
            // slot 0 is added as "server".
            JSONObject tag = new JSONObject(MsgBuilder.build(info[2], "0", info[1], info[10], info[4], msg.getSendId() + "", "", false, null));
            msg.setRawBytesWithFingerprint(ChatMsgFactory.encode(EmojiTagBuilder.build(7, tag.put("server", info[0]).toString()), msg), msg.getFingerprint());
        } catch (JSONException e) {
            // not reached: MsgBuilder writes JSON
        }
        saveChatMsg(sessionKey, msg);
    }

    /**
     * A null or empty session key, or a null message, saves nothing.
     */
    public void saveChatMsg(String sessionKey, ChatMessage chatMsg) {
        if (null != sessionKey && !sessionKey.equals("") && null != chatMsg) {
            m_service.getDataManager().getChannelTable(sessionKey).save(chatMsg);
        }
    }

    /**
     * Code 1 with the auto flag and a reason. dispatchPendingTasks uses reason 105.
     */
    public void sendDownloadRequest(ChatMsgBase _webFile, boolean auto, int code) {
        if (null != _webFile) {
            FileMessage msg = FileMessage.create(1);
            msg.setFileId(_webFile.getMsgType());
            msg.setFlag(auto);
            msg.setReason(code);
            m_service.sendPM(msg);
        }
    }

    /**
     * Code 5 also carries the record's current state. Callers use reason 102 for low space and 105
     * from dispatchPendingTasks.
     */
    public void sendUploadRequest(ChatMsgBase _webFile, boolean auto, int code) {
        if (null != _webFile) {
            FileMessage msg = FileMessage.create(5);
            msg.setFileId(_webFile.getMsgType());
            msg.setAutoTrigger(auto);
            msg.setState(_webFile.getState());
            msg.setReason(code);
            m_service.sendPM(msg);
        }
    }

    /**
     * Code 6 tells the UI that the old id now maps to the new one. The old id goes in the start id
     * and the new id in the file id.
     */
    private void sendFileLink(int keyID, int realNSID) {
        FileMessage msg = FileMessage.create(6);
        msg.setStartId(keyID);
        msg.setFileId(realNSID);
        m_service.sendPM(msg);
    }

    /**
     * Code 11 tells the UI to drop the file with this id.
     */
    private void sendDelete(int nsID) {
        FileMessage msg = FileMessage.create(11);
        msg.setFileId(nsID);
        m_service.sendPM(msg);
    }

    /**
     * Reads a page from the file table, sorts it by retry count and then by subType in the
     * requested direction, keeps at most 20 records and sends them.
     */
    private void refreshFileList(@Nullable String key, final int fromIndex, int limit, final boolean desc) {
        IndexedMap<Integer, ChatMsgBase> _files = m_service.getDataManager().getFileDb().queryFiles(key, fromIndex, limit, desc);
        if (desc) {
            _files.sort(new ItemComparator<ChatMsgBase>() {
                @Override
                public int compare(ChatMsgBase first, ChatMsgBase second) {
                    // Descending example: retry counts 3, 5 and 3 with subTypes 7 and 9 on the 3s
                    // give the order 5, then 3/9, then 3/7.
                    int temp = second.getRetryCount() - first.getRetryCount();
                    if (0 == temp) {
                        temp = second.getSubType() - first.getSubType();
                    }
                    return temp;
                }
            });
        } else {
            _files.sort(new ItemComparator<ChatMsgBase>() {
                @Override
                public int compare(ChatMsgBase first, ChatMsgBase second) {
                    int temp = first.getRetryCount() - second.getRetryCount();
                    if (0 == temp) {
                        temp = first.getSubType() - second.getSubType();
                    }
                    return temp;
                }
            });
        }
        int _count = _files.size();
        // Records past the 20th are dropped from the end of the sorted list.
        while (_count > 20) {
            _files.removeLast();
            _count--;
        }

        // An empty or null key answers as the all-files list (14), otherwise as the session list
        // (13).
        sendFileListRefresh(FileMessage.create(TextUtils.isEmpty(key) ? 14
                : 13), key, fromIndex, desc, _files);
    }

    /**
     * files may be null, as the state-3 branch for other session types sends.
     */
    public void sendFileListRefresh(FileMessage msg, String key, int startIndex, boolean desc
            , @Nullable IndexedMap<Integer, ChatMsgBase> files) {
        msg.setSessionKey(key);
        msg.setStartIndex(startIndex);
        msg.setDescending(desc);
        msg.setFiles(files);
        m_service.sendPM(msg);
    }

    /**
     * Each record in state 2 gets a FileTransferTask if space allows. Otherwise it is moved to
     * state 4 and the UI is told.
     */
    public void startAllTasks() {
        TaskManager taskManager = m_service.getOfflineFileTasks();
        for (int i = 0; i < filesById.size(); i++) {
            ChatMsgBase _file = filesById.valueAt(i);
            if (_file.getState() == 2) {
                boolean enough = hasEnoughSpace(_file);
                if (enough) {
                    taskManager.addTask(new FileTransferTask(m_service, offlineFileManager, _file));
                } else {
                    _file.setState(4);
                    _file.enqueue();
                    sendFileUpdate(_file);
                }
                TaltevanLog.debug("WPListBG, startAllTask, file=" + _file.getMediaUrl() + " enoughSpace=" + enough);
            }
        }
    }

    /**
     * Every finished record whose path is null, empty or missing on disk is reset and the UI is
     * told.
     */
    public void resetLostFiles() {
        for (int i = 0; i < filesById.size(); i++) {
            ChatMsgBase _file = filesById.valueAt(i);
            if (_file.getState() == 1) {
                String _filePath = _file.getExtraInfo();
                if (null == _filePath || _filePath.equals("") || !(new File(_filePath).exists())) {
                    _file.resetState();
                    _file.enqueue();
                    sendFileUpdate(_file);
                    TaltevanLog.debug("WPListBG, resetAllDownedStateFileLost, file=" + _file.getMediaUrl());
                }
            }
        }
    }

    /**
     * Builds an unsent, unread, visible message from the current user to the target split out of
     * the key. The same time is used as client time and timestamp, and the media type is 1.
     */
    public ChatMessage createChatMsg(String targetKey, String json, int msgTime) {
        ChatMessage _chatMsg = new ChatMessage(m_service);
        _chatMsg.setSendId(m_service.getUserSession().userId);
        _chatMsg.setChatType(HashKeys.getType(targetKey));
        _chatMsg.setTargetId(HashKeys.getId(targetKey));
        _chatMsg.setClientTime(msgTime);
        _chatMsg.setTimestamp(msgTime);
        _chatMsg.setMediaType(1);
        _chatMsg.setFromText(json);
        _chatMsg.setAutoDownload(false);
        _chatMsg.setRead(false);
        _chatMsg.setSent(false);
        _chatMsg.setVisible(true);
        return _chatMsg;
    }

    /**
     * Returns the cached MsgData for the key, creating and caching one on first use, so callers
     * share one instance per key.
     */
    public MsgData getOrCreateMsgData(String key) {
        MsgData msgData = msgDataCache.get(key);
        if (null == msgData) {
            msgData = new MsgData(key);
            msgDataCache.put(key, msgData);
        }
        return msgData;
    }

    /**
     * Collects ids of changed records and saves them together once a 500 ms timer fires.
     */
    public static class FileFlusher {
        private long lastFlushTime = 0L;
        private Handler handler = null;
        private ConcurrentSkipListSet<Integer> files = null;
        private CoService service = null;
        private WebFileListManager wfMgr = null;

        FileFlusher(CoService _service, WebFileListManager _wfMgr) {
            lastFlushTime = 0L;
            files = new ConcurrentSkipListSet<>();
            service = _service;
            wfMgr = _wfMgr;
            // Handler(Callback) binds to the Looper of the thread that builds the flusher, so
            // flush runs on that thread.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    flush();
                    return true;
                }
            });
        }

        /**
         * Drains every queued id in ascending order. An id whose record has since left filesById
         * is skipped.
         */
        void flush() {
            lastFlushTime = System.currentTimeMillis();
            ObjectList<ChatMsgBase> webFiles = new ObjectList<>();
            while (!files.isEmpty()) {
                int keyId = files.pollFirst();
                ChatMsgBase file = wfMgr.lookupFile(keyId);
                if (null != file) {
                    webFiles.add(file);
                }
            }
            TaltevanLog.info("测试, size=" + webFiles.size());
            if (webFiles.size() != 0) {
                // One record is saved on its own, several are saved as one batch, and none saves
                // nothing.
                if (webFiles.size() == 1) {
                    service.getObjectManager().saveFile(webFiles.first());
                } else {
                    service.getObjectManager().saveFiles(webFiles);
                }
            }
        }

        // 合并500ms内的变更后批量保存
        public void enqueue(ChatMsgBase webFile) {
            // The set keeps each id once. For example, three changes to one file inside the window
            // lead to one save.
            files.add(webFile.getMsgType());
            // A timer starts only when none is pending, so later changes join the batch already
            // waiting.
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Writes the response code as the record's state and reports it. The linked chat message is
     * then updated only for codes 0, 8, 9 and 13.
     */
    public void processOptResult(int keyID, int respond) {
        ChatMsgBase file = getFile(keyID);
        if (file == null) {
            TaltevanLog.error("WebFileListBG processWebFileOptResult _file == null !");
            return;
        }

        file.setState(respond);
        file.enqueue();
        sendFileUpdate(file);
        ChatMessage chatMsg = file.getFileHandle();
        if (null != chatMsg) {
            // Codes 0 and 8 set media type 2. Code 9 sets media type 3 and pending id 1, and code
            // 13 sets media type 3 and pending id 2; both also remove the message's target key
            // from the chat manager.
            switch (respond) {
                case 0:
                case 8:
                    chatMsg.setMediaType(2);
                    break;
                case 9:
                    chatMsg.setMediaType(3);
                    m_service.getChatMsgManager().removeByKey(chatMsg.getTargetKey());
                    chatMsg.setPendingId(1);
                    break;
                case 13:
                    chatMsg.setMediaType(3);
                    m_service.getChatMsgManager().removeByKey(chatMsg.getTargetKey());
                    chatMsg.setPendingId(2);
                    break;
                // Any other code leaves here after the state change, without saving the chat
                // message.
                default:
                    return;
            }

            String sessionKey = file.getMessage();
            m_service.getDataManager().getChannelTable(sessionKey).save(chatMsg);
            m_service.getChatMsgManager().updateMessage(sessionKey, chatMsg);
        }
    }

    public void processReplacement(int oldKeyID, int realNSID) {
        // Equal ids mean nothing to replace.
        if (oldKeyID != realNSID) {
            // findFile removes the old file from the maps only once the real file is found, so a
            // second call with the same old id finds nothing.
            ChatMsgBase realFile = getFile(realNSID);
            ChatMsgBase oldFile = null != realFile ? findFile(oldKeyID) : null;
            if (null != realFile && null != oldFile) {
                ChatMessage oldMsg = oldFile.getFileHandle();
                ChatMessage newMsg = realFile.getFileHandle();
                // The old task is cancelled. The old local path carries over only when the real
                // record has none.
                oldFile.cancelTask();
                if (TextUtils.isEmpty(realFile.getExtraInfo())) {
                    realFile.setExtraInfo(oldFile.getExtraInfo());
                    realFile.enqueue();
                }
                sendFileLink(oldKeyID, realNSID);
                // The old chat message is swapped for the real record's one in the real record's
                // session.
                m_service.getChatMsgManager().replaceMessage(realFile.getMessage(), oldMsg, newMsg);
            } else {
                TaltevanLog.error("webFile~", "WebFileListBG(processWebFileReplacement) :new or old file is null ");
            }
        }
    }

    /**
     * Builds a file message from MsgData for the key's session, moves the old file's path to the
     * new record, retires the old record and sends the new message. The record for the parsed file
     * id must already exist.
     */
    public void registerWebFileMsg(MsgData msgData) {
        if (null == msgData) {
            return;
        }
        TaltevanLog.info("webFile~", "WebFileListBG, data=" + msgData.getName() + " msgData=" + msgData.getJsonData()
                + " length=" + msgData.getJsonData().length());
        // extractLastField returns null when the JSON has fewer than ten comma-separated fields,
        // and MsgBuilder then gets null.
        String webFileJson = extractLastField(msgData.getJsonData());
        int senderId = m_service.getUserSession().userId;
        String senderNum = m_service.getObjectManager().getUser(senderId).getDigitId();
        boolean isOriginal = msgData.getUserFlag() == 0;
        String content = MsgBuilder.build(
                msgData.getName(),
                msgData.getTag(),
                String.valueOf(msgData.getTargetId()),
                String.valueOf(msgData.getDirId()),
                String.valueOf(msgData.getSize()),
                String.valueOf(senderId),
                senderNum,
                isOriginal,
                webFileJson);
        content = EmojiTagBuilder.build(7, content);

        // An id from MsgIdGenerator serves as the message time.
        ChatMessage chatMsg = createChatMsg(msgData.getKey(), content, MsgIdGenerator.nextId());
        chatMsg.parseData();

        ChatMsgBase webFile = getFile(chatMsg.getParsedContent().getFileId());
        if (null == webFile) {
            TaltevanLog.error("webFile~", "WebFileListBG(registerWebFileMsg) :no webFile ");
            return;
        }
        webFile.setState(10);
        webFile.enqueue();
        // The key is recorded and state 10 is set even if the old record is then missing and the
        // method returns.
        recordKey(webFile);

        ChatMessage transpondMsg = msgData.getOldMsg();
        transpondMsg.parseData();
        ChatMsgBase oldFile = getFile(transpondMsg.getParsedContent().getFileId());
        if (null == oldFile) {
            TaltevanLog.error("webFile~", "WebFileListBG(registerWebFileMsg) :no old webFile ");
            return;
        }
        String sessionKey = msgData.getKey();

        // The old path overwrites any path the new record already had, unlike processReplacement.
        webFile.setExtraInfo(oldFile.getExtraInfo());      // 迁移路径
        webFile.enqueue();
        oldFile.cancelTask();
        // Removes the old record from filesById and idByKey.
        findFile(oldFile.getMsgType());
        m_service.getChatMsgManager().replaceMessage(sessionKey, transpondMsg, chatMsg);

        sendFileLink(oldFile.getMsgType(), webFile.getMsgType());

        ChatObject _chatObject = m_service.getObjectManager().getChatObject(sessionKey);
        _chatObject.applyLastMessage(chatMsg, true);

        // The message is sent through the protocol first, then queued with the sending manager.
        SendChatProtocol.sendMessage(m_service, sessionKey, chatMsg);
        m_service.getSendingMsgManager().enqueueSend(sessionKey, chatMsg);
    }

    /**
     * 按keyID删除网文。
     *
     * @param idList 网文keyID列表
     */
    public void deleteByKeyIds(List<Integer> idList) {
        // 先持久化
        m_service.getDataManager().getFileDb().removeKeys(idList);
        // 再UI刷新
        FileMessage msg = FileMessage.create(19);

        // Each id is placed at its position in the notice and removed from the in-memory maps. The
        // count sent equals the list size.
        int index = 0;
        for(Integer _id : idList) {
            msg.setKeyAt(index, _id);
            findFile(_id);
            index++;
        }
        TaltevanLog.wtf("webFile~", "WebFileListBG(deleteWebFileByKeyId) : " + index);
        msg.setKeyCount(index);
        m_service.sendPM(msg);
    }

    // 取逗号分隔字段的最后一段
    private static String extractLastField(String json) {
        // Null or empty input gives null.
        if (null == json || json.equals("")) {
            return null;
        }
        // Example: "a,b,c,d,e,f,g,h,i,j" has ten fields and gives "j", while nine fields give
        // null. String.split drops trailing empty fields, so a trailing comma does not change the
        // result.
        String[] split = json.split(",");
        if (split.length >= 10) {
            return split[split.length - 1];
        }
        return null;
    }

    /**
     * Builds the version 4 file JSON for a local file, with the current user as sender and the
     * given id as ns_file_id, then encodes it with OfflineFileCodec. The result is null if a JSON
     * or number error is caught.
     */
    public String buildFileJson(CoService coService, String fileName, long fileSize, int fileId, int msgTime,
                                String filePath, boolean isDir) {
        String results = null;
        int senderId = m_service.getUserSession().userId;
        UserCategory user = coService.getObjectManager().getUser(senderId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("ver", 4);
            obj.put("file_name", fileName);
            obj.put("file_size", fileSize);
            // file_id, create_time and dir_id are fixed at zero, and dir_info_size is the string
            // "0".
            obj.put("file_id", "0");

            obj.put("create_time", 0);

            obj.put("src_num", user.getDigitId());

            obj.put("src_nick", user.getNickname());
            obj.put("dir_id", 0);

            obj.put("dir_info_size", "0");

            obj.put("ns_file_id", fileId);
            obj.put("msg_time", msgTime);
            obj.put("msg_send_uid", senderId);
            obj.put("relative_path", filePath); // 相对路径
            obj.put("file_is_dir", isDir); // true-文件夹，false-文件
            obj.put("check_code", "");

            String sourceJson = obj.toString();
            results = OfflineFileCodec.encode(sourceJson);
        } catch (NumberFormatException | JSONException e) {
        }
        return results;
    }

    /**
     * Same JSON as buildFileJson, but file_id, create_time and dir_id come from the caller, and
     * dir_info_size is the number 0 instead of the string "0".
     */
    public String buildFileJsonWithIds(CoService coService, int createTime,
                                       int dirId, String fileId, String fileName, String fileSize,
                                       int nsFileId, int msgTime, String filePath, boolean isDir) {
        int senderId = m_service.getUserSession().userId;
        UserCategory user = coService.getObjectManager().getUser(senderId);
        JSONObject obj = new JSONObject();
        String results = null;
        try {
            obj.put("ver", 4);
            obj.put("file_name", fileName);
            obj.put("file_size", fileSize);
            obj.put("file_id", fileId);

            obj.put("create_time", createTime);

            obj.put("src_num", user.getDigitId());

            obj.put("src_nick", user.getNickname());
            obj.put("dir_id", dirId);

            obj.put("dir_info_size", 0);

            obj.put("ns_file_id", nsFileId);
            obj.put("msg_time", msgTime);
            obj.put("msg_send_uid", senderId);
            obj.put("relative_path", filePath); // 相对路径
            obj.put("file_is_dir", isDir); // true-文件夹，false-文件
            obj.put("check_code", "");

            String sourceJson = obj.toString();
            results = OfflineFileCodec.encode(sourceJson);
        } catch (NumberFormatException | JSONException e) {
        }
        return results;
    }
}
