package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.ObjectManager;

/**
 * 0x860 (2144): search of chat messages on the server; SearchChatBG reads the reply.
 * Wire:
 *   send: i8 searchType, i32 appId, i8 timeType, i8 targetType, i32 targetId, str key,
 *         i32 startSeq, i16 count, i8 flag
 *   reply: i8 chatType (1 reported as 3), i32 total, i16 n, [str messageJson]*n
 *          (json: sid/rid for friends, uid/bcstid for channels, else uid/gid; see SearchChatBG)
 */
public class SearchProtocol extends BaseProtocol {
    private int searchType;
    private int appId;
    private int timeType;
    private int targetType;
    private int targetId;
    private String key;
    private int startSeq;
    private int count;
    private int flag;

    public SearchProtocol(CoService service) {
        super(0x860, service);
    }

    public static void sendSearch(CoService service, int searchType, int appId, int timeType, int targetType,
            int targetId, String key, int startSeq, int count, int flag) {
        SearchProtocol p = (SearchProtocol) service.getProtocolHandler().getCCProtocol(0x860);
        p.searchType = searchType;
        p.appId = appId;
        p.timeType = timeType;
        p.targetType = targetType;
        p.targetId = targetId;
        p.key = key;
        p.startSeq = startSeq;
        p.count = count;
        p.flag = flag;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeByte(searchType);
        writer.writeInt(appId);
        writer.writeByte(timeType);
        writer.writeByte(targetType);
        writer.writeInt(targetId);
        writer.writeString(key);
        writer.writeInt(startSeq);
        writer.writeShort(count);
        writer.writeByte(flag);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        objects.getSearchChatBG().onRespond(reader);
    }
}
