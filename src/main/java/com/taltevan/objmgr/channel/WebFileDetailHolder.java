/*
 * Tracks one file or one attachment shown on a detail screen and relays server events about it to
 * listeners. mode decides which of two handlers acts. In mode 1 the file handler filters packets
 * by fileId, refreshes currentItem from dataSource, follows id changes and shows result toasts. In
 * mode 2 the attachment handler filters by attachId and swaps in the new attachment. reset drops
 * listeners and data but keeps mode and ids, and with the listeners gone both handlers return
 * early.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.processPM.AttachmentMessage;
import com.taltevan.processPM.FileMessage;

import im.taltevan.R;

public class WebFileDetailHolder extends ObservableManager {
    /**
     * -1 until set; any value other than 1 or 2 makes both handlers ignore every packet.
     */
    private int mode = -1;
    /**
     * -1 means no file; the file handler skips every sub-command while it stays -1.
     */
    private int fileId = -1;
    private FileDataSource dataSource = null;
    private FileDataSource.FileInfo currentItem = null;

    private String attachId = "";
    private WebDataHolder dataHolder = null;
    private WebAttachment attachment = null;

    private OnFileActionListener listener = null;
    private OnRefreshListener refreshListener = null;
    private OnFileNameListener textListener = null;
    // Methods
    public void setMode(int mode) {
        this.mode = mode;
    }
    public int getMode() {
        return this.mode;
    }
    public void setDataSource(FileDataSource dataSource) {
        this.dataSource = dataSource;
    }
    /**
     * dataSource must be set first, or the lookup throws a NullPointerException.
     */
    public void setFileId(int fileId) {
        this.fileId = fileId;
        currentItem = dataSource.getFileInfo(fileId);
    }
    public int getFileId() {
        return this.fileId;
    }
    public FileDataSource.FileInfo getCurrentItem() {
        return this.currentItem;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }
    public String getAttachId() {
        return attachId;
    }
    public void setDataHolder(WebDataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }
    public WebDataHolder getDataHolder() {
        return dataHolder;
    }
    private void setAttachment(WebAttachment attachment) {
        this.attachment = attachment;
    }
    public WebAttachment getAttachment() {
        return this.attachment;
    }

    public void setListener(final OnFileActionListener listener) {
        this.listener = listener;
    }
    public void setRefreshListener(final OnRefreshListener listener) {
        this.refreshListener = listener;
    }
    public void setTextListener(OnFileNameListener listener) {
        this.textListener = listener;
    }

    // Methods
    public void registerMessageHandlers(final BaseActivity activity) {
        activity.registerCmdListener(21, new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                // Check context
                if(activity == null || listener == null) {
                    return;
                }
                if(mode != 1) {
                    return;
                }
                // Process event
                final FileMessage packet = FileMessage.fromBundle(msg.getData());
                switch(packet.getSubCMD()) {
                    case 0:
                        // Re-reads the entry from dataSource and applies the packet to it, so
                        // currentItem reflects the latest data before the listener runs.
                        if(fileId == -1 || packet.getFileId() != fileId) {
                            break;
                        }
                        currentItem = dataSource.getFileInfo(packet.getFileId());
                        currentItem.update(packet);
                        listener.onFileInfoChanged();
                        break;
                    case 1:
                        if(fileId == -1 || fileId != packet.getFileId()) {
                            break;
                        }
                        // Error 0 reports saving to the web disk as success or failure according
                        // to isSuccess; 105 shows the file_was_drawback message; other codes show
                        // nothing.
                        switch(packet.getErrorCode()) {
                            case 0:
                                if(packet.isSuccess()) {
                                    activity.showToast(activity.getString2(R.string.success_to_save_in_webdisk));
                                }
                                else {
                                    activity.showToast(activity.getString2(R.string.fail_to_save_in_webdisk));
                                }
                                break;
                            case 105:
                                activity.showToast(activity.getString2(R.string.file_was_drawback));
                                break;
                        }
                        break;
                    case 5:
                        if(fileId == -1 || fileId != packet.getFileId()) {
                            break;
                        }
                        switch(packet.getErrorCode()) {
                            case 102:
                                // For 102 the message depends on whether the download was a
                                // resume.
                                if(!packet.isResume()) {
                                    activity.showToast(activity.getString2(R.string.not_enough_space_for_download));
                                }
                                else {
                                    activity.showToast(activity.getString2(R.string.not_enough_space_for_continue_download));
                                }
                                break;
                            case 103:
                                activity.showToast(activity.getString2(R.string.upload_file_is_lost));
                                break;
                            case 105:
                                activity.showToast(activity.getString2(R.string.file_was_drawback));
                                break;
                        }
                        break;
                    case 6:
                        // Matches on the old id: the holder switches to the new id and asks
                        // dataSource for its info. currentItem keeps the old entry until a
                        // sub-command 0 packet for the new id arrives.
                        if(fileId == -1 || fileId != packet.getOldFileId()) {
                            break;
                        }
                        TaltevanLog.verbose("dev FileFG(onBackGroundMsg) : change old id =" + fileId +
                                "  new id=" + packet.getFileId());
                        // Update necessary data
                        fileId = packet.getFileId();
                        dataSource.requestFileInfo(activity, fileId, false);
                        break;
                    case 11:
                        if(fileId == -1 || fileId != packet.getFileId()) {
                            break;
                        }
                        listener.onFileDeleted();
                        break;
                    case 18:
                        if(fileId == -1 || fileId != packet.getFileId()) {
                            break;
                        }
                        // The remark goes to textListener, which may be null without affecting the
                        // other cases.
                        final String noteText = packet.getRemark();
                        if(textListener != null) {
                            textListener.onTextChanged(noteText);
                        }
                        break;
                }
            }
        });
        // Listen for attachment changes
        activity.registerCmdListener(37, new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                if(activity == null) {
                    return;
                }
                // Attachment events count only in mode 2 and need refreshListener, even
                // sub-command 9, which uses only textListener.
                if(mode != 2) {
                    return;
                }
                if(refreshListener == null) {
                    return;
                }
                final AttachmentMessage packet = AttachmentMessage.fromBundle(msg.getData());
                switch(packet.getSubCMD()) {
                case 5:
                    TaltevanLog.trace("测试", "FileFG, onBackGroundMsg, Attach refresh pmFileID=" + packet.getAttachId()
                        + ",  mAttachID=" + attachId);
                    // An empty attachId never matches, so no attachment is stored before
                    // setAttachId.
                    if(!TextUtils.isEmpty(attachId) && attachId.equals(packet.getAttachId())) {
                        setAttachment(packet.getAttachment());
                        refreshListener.onRefresh();
                    }
                    break;
                case 9:
                    if(TextUtils.isEmpty(attachId) || !attachId.equals(packet.getAttachId()) || textListener == null) {
                        break;
                    }
                    textListener.onTextChanged(packet.getLabel());
                    break;
                }
            }
        });
    }
    /**
     * Clears listeners and references; mode, fileId and attachId stay, so a reused holder needs
     * fresh setters before its handlers act again.
     */
    @Override
    public void reset() {
        super.reset();
        listener = null;
        refreshListener = null;
        textListener = null;
        dataSource = null;
        currentItem = null;
        attachment = null;
        dataHolder = null;
    }
    // Listeners/classes
    public interface OnFileActionListener {
        void onFileInfoChanged();
        void onFileDeleted();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
    public interface OnFileNameListener {
        void onTextChanged(String remark);
    }

}
