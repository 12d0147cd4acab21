package com.taltevan.objmgr.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.processPM.FileMessage;
import com.taltevan.viewData.ViewDataInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The UI side of the web files: what the screens know of each file (by file id), and the file
 * requests they make of the service (FileMessage, command 21): 0 refresh, 2 download,
 * 3 stop a download, 4 send files, 7 stop sending, 8 resume sending, 9 delete, 10 answer a
 * prompt, 15 forward, 16 forward again, 17 withdraw. Observers of "notify_msg" hear of changes.
 */
public class FileDataSource extends ObservableManager {
    /** What a screen knows of one file. */
    public static class FileInfo extends ViewDataInfo {
        private final int keyId;
        private boolean handled = false;
        private boolean requested = false;
        private int saveState = 0;
        private int sharingTime = -1;
        private String msgKey = "";
        private boolean collected = false;

        public FileInfo(int keyId) {
            this.keyId = keyId;
        }

        public int getKeyId() {
            return keyId;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean isRequested() {
            return requested;
        }

        public void setRequested(boolean requested) {
            this.requested = requested;
        }

        public boolean isCollected() {
            return collected;
        }

        public int getSaveState() {
            return saveState;
        }

        // What the service last reported of the file (FileMessage sub 0); state -1 is not known yet.
        private int state = -1;
        private int prState = -1;
        private int progress = 0;
        private long size = 0;
        private int ownerId = 0;
        private String url = "";
        private String fingerprint = "";
        private String filePath = "";
        private String hashKey = "";

        /** Takes the file's state from the service's report. */
        public void update(FileMessage msg) {
            state = msg.getInt("s/state", -1);
            prState = msg.getInt("s/type", -1);
            progress = msg.getInt("s/progress");
            size = msg.getBundle().getLong("s/size");
            ownerId = msg.getInt("s/ownerId");
            url = msg.getString("s/url", "");
            fingerprint = msg.getString("s/fingerprint", "");
            filePath = msg.getString("s/path", "");
            hashKey = msg.getString("s/hashKey", "");
            nsId = msg.getInt("s/nsId", 0);
            saveState = msg.getInt("s/saveState", saveState);
            remainTime = msg.getInt("s/remainTime", remainTime);
            previewFlag = msg.getInt("s/previewFlag", previewFlag);
            if (!TextUtils.isEmpty(msg.getRemark())) {
                setName(msg.getRemark());
            }
        }

        /** 0 not downloaded .. 13, as WebFileParser.getStateText reads it. */
        public int getStatus() {
            return state;
        }

        /** The key of the chat the file was sent in. */
        public String getHashKey() {
            return hashKey;
        }

        /** The file's type; 3 is a drawn-back file. */
        public int getPrState() {
            return prState;
        }

        /** Percent done of the running transfer. */
        public int getProgress() {
            return progress;
        }

        public String getSizeText() {
            return SizeFormatter.formatSize(size);
        }

        /** The name's suffix from its last dot, or "". */
        public String getExt() {
            String name = getName();
            int dot = name == null ? -1 : name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot);
        }

        public int getOwnerId() {
            return ownerId;
        }

        public String getUrl() {
            return url;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        // How long the server keeps the file (seconds left) and whether it can show a preview.
        private int remainTime = 0;
        private int previewFlag = 0;

        public int getRemainTime() {
            return remainTime;
        }

        public int getPreviewFlag() {
            return previewFlag;
        }

        // The file's id on the net disk (0 while it has none).
        private int nsId = 0;

        public int getNsId() {
            return nsId;
        }

        /** A picture, by its name's suffix. */
        public boolean isImage() {
            String ext = getExt().toLowerCase();
            return ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png") || ext.equals(".gif")
                    || ext.equals(".bmp") || ext.equals(".webp");
        }

        /** Where the local copy is (or will be); "" when none. */
        public String getFilePath() {
            return filePath;
        }

        public boolean isLocalFileExists(com.taltevan.core.MainApp app) {
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        }

        /** The local copy: 0 not here, 1 on its way, 2 here. */
        public int getFileState() {
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                return 2;
            }
            return state == 2 ? 1 : 0;
        }
    }

    private final IndexedMap<String, ViewDataInfo> files = new IndexedMap<>();

    public IndexedMap<String, ViewDataInfo> getFiles() {
        return files;
    }

    /** The file's info, made empty on first use. */
    public FileInfo getFileInfo(int keyId) {
        String key = String.valueOf(keyId);
        ViewDataInfo info = files.get(key);
        if (!(info instanceof FileInfo)) {
            info = new FileInfo(keyId);
            files.put(key, info);
        }
        return (FileInfo) info;
    }

