/*
 * Uploads a voice file in the background; afterwards it either records the upload and sends the
 * encrypted message, or marks the message failed. The task is keyed by the file path with kind 2.
 */
package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatRecordHandler;
import com.taltevan.core.CoService;
import com.taltevan.protocol.safechat.SafeChatSendProtocol;

import java.io.File;

/**
 * Uploads the file of a private chat's voice message, then sends the message there; a failed
 * upload marks it failed.
 */
public class AudioSendTask extends TaskBase {
    private final CoService service;
    private final String hashKey;
    private final String path;
    private final ChatMessage msg;
    private String url = null;

    public AudioSendTask(CoService service, int uid, String hashKey, String path, ChatMessage msg) {
        super("AudioSendTask");
        this.service = service;
        this.hashKey = hashKey;
        this.path = path;
        this.msg = msg;
        setKey(2, path);
    }

    @Override
    public void doInBackground() {
        url = upload(new File(path));
    }

    @Override
    public void onPostExecute(Context context) {
        // A stopped task neither sends nor marks the message, so the message keeps whatever state
        // it had.
        if (isStopped()) {
            return;
        }
        if (url != null) {
            // The uploaded address is stored under the file's base name in the chat's table before
            // the message goes out. The message is then added to the service's list of messages
            // being sent.
            service.getDataManager().getChatTable(hashKey).insert(ChatRecordHandler.baseName(path), hashKey, url, "");
            SafeChatSendProtocol.sendEncryptChatContent(hashKey, msg);
            service.getSafeSendingMsgManager().addSendingMsg(hashKey, msg);
        } else {
            // The upload returned no address, so the message is set to state 3, 3, failed.
            service.getChatSessionManager().updateMsgState(msg, 3, 3);
        }
    }
}
