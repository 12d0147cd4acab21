package com.taltevan.task;

import android.content.Context;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.content.MsgBuilder;
import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.core.CoService;
import com.taltevan.protocol.SendChatProtocol;
import com.taltevan.objmgr.background.WebFileListManager;
import com.taltevan.offlinefile.OfflineFileManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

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
            // bytes, which the receiver reads it from (written again under the same fingerprint)
            ParseMsgData content = msg.getParsedContent();
            String[] info = WebFileParser.splitInfo(content.getMediaUrl());
            if (info != null) {
                info[0] = url;
                content.setMedia(content.getMediaType(), TextUtils.join("\n", info), content.getMediaKey());
                try {
                    JSONObject tag = new JSONObject(MsgBuilder.build(info[2], "0", info[1], info[10], info[4], msg.getSendId() + "", "", false, null));
                    msg.setRawBytesWithFingerprint(ChatMsgFactory.encode(EmojiTagBuilder.build(7, tag.put("server", url).toString()), msg), msg.getFingerprint());
                } catch (JSONException e) {
                    // not reached: MsgBuilder writes JSON
                }
                files.saveChatMsg(file.getMessage(), msg);
            }
            files.processOptResult(file.getMsgType(), 8);
            files.sendChatMsg(file.getMessage(), msg);
            SendChatProtocol.sendMessage(service, file.getMessage(), msg);
            service.getSendingMsgManager().enqueueSend(file.getMessage(), msg);
        } else {
            files.processOptResult(file.getMsgType(), 9);
        }
    }
}