    /** A screen that shows files takes the service's reports of them (sub 0) while it lives. */
    public void registerMessageHandlers(BaseActivity activity) {
        activity.registerCmdListener(21, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message m) {
                FileMessage msg = FileMessage.fromBundle(m.getData());
                if (msg.getSubCMD() == 0) {
                    getFileInfo(msg.getFileId()).update(msg);
                    notifyObservers("notify_msg");
                }
            }
        });
    }

    private void send(BaseActivity activity, FileMessage msg) {
        activity.registerProcessMessage(msg);
        notifyObservers("notify_msg");
    }

    private void send(BaseActivity activity, int sub, int keyId) {
        FileMessage msg = FileMessage.create(sub);
        msg.setFileId(keyId);
        send(activity, msg);
    }

    /** Asks the service for the file's state; with force even when asked before. */
    public void requestFileInfo(BaseActivity activity, int keyId, boolean force) {
        FileInfo info = getFileInfo(keyId);
        if (info.isRequested() && !force) {
            return;
        }
        info.setRequested(true);
        send(activity, 0, keyId);
    }

    public void download(BaseActivity activity, int keyId) {
        send(activity, 2, keyId);
    }

    public void stopDownload(BaseActivity activity, int keyId) {
        send(activity, 3, keyId);
    }

    /** Queues the files at paths for upload as web attachments (AttachmentMessage 0). */
    public void addFiles(BaseActivity activity, java.util.List<String> paths) {
        activity.registerProcessMessage(com.taltevan.processPM.AttachmentMessage.create(paths));
        notifyObservers("notify_msg");
    }

    /** Sends the files at paths into the chat with key targetKey. */
    public void sendFiles(BaseActivity activity, String[] paths, String targetKey) {
        FileMessage msg = FileMessage.create(4);
        msg.setFilePaths(paths);
        msg.setSessionKey(targetKey);
        send(activity, msg);
    }

    public void stopSending(BaseActivity activity, int keyId) {
        send(activity, 7, keyId);
    }

    public void resumeSending(BaseActivity activity, int keyId) {
        send(activity, 8, keyId);
    }

    public void cancelSend(BaseActivity activity, int keyId) {
        send(activity, 9, keyId);
    }

    /** Answers the service's prompt about the file with a retry (answer 3). */
    public void retry(BaseActivity activity, int keyId, int subOpType) {
        FileMessage msg = FileMessage.create(10);
        msg.setFileId(keyId);
        msg.setOpType(3);
        msg.setSubOpType(subOpType);
        send(activity, msg);
    }

    /** Forwards the file to the chats with these keys. */
    public void sendWebFiles(BaseActivity activity, int keyId, LinkedList<String> targetKeys) {
        FileMessage msg = FileMessage.create(15);
        msg.setFileId(keyId);
        msg.setKeyList(new ArrayList<>(targetKeys));
        send(activity, msg);
    }

    public void resendRemote(BaseActivity activity, int keyId) {
        send(activity, 16, keyId);
    }

    /** Withdraws a forward; the answer codes go with it as for a prompt. */
    public void drawback(BaseActivity activity, int keyId, int opType, int subOpType) {
        FileMessage msg = FileMessage.create(17);
        msg.setFileId(keyId);
        msg.setOpType(opType);
        msg.setSubOpType(subOpType);
        send(activity, msg);
    }

    /** Deletes the file and its message (the service's cancel, sub 9). */
    public void deleteFile(BaseActivity activity, int keyId) {
        files.remove(String.valueOf(keyId));
        send(activity, 9, keyId);
    }

    /** Deletes the file's local copy; the file itself stays. */
    public void deleteLocalCopy(BaseActivity activity, int keyId) {
        String path = getFileInfo(keyId).getFilePath();
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
        send(activity, 0, keyId);
    }

    public void collect(BaseActivity activity, int keyId) {
        getFileInfo(keyId).collected = true;
        send(activity, 0, keyId);
    }

    public void cancelCollect(BaseActivity activity, int keyId) {
        getFileInfo(keyId).collected = false;
        send(activity, 0, keyId);
    }

    /** A new version of the file is sent: the file goes out again. */
    public void addNewVersion(BaseActivity activity, int keyId) {
        send(activity, 16, keyId);
    }

    public void renewVersion(BaseActivity activity, int keyId) {
        send(activity, 0, keyId);
    }

    /** How long the file stays shared, in days (-1 unlimited). */
    public void setSharingTime(BaseActivity activity, int keyId, int time) {
        FileInfo info = getFileInfo(keyId);
        info.sharingTime = time;
        // shown as the page's save state: kept forever (1) or for the days left (0)
        info.saveState = time < 0 ? 1 : 0;
        info.remainTime = time * 86400;
        send(activity, 0, keyId);
    }

    /** Asks the service for the file's state, as it is on the server. */
    public void refreshSaveState(BaseActivity activity, int keyId, boolean saved) {
        requestFileInfo(activity, keyId, saved);
    }

    /** Opens the file's local copy with an app of the user's choice. */
    public void openWithOtherApp(BaseActivity activity, int keyId) {
        ViewDataInfo info = files.get(String.valueOf(keyId));
        if (info == null || info.getFileUri() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(info.getFileUri()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The message with key msgKey shows this file. */
    public void bindMsg(String msgKey, int keyId) {
        getFileInfo(keyId).msgKey = msgKey;
    }

    /** Forgets every file. */
    public void clearTasks() {
        files.clear();
        notifyObservers("notify_msg");
    }

    @Override
    public void reset() {
        files.clear();
    }
}
