package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatRecordHandler;
import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 1396: the download address of a photo or voice sent to a chat from the web client; kept in
 * the chat's URL table (ChatRecordHandler).
 * Wire:
 *   push: i8 type (0 photo, 1 voice), str hashKey, str url
 */
public class WebPhotoVoiceProtocol extends BaseProtocol {

    public WebPhotoVoiceProtocol(CoService service) {
        super(1396, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int type = reader.readByte();
        String hashKey = reader.readString();
        String url = reader.readString();
        ChatRecordHandler urls = new ChatRecordHandler(m_service);
        if (type == 0) {
            urls.addPhotoUrl(hashKey, url);
        } else {
            urls.addVoiceUrl(hashKey, url);
        }
    }
}
