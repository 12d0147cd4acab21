package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.RealTimeVoicePM;

import java.util.List;

/**
 * 2130: the records of the user's calls and conferences. The newest record also stands as the
 * last message of the recent-list item (0, 23).
 * Wire:
 *   send sub 16 (newest record):   (empty)
 *   send sub 17 (a page):          i32 cursor (server time to page back from), i8 flag, i8 count
 *   send sub 18 (members of ids):  u16 n, [i32 confId]*n
 *   send sub 19 (clear records):   (empty)
 *   reply sub 16: i32 confId, i32 time, str title        (count 0 time: no record)
 *   reply sub 17: u16 n, [i32 confId, i32 gain, i32 span, i32 time, i32 height, i32 alt,
 *                 i32 rank, i32 score, i32 extra]*n     (the RealTimeVoicePM 17 fields)
 *   reply sub 18: i32 length (s) of the call (the detail shows it as the total), u16 m,
 *                 [i32 uid, str name, i8 status (2 was in the call)]*m
 *   reply sub 19: i8 result (0 = cleared)
 */
public class HistoryProtocol extends BaseProtocol2 {
    public static final String RECORD_KEY = HashKeys.makeKey(0, 23);

    private int cursor;
    private byte flag;
    private byte count;
    private List<Integer> ids;

    public HistoryProtocol(CoService service) {
        super(2130, service);
    }

    private static HistoryProtocol get(CoService service) {
        return (HistoryProtocol) service.getProtocolHandler().getCCProtocol(2130);
    }

    /** The first page, newest first. */
    public static void sendHistory(CoService service) {
        sendHistoryRange(service, TimeUtil.getServerSeconds(), (byte) 0, (byte) 20);
    }

    public static void sendHistoryRange(CoService service, int cursor, byte flag, byte count) {
        HistoryProtocol p = get(service);
        p.cursor = cursor;
        p.flag = flag;
        p.count = count;
        p.send(17);
    }

    /** Only the first count ids are asked for. */
    public static void sendHistoryIds(CoService service, int count, List<Integer> ids) {
        HistoryProtocol p = get(service);
        p.ids = ids.subList(0, Math.min(count, ids.size()));
        p.send(18);
    }

    public static void clearHistory(CoService service) {
        get(service).send(19);
    }

    public static void requestHistory(CoService service) {
        get(service).send(16);
    }

    public static void sendRequest(CoService service) {
        requestHistory(service);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        if (sub == 17) {
            writer.writeInt(cursor);
            writer.writeByte(flag);
            writer.writeByte(count);
        } else if (sub == 18) {
            writer.writeShort(ids.size());
            for (Integer id : ids) {
                writer.writeInt(id);
            }
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        switch (sub) {
            case 16: {
                reader.readInt();
                int time = reader.readInt();
                String title = reader.readString();
                if (time > 0) {
                    ObjectManager objects = m_service.getObjectManager();
                    ChatObject record = objects.getChatObject(RECORD_KEY);
                    record.setLastMessage(title);
                    record.setLastTime(time);
                    objects.getRecentListManager().setObjectIndex(RECORD_KEY, time, true, true);
                }
                break;
            }
            case 17: {
                int n = reader.readUnsignedShort();
                RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(17);
                pm.setConfCount(n);
                for (int i = 0; i < n; i++) {
                    pm.setConfId(i, reader.readInt());
                    pm.setGainAt(i, reader.readInt());
                    pm.setSpanAt(i, reader.readInt());
                    pm.setWidthAt(i, reader.readInt());
                    pm.setHeightAt(i, reader.readInt());
                    pm.setAltAt(i, reader.readInt());
                    pm.setRankAt(i, reader.readInt());
                    pm.setScoreAt(i, reader.readInt());
                    pm.setExtraAt(i, reader.readInt());
                }
                m_service.sendPM(pm);
                break;
            }
            case 18: {
                RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(18);
                pm.setConfId(0, reader.readInt());
                int m = reader.readUnsignedShort();
                pm.setMemberCount(0, m);
                for (int i = 0; i < m; i++) {
                    pm.setMemberId(0, i, reader.readInt());
                    pm.setMemberName(0, i, reader.readString());
                    pm.setMemberStatus(0, i, reader.readByte());
                }
                m_service.sendPM(pm);
                break;
            }
            case 19: {
                RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(19);
                pm.setEnabled(reader.readByte() == 0);
                m_service.sendPM(pm);
                break;
            }
            default:
                break;
        }
        return true;
    }
}
