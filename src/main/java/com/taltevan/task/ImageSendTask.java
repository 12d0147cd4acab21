package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.objects.other.SendingImage;
import com.taltevan.protocol.safechat.SafeChatSendProtocol;

import java.io.File;

/**
 * Uploads the picture of a private chat's image message (the compressed copy, or the picture
 * itself when it is sent in full), then sends the message there. A failed upload marks the
 * message failed.
 */
public class ImageSendTask extends TaskBase {
    protected final CoService service;
    protected final ChatMessage msg;
    protected final SendingImage image;
    private String url = null;

    public ImageSendTask(CoService service, ChatMessage msg, SendingImage image) {
        super("ImageSendTask");
        this.service = service;
        this.msg = msg;
        this.image = image;
        setKey(2, UploadTaskUtil.getTaskId(image));
    }

    @Override
    public void doInBackground() {
        String path = image.isOriginal() || image.getCompressedPath() == null ? image.getPath() : image.getCompressedPath();
        url = upload(new File(path));
    }

    @Override
    public void onPostExecute(Context context) {
        if (isStopped()) {
            return;
        }
        if (url != null) {
            image.setUrl(url);
            SafeChatSendProtocol.sendEncryptChatContent(image.getMsgKey(), msg);
            service.getSafeSendingMsgManager().addSendingMsg(image.getMsgKey(), msg);
            service.getChatMsgLoader().confirmImageUploading(true, image.getFilePath(), url);
        } else {
            service.getChatSessionManager().updateMsgState(msg, 3, 3);
        }
    }
}
