package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

/**
 * 1108: posts a notice with pictures to a channel (GroupInfoProcess 8).
 * Wire:
 *   send: i32 channelId, str title, str content, str pictures ("a|b|c")
 *   reply: i8 result (0 = posted), i32 channelId (only logged)
 */
public class ChannelNotifyProtocol extends BaseProtocol {
    private int channelId;
    private String title;
    private String content;
    private String pictures;

    public ChannelNotifyProtocol(CoService service) {
        super(1108, service);
    }

    public static void sendPicInfo(CoService service, int channelId, String title, String content, String pictures) {
        ChannelNotifyProtocol p = (ChannelNotifyProtocol) service.getProtocolHandler().getCCProtocol(1108);
        p.channelId = channelId;
        p.title = title;
        p.content = content;
        p.pictures = pictures;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(channelId);
        writer.writeString(title);
        writer.writeString(content);
        writer.writeString(pictures);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int result = reader.readByte();
        TaltevanLog.debug("0x454 channel " + reader.readInt() + " notice result " + result);
    }
}
