/*
 * Tracks web attachments by file id and serves client requests of message type 37 to upload,
 * download, stop, cancel, sync, list, save and preview them. Downloads and uploads are queued as
 * tasks on the service's web attachment task manager, and the notify methods send progress,
 * results and state changes to clients as attachment messages. Attachment records live in a map
 * filled on demand by getAttachment. They are written to the content database either at once
 * through updateAttachment or later on the main thread through postAttachmentUpdate. Two further
 * maps cache file times by path and file paths by numeric id, and the constructor registers the
 * request handler.
 */
package com.taltevan.objmgr.background;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.processPM.AttachmentMessage;
import com.taltevan.task.AttachmentUploadTask;
import com.taltevan.task.PreviewTask;
import com.taltevan.task.TaskBase;
import com.taltevan.task.WebDownloadTask;
import com.taltevan.task.taskMgr.TaskMgrEntry;

import java.io.File;
import java.util.List;

public class WebAttachmentBG {
    private CoService service = null;
    /**
     * Created lazily by postAttachmentUpdate on the main looper, so queued database writes run on
     * the main thread in the order they were posted.
     */
    private Handler handler = null;

    /**
     * File id to attachment record; this class only adds entries and never removes them.
     */
    private IndexedMap<String, WebAttachment> attachments = null;
    /**
     * Path to file time; getFileTime reads 0 for an unknown or null path, and the key check keeps
     * a missing value from being unboxed.
     */
    private IndexedMap<String, Long> fileTimes = null;
    /**
     * Numeric file id to path; getFilePath gives null for an unknown id.
     */
    private IndexedMap<Long, String> filePaths = null;

    public WebAttachmentBG(CoService service) {
        this.service = service;
        attachments = new IndexedMap<>();
        fileTimes = new IndexedMap<>();
        filePaths = new IndexedMap<>();
        registerHandlers();
    }

    /**
     * Never returns null: an unknown id gets a new record that stays in the map, so a lookup by id
     * also registers it.
     */
    public WebAttachment getAttachment(String fileId) {
        WebAttachment attachment = attachments.get(fileId);
        if (attachment == null) {
            attachment = new WebAttachment(fileId);
            attachments.put(fileId, attachment);
        }
        return attachment;
    }

    /**
     * Writes synchronously on the calling thread, unlike postAttachmentUpdate.
     */
    private void updateAttachment(WebAttachment attachment) {
        service.getDataManager().getContentDb().saveAttachment(attachment);
    }

