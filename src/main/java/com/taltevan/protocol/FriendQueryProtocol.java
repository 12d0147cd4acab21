/*
 * Requests friend details under protocol 1858 and collects them from a stream of replies.
 * sendFriendDetailQuery stores the query id on the handler's instance and sends sub-command 2,
 * whose body is just that int. Sub-command 2 replies carry batches of friend records, which update
 * contact objects and append ids to friendIdList. A sub-command 3 reply then hands over the
 * gathered ids, resets the list, stamps the sync time and announces that the friend list is
 * loaded.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objmgr.ObjectManager;

import java.util.ArrayList;
import java.util.List;

public class FriendQueryProtocol extends BaseProtocol2 {
    private int queryId = 0;
    /**
     * Collects ids across every sub-command 2 reply until a sub-command 3 reply drains it, so this
     * is state shared between replies.
     */
    private final ArrayList<Integer> friendIdList = new ArrayList<Integer>();

    public FriendQueryProtocol(CoService coService) {
        super(1858, coService);
    }

    public static void sendFriendDetailQuery(CCProtocolHandler protocolHandler, int queryId) {
        FriendQueryProtocol protocol = (FriendQueryProtocol) protocolHandler.getCCProtocol(1858);
        TaltevanLog.verbose("NsLoginFriendQuery,sendNsQueryFriendDetail,time=" + queryId);
        protocol.setQueryId(queryId);
        protocol.send(2);
    }

    private void setQueryId(int queryId) {
        this.queryId = queryId;
    }

    @Override
    public boolean buildRequest(int subCmd, PacketWriter packetWriter) {
        switch (subCmd) {
            case 2:
                packetWriter.writeInt(queryId);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(PacketReader packetReader) {
        ObjectManager objectManager = m_service.getObjectManager();
        byte subCmd = packetReader.readByte();

        switch (subCmd) {
            case 2:
                // Each friend record is an int id, a text nickname, two avatar bytes, a text
                // summary and one kind byte. Reading these out of order would misalign every
                // record that follows.
                int size = packetReader.readCount();
                for (int index = 0; index < size; ++index) {
                    int friendId = packetReader.readInt();
                    String nickName = packetReader.readText();
                    byte[] avatar = packetReader.readBytes(2);
                    String summary = packetReader.readText();
                    byte kind = packetReader.readByte();
                    ContactInfo2 contactInfo2 = objectManager.getContact(friendId);
                    contactInfo2.setNickname(nickName);
                    contactInfo2.setAvatar(avatar);
                    contactInfo2.setSummary(summary);
                    contactInfo2.setKind(kind);
                    friendIdList.add(friendId);
                }
                break;
            case 3:
                if (friendIdList.size() != 0) {
                    // A copy is passed, so the clear on the next line does not empty the list
                    // given to updateFriends. An empty batch skips the update but still clears,
                    // stamps the time and notifies.
                    m_service.getObjectManager().updateFriends((List) new ArrayList<Integer>(friendIdList));
                }
                friendIdList.clear();
                int curServerTime = TimeUtil.getServerSeconds();
                m_service.getObjectManager().getSyncHandler().setUpdateTime(curServerTime);
                m_service.getObjectManager().notifyFriendListLoaded();
                break;

            default:
                break;
        }
    }
}
