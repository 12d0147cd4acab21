package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.CoService;
import com.taltevan.protocol.SendChatProtocol;
import com.taltevan.objmgr.background.WebFileListManager;
import com.taltevan.offlinefile.OfflineFileManager;

import java.io.File;

/**
 * Uploads an offline file, then sends its chat message; the file's result goes to the web file
 * list (8 sent, 9 failed).
 */
public class OfflineFileTask extends TaskBase {
    private final CoService service;
    private final ChatMessage msg;
    private final ChatMsgBase file;
    private String url = null;

    public OfflineFileTask(CoService service, OfflineFileManager manager, ChatMessage msg, ChatMsgBase file) {
        super("OfflineFileTask");
        this.service = service;
        this.msg = msg;
        this.file = file;
        setKey(2, String.valueOf(file.getSubType()));
    }

    @Override
    public void doInBackground() {
        url = upload(new File(file.getExtraInfo()));
    }

    @Override
    public void onPostExecute(Context context) {
        if (isStopped()) {
            return;
        }
        WebFileListManager files = service.getObjectManager().getWebFileListManager();
        if (url != null) {
            file.setTitle(url);
            // the file's address goes out in the message's file info (its first field) and in its
            // bytes, which the receiver reads it from (WebFileListManager.writeFileInfo)
            String[] info = WebFileParser.splitInfo(msg.getParsedContent().getMediaUrl());
            if (info != null) {
                info[0] = url;
                files.writeFileInfo(file.getMessage(), msg, info);
            }
            files.processOptResult(file.getMsgType(), 8);
            files.sendChatMsg(file.getMessage(), msg);
            // processOptResult put the table's copy in the chat: that copy is sent and takes the answer
            ChatMessage sent = service.getChatMsgManager().findByFingerprint(file.getMessage(), msg.getFingerprint());
            SendChatProtocol.sendMessage(service, file.getMessage(), sent);
            service.getSendingMsgManager().enqueueSend(file.getMessage(), sent);
        } else {
            files.processOptResult(file.getMsgType(), 9);
        }
    }
}