    public void postAttachmentUpdate(WebAttachment attachment) {
        if (handler == null) {
            handler = new Handler(service.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    updateAttachment((WebAttachment) msg.obj);
                }
            };
        }
        // The attachment travels as the message object with what 0, and the handler casts it back
        // before saving it.
        handler.sendMessage(Message.obtain(null, 0, attachment));
    }

    public void notifyUploadResult(String fileId, int resultCode, WebDataHolder webData, int progress) {
        // Keyed by file id, unlike the other notifications, which use sub-commands: 1 for download
        // results, 5 for a changed attachment, 8 for progress and 9 for a preview path.
        AttachmentMessage attachmentMsg = AttachmentMessage.create(fileId);
        attachmentMsg.setResultCode(resultCode);
        attachmentMsg.setHolder(webData);
        attachmentMsg.setProgress(progress);
        service.sendPM(attachmentMsg);
        TaltevanLog.trace("测试", "WebAttachmentBG, notifyFGUploadRet, " + fileId + ", " + resultCode + ", " + webData);
    }

    public void notifyDownloadResult(int resultCode, String fileId) {
        AttachmentMessage attachmentMsg = AttachmentMessage.create(1);
        attachmentMsg.setFileId(fileId);
        attachmentMsg.setResultCode(resultCode);
        service.sendPM(attachmentMsg);
        TaltevanLog.trace("测试", "WebAttachmentBG, notifyFGDownloadRet, " + resultCode + ", " + fileId);
    }

    public void notifyAttachmentChanged(WebAttachment attachment) {
        AttachmentMessage attachmentMsg = AttachmentMessage.create(5);
        attachmentMsg.setFileId(attachment.getFileID());
        attachmentMsg.setAttachment(attachment);
        service.sendPM(attachmentMsg);
    }

    public void notifyProgress(int progress, int max) {
        // Carries only the progress and the maximum, with no file id.
        AttachmentMessage attachmentMsg = AttachmentMessage.create(8);
        attachmentMsg.setProgress(progress);
        attachmentMsg.setMax(max);
        service.sendPM(attachmentMsg);
    }

    public void notifyPreviewPath(String fileID, String path) {
        AttachmentMessage attachmentMsg = AttachmentMessage.create(9);
        attachmentMsg.setFileId(fileID);
        attachmentMsg.setPath(path);
        service.sendPM(attachmentMsg);
    }

    // a finished attachment whose file is gone is reset
    private void checkFileExists(WebAttachment attachment) {
        // Only state 1 is checked. The reset is saved through the main-thread handler while
        // clients get the sub-command 5 message at once, so the database write may land after the
        // notification.
        if (attachment.getState() == 1) {
            String filePath = attachment.getFilePath();
            if (!new File(filePath).exists()) {
                attachment.resetState();
                this.postAttachmentUpdate(attachment);
                this.notifyAttachmentChanged(attachment);
            }
        }
    }

    public long getFileTime(String path) {
        return (path != null && fileTimes.containsKey(path)) ? fileTimes.get(path) : 0L;
    }

    public void putFileTime(String path, long fileTime) {
        fileTimes.put(path, fileTime);
    }

    /**
     * Leaves attachment records untouched; only the two path caches are emptied.
     */
    public void clearCaches() {
        fileTimes.clear();
        filePaths.clear();
    }

    public String getFilePath(long fileId) {
        return filePaths.containsKey(fileId) ? filePaths.get(fileId) : null;
    }

    public void putFilePath(long fileId, String filePath) {
        filePaths.put(fileId, filePath);
    }

    private void registerHandlers() {
        service.addMessageHandler(37, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                AttachmentMessage attachmentMsg = AttachmentMessage.fromBundle(msg.getData());
                TaltevanLog.trace("测试", "WebAttachmentBG, onActivityMsg, PMID=" + attachmentMsg.getSubCMD());
                switch (attachmentMsg.getSubCMD()) {
                    case 0: { // upload
                        // This local list shadows the filePaths field. Each path gets its own
                        // upload task with its index and the shared holder, and then one message
                        // built from the whole list is sent back.
                        List<String> filePaths = attachmentMsg.getPaths();
                        WebDataHolder webData = attachmentMsg.getHolder();
                        for (int i = 0; i < filePaths.size(); i++) {
                            String path = filePaths.get(i);
                            TaltevanLog.trace("测试", "WebAttachmentBG, onActivityMsg, SUB_UPLOAD, path=" + path);
                            service.getWebAttachTasks().addTask(new AttachmentUploadTask(service, i, webData, path));
                        }
                        AttachmentMessage holderMsg = AttachmentMessage.create(filePaths);
                        service.sendPM(holderMsg);
                        break;
                    }
                    case 1: { // download
                        WebDataHolder webData = attachmentMsg.getHolder();
                        WebAttachment attachment = getAttachment(webData.m_fileID);
                        // Checked first, so a finished record whose file was removed falls through
                        // to the download branch instead of reporting success.
                        checkFileExists(attachment);
                        // State 1 answers result 0 at once; state 2, the state the stop command
                        // cancels, just reports the record; any other state copies name, size and
                        // creation time from the holder and queues a download.
                        if (attachment.getState() == 1) {
                            notifyDownloadResult(0, webData.m_fileID);
                        } else if (attachment.getState() == 2) {//该文件正在下载中
                            notifyAttachmentChanged(attachment);
                        } else {
                            attachment.setFileName(webData.m_fileName);
                            attachment.setFileSize(webData.m_fileSize);
                            attachment.setCreateTime(webData.m_createTime);
                            TaltevanLog.trace("测试", "WebAttachmentBG, onActivityMsg, SUB_DOWNLOAD, webData=" + webData);
                            service.getWebAttachTasks().addTask(new WebDownloadTask(service, attachment, webData));
                        }
                        break;
                    }
                    case 3: { // stop download
                        String fileId = attachmentMsg.getFileId();
                        // An empty id is ignored with no reply.
                        if (!TextUtils.isEmpty(fileId)) {
                            WebAttachment attachment = getAttachment(fileId);
                            // Only a record in state 2 has a task to cancel: the type-2 task with
                            // this id is cancelled and the record moves to state 3, which this
                            // branch does not save. Any other state is reported unchanged.
                            if (attachment.getState() != 2) {
                                notifyAttachmentChanged(attachment);
                            } else {
                                TaltevanLog.trace("测试", "WebAttachmentBG, onActivityMsg, SUB_STOP_DOWNLOAD, fileID=" + fileId);
                                service.getWebAttachTasks().cancelTask(2, fileId);
                                attachment.setState(3);
                                notifyAttachmentChanged(attachment);
                            }
                        }
                        break;
                    }
                    case 2: {
                        //取消相关上传任务
                        service.getWebAttachTasks().cancelTasks(2, new TaskBase.TaskCallback<TaskMgrEntry>() {
                            @Override
                            public boolean accept(TaskMgrEntry taskMgrEntry) {
                                return AttachmentUploadTask.matchesFileId(taskMgrEntry.getTaskId());
                            }
                        });
                        TaltevanLog.trace("测试", "WebAttachmentBG, onActivityMsg, SUB_CANCEL_UPLOAD");
                        break;
                    }
                    case 5: { // sync attachment info
                        String fileId = attachmentMsg.getFileId();
                        WebDataHolder webData = attachmentMsg.getHolder();
                        // For a known id, a type-4 holder updates the directory and send ids, and
                        // the name is saved only when it is empty or differs. A state-1 record
                        // with an empty or missing path is reset and saved synchronously. The
                        // record is reported either way.
                        if (attachments.containsKey(fileId)) {
                            WebAttachment attachment = getAttachment(fileId);
                            if (webData != null && webData.getType() == 4) {
                                attachment.setHdirID(webData.m_hDirID);
                                attachment.setSendID(webData.m_sendID);
                                if (TextUtils.isEmpty(attachment.getFileName()) || !attachment.getFileName().equals(webData.m_fileName)) {
                                    attachment.setFileName(webData.m_fileName);
                                    updateAttachment(attachment);
                                }
                            }
                            if (attachment.getState() == 1) {
                                String filePath = attachment.getFilePath();
                                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                                    attachment.resetState();
                                    updateAttachment(attachment);
                                }
                            }
                            notifyAttachmentChanged(attachment);
                        } else {
                            // An unknown id creates a record only for a type-4 holder, keyed by
                            // the holder's file id rather than the message's; it is filled, saved
                            // and reported. Otherwise nothing is sent.
                            if (webData != null && webData.getType() == 4) {
                                WebAttachment attachment = getAttachment(webData.m_fileID);
                                attachment.setFileName(webData.m_fileName);
                                attachment.setFileSize(webData.m_fileSize);
                                attachment.setCreateTime(webData.m_createTime);
                                attachment.setHdirID(webData.m_hDirID);
                                attachment.setSendID(webData.m_sendID);
                                updateAttachment(attachment);
                                notifyAttachmentChanged(attachment);
                            }
                        }
                        break;
                    }
                    case 6: { // report finished attachments
                        AttachmentMessage attachmentFileMsg = AttachmentMessage.create(6);
                        int count = 0;
                        // Every record is checked, so stale ones are reset before the list is
                        // built. Finished records fill consecutive slots: with three records where
                        // only the first and third are in state 1, they take slots 0 and 1 and the
                        // count is 2.
                        for (int i = 0; i < attachments.size(); i++) {
                            WebAttachment attachment = attachments.valueAt(i);
                            checkFileExists(attachment);
                            if (attachment.getState() == 1) {
                                attachmentFileMsg.setFileIdAt(count, attachment.getFileID());
                                attachmentFileMsg.setPathAt(count, attachment.getFilePath());
                                count++;
                            }
                        }
                        attachmentFileMsg.setCount(count);
                        service.sendPM(attachmentFileMsg);
                        break;
                    }
                    case 7: { // save downloaded attachments
                        int count = attachmentMsg.getCount();
                        // Each listed id becomes a state-1 record with the given path, created
                        // when unknown, saved at once and reported.
                        for (int i = 0; i < count; i++) {
                            String fileId = attachmentMsg.getFileIdAt(i);
                            WebAttachment attachment = getAttachment(fileId);
                            attachment.setFilePath(attachmentMsg.getPathAt(i));
                            attachment.setState(1);
                            updateAttachment(attachment);
                            notifyAttachmentChanged(attachment);
                        }
                        break;
                    }
                    case 9: { // get preview
                        WebDataHolder webData = attachmentMsg.getHolder();
                        // Preview tasks go to the separate WpOpt task manager; a missing holder or
                        // an empty file id only logs.
                        if (webData != null && !TextUtils.isEmpty(webData.m_fileID)) {
                            service.getWpOptTasks().addTask(new PreviewTask(service, webData));
                        } else {
                            TaltevanLog.debug("dev getPreviewUrl webData null");
                        }
                        break;
                    }
                }
            }
        });
    }
}
