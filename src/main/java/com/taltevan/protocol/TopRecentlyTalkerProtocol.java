/*
 * Pins and unpins recent conversations on the server under protocol 1563 and applies the server's
 * view of pinned items. sendTopTalker handles one key and sends sub-command 0 to pin or 1 to
 * unpin, while sendTopTalkers sends sub-command 2 with a whole list. onSend turns each key into a
 * subtype byte and an int id through HashKeys.parse. onRespond updates the recent list manager and
 * deletes or resets the matching entries in the "1/" offline store.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.background.RecentListManager;

public class TopRecentlyTalkerProtocol extends BaseProtocol2 {
    private String talkerKey = null;
    private ObjectList<String> talkers = null;

    public TopRecentlyTalkerProtocol(CoService service) {
        super(1563, service);
    }

    public static void sendTopTalker(CoService service, String hashKey, boolean isTop) {
        TopRecentlyTalkerProtocol protocol = (TopRecentlyTalkerProtocol) service.getProtocolHandler().getCCProtocol(
                1563);
        protocol.talkerKey = hashKey;
        TaltevanLog.verbose("NsChangeTopRecentlyTalker,sendNsChangeTopRecentlyTalker," + hashKey + " , " + isTop);
        service.getBackgroundManager().getOfflineDataMgr("1/").removeItem(hashKey, isTop);
        protocol.send(isTop ? 0 : 1);
    }

    public static void sendTopTalkers(CoService service, ObjectList<String> talkers) {
        // A null list sends nothing and leaves the previous list in place.
        if (talkers == null) return;
        TopRecentlyTalkerProtocol protocol = (TopRecentlyTalkerProtocol) service.getProtocolHandler().getCCProtocol(
                1563);
        protocol.talkers = talkers;
        protocol.send(2);
    }

    @Override
    public boolean onSend(int id, PacketWriter reader) {
        switch (id) {
            case 0:
            case 1: {
                // Element 0 of the parsed key is the subtype and element 1 the id; a key that does
                // not parse stops the send with false.
                int[] arr = HashKeys.parse(talkerKey);
                if (arr == null) {
                    TaltevanLog.wtf("debugTest", "NsChangeTopRecentlyTalker(onSend) : hashKey error," + id);
                    return false;
                }
                reader.writeByte((byte) mapSubTypeOut(arr[0]));
                reader.writeInt(arr[1]);
                break;
            }
            case 2: {
                int size = talkers.size();
                // The list length goes out as one byte, so only its low eight bits are sent; 260
                // talkers would be announced as 4.
                reader.writeByte((byte) size);
                for (int i = 0; i < size; ++i) {
                    int[] arr = HashKeys.parse(talkers.get(i));
                    if (arr == null) {
                        TaltevanLog.wtf("debugTest", "NsChangeTopRecentlyTalker(onSend) : hashKey error," + id);
                        return false;
                    }
                    reader.writeByte((byte) mapSubTypeOut(arr[0]));
                    reader.writeInt(arr[1]);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
        String name;
        String keyStr;

        byte subId = reader.readByte();
        TaltevanLog.verbose("NsChangeTopRecentlyTalker, onRespond, subId:" + subId);

        RecentListManager mgr = m_service.getObjectManager().getRecentListManager();
        switch (subId) {
            case 0:
            case 1: {
                // Sub-command 0 confirms a pin and 1 an unpin; the position passed on is -1 for a
                // pin and 0 for an unpin.
                byte subType = reader.readByte();
                int uid = reader.readInt();
                // Subtype 10 is topped through the recent list background under a key built with
                // subtype 0, while its offline record is deleted under its original subtype 10
                // key.
                if (subType == 10) {
                    name = HashKeys.makeKey(0, uid);
                    m_service.getObjectManager().getRecentListBG().setTopping(name, subId != 0 ? 0 : -1, true);
                    m_service.getBackgroundManager().getOfflineDataMgr("1/").deleteItem(HashKeys.makeKey(subType, uid));
                } else {
                    keyStr = HashKeys.makeKey(mapSubType(subType), uid);
                    mgr.putToTop(keyStr, subId != 0 ? 0 : -1, true);
                    TaltevanLog.verbose("NsChangeTopRecentlyTalker, onRespond, delete from SP: " + keyStr);
                    m_service.getBackgroundManager().getOfflineDataMgr("1/").deleteItem(keyStr);
                }
                break;
            }
            case 2:{
                // All toppings, in memory and offline, are cleared before the new list is read, so
                // the answer replaces the old state rather than merging with it.
                mgr.resetToppings();
                TaltevanLog.wtf("debugTest", "NsChangeTopRecentlyTalker(onRespond) : 重置离线置顶数据");
                m_service.getBackgroundManager().getOfflineDataMgr("1/").resetToppings();
                // num is a signed byte; a value above 127 is negative and no entries are read.
                byte num = reader.readByte();
                TaltevanLog.verbose("NsChangeTopRecentlyTalker, modifyAllTopTalker, num=" + num);
                for (int i = 0; i < num; i += 1) {
                    int subTp = reader.readByte();
                    int uid = reader.readInt();
                    keyStr = HashKeys.makeKey(subTp, uid);
                    TaltevanLog.verbose("NsChangeTopRecentlyTalker, " + i + ": " + keyStr);
                    // Positions count down from num, so the first entry ranks highest: with num 3
                    // the entries get 3, 2 and 1.
                    mgr.putToTop(keyStr, num - i, true);
                }
                m_service.getObjectManager().refreshSessions();
                break;
            }
        }
    }

    private int mapSubType(int sub_type) {
        return sub_type == 8 ? 8 : sub_type;
    }

    private int mapSubTypeOut(int sub_type) {
        return sub_type == 8 ? 8 : sub_type;
    }
}
