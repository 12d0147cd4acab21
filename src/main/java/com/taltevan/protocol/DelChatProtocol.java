/*
 * Applies chat deletions reported by the server to local chats and messages. sendQuery stores a
 * time, empties the static pendingDelChats list and sends sub 0 with that time; add() appends
 * DelChatInfo records to the same list. When the sub-0 reply arrives, onRespond walks the list in
 * order, clearing unread state and the chat preview where needed and pulling the matching message
 * out of its channel table. It collects repaired and parent fingerprints into one ProcessMessage,
 * saves the reply's server time, empties the list and refreshes the affected chats in one batch.
 * The list is created by the constructor, so the instance must exist before add or sendQuery is
 * called.
 */
package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.core.CoService;
import com.taltevan.db.MsgDb;
import com.taltevan.misc.ChatRefreshBatch;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.prefs.DbVersionPrefs;
import com.taltevan.processPM.ProcessMessage;

import java.util.LinkedList;

public class DelChatProtocol extends BaseProtocol2 {
    /**
     * Shared by the static add and sendQuery and by onRespond; it stays null until a
     * DelChatProtocol is constructed, and each construction replaces it with a new empty list.
     */
    private static LinkedList<DelChatInfo> pendingDelChats = null;

    /**
     * One deletion record: ids and sessionType start at -1, the numeric limits at 0 and the
     * strings empty until the producer fills them.
     */
    public static class DelChatInfo {
        public int sessionType = (-1);
        public int peerUid = (-1);
        public int uid = (-1);
        public int flags = 0;
        public int seq = 0;
        public int lastSeq = 0;
        public int minTime = 0;
        public int extra = 0;
        public String text = "";
        public String title = "";
        public boolean skipDelete = false;

        @Override
        public String toString() {
            // Only sessionType, peerUid, uid, flags, seq and minTime are printed; lastSeq, extra,
            // text, title and skipDelete are left out.
            return " info:[" + sessionType + "," + peerUid + "," + uid + "," + flags + "," + seq + "," + minTime + "]";
        }

        /**
         * Picks the other party of the chat: with logged-in user 100, uid=100 and peerUid=200 give
         * makeKey(sessionType, 200), while uid=300 gives makeKey(sessionType, 300).
         */
        String getKey(CoService service) {
            int id = uid;
            if (id == service.getUserSession().userId) {
                id = peerUid;
            }

            return HashKeys.makeKey(sessionType, id);
        }
    }

    /**
     * Written by sendQuery just before sending, then read by onSend as the whole sub-0 body.
     */
    private int time = 0;

    public DelChatProtocol(CoService service) {
        super(1814, service);
        pendingDelChats = new LinkedList<DelChatProtocol.DelChatInfo>();
    }

    /**
     * Null records are dropped; others keep insertion order, which is the order onRespond handles
     * them in.
     */
    public static void add(DelChatInfo info) {
        if (info != null) {
            TaltevanLog.info("NsQueryDelChat, info="+info.toString());
            pendingDelChats.add(info);
        }
    }

    /**
     * The instance registered for 1814 is looked up, so the constructor must have run. Clearing
     * before sending keeps records from an earlier query out of this reply.
     */
    public static void sendQuery(CoService service, int time) {
        DelChatProtocol p = (DelChatProtocol) service.getProtocolHandler().getCCProtocol(1814);

        p.setTime(time);

        pendingDelChats.clear();

        p.send(0);

        TaltevanLog.info("NsQueryDelChat, send, time="+time);
    }

    private void setTime(int time) {
        this.time = time;
    }

    /**
     * Sub 0 writes only the int time; any other sub writes nothing and returns false.
     */
    @Override
    public boolean onSend(int subCmd, PacketWriter output) {
        boolean success = true;
        switch (subCmd) {
            case 0:
                output.writeInt(time);
                break;
            default:
                success = false;
                break;
        }

        return success;
    }

    @Override
    public void onRespond(PacketReader input) {
        // Reply layout for sub 0 is byte sub, int num, int serverTime; num is only logged and the
        // loop runs over the pending list, not over num.
        byte subCmd = input.readByte();

        switch (subCmd) {
            case 0:
            {
                int num = input.readInt();
                int serverTime = input.readInt();

                TaltevanLog.info("NsQueryDelChat, onRespond, num="+num+", serverTime="+serverTime);

                // Slots are filled at index count; one record can add up to two slots, one for a
                // repaired id and one for a parent fingerprint.
                ProcessMessage pm = ProcessMessage.create(46);

                int count = 0;

                // Keys are gathered here and committed once after the loop.
                ChatRefreshBatch affectedChatKeys = new ChatRefreshBatch();

                boolean clearSearchResolver = false;

                MsgIdGenerator m = m_service.getChatMsgManager();

                for (int i = 0; i < pendingDelChats.size(); i++) {
                    DelChatInfo one= pendingDelChats.get(i);
                    if (one != null) {
                        String key = one.getKey(m_service);

                        ChatObject o = m_service.getObjectManager().getChatObject(key);
                        // Unread is cleared only when the record is not skipDelete, the chat has
                        // unread messages, minTime is non-zero and the unread time is at or before
                        // it: minTime=500 with unreadTime=480 clears, unreadTime=520 keeps.
                        if (!one.skipDelete  && o.getUnreadCount() > 0) {
                            if (one.minTime != 0
                                && o.getUnreadTime() <= one.minTime) {
                                {
                                    // The flag defers clearSearchResolver to a single call after
                                    // the loop.
                                    clearSearchResolver = true;
                                    o.clearUnread();
                                }
                                affectedChatKeys.add(key);
                            }

                        }

                        // A deletion at or past the chat's last sequence blanks its preview: seq
                        // 42 with lastSeq 42 blanks it, lastSeq 43 keeps it.
                        if (one.seq >= o.getLastSeq()) {
                            o.setLastMessage("");

                            affectedChatKeys.add(key);
                        }

                        MsgDb lc = m_service.getDataManager().getChannelTable(key);

                        // A null result means no local message matches, so the message-level steps
                        // below are skipped for this record.
                        ChatMessage msg = lc.takeByRef(m_service, one);
                        TaltevanLog.info("NsQueryDelChat, hk="+key+", msg="+msg);

                        if (msg != null) {
                            // Read before repairMsgId runs, so the slot below carries the
                            // fingerprint the message had locally.
                            String localFingerPrint = msg.getFingerprint();

                            // A deleted message that was an unread mention is also dropped from
                            // the chat's mention positions.
                            if (!one.skipDelete
                                && true != msg.getRead()
                                && msg.isMentioned()) {
                                o.removeAtMsgId(msg.getPosition(), false);
                            }

                            // 重新修复本地指纹对应的msgId
                            {
                                boolean buckle = false;
                                // Only a non-null result from repairMsgId adds a slot with the old
                                // fingerprint, key and day key.
                                if (m.repairMsgId(key, msg) != null) {
                                    buckle = true;
                                }

                                if (buckle) {
                                    pm.setFingerprintAt(count, localFingerPrint);
                                    pm.setHashKeyAt(count, key);
                                    pm.setDayKeyAt(count, msg.getDayKey());
                                    count += 1;
                                }
                            }

                            // A message with a parent fingerprint also removes that parent from
                            // the channel table and adds a slot for it; the day key is set only
                            // when findByFingerprint still returns a message.
                            String parentHashKey = msg.getParentFingerprint();
                            if (parentHashKey != null && !parentHashKey.equals("")) {
                                lc.deleteByFingerprint(parentHashKey);

                                ChatMessage referenceMessage = m_service.getChatMsgManager().findByFingerprint(key, parentHashKey);

                                pm.setHashKeyAt(count, key);

                                if (referenceMessage != null) {
                                    pm.setDayKeyAt(count, referenceMessage.getDayKey());
                                }

                                pm.setFingerprintAt(count, parentHashKey);

                                count += 1;
                            }
                        }

                    }
                }

                // Nothing is sent when no slot was filled; setCount tells the receiver how many
                // slots to read.
                if (count != 0) {
                    pm.setCount(count);
                    TaltevanLog.debug("NsQueryDelChat, sendPmToFG, count=" + count);
                    m_service.sendPM(pm);
                }

                // The reply's server time is saved in the current user's DbVersionPrefs before the
                // list is cleared.
                DbVersionPrefs p = DbVersionPrefs.getInstance(m_service,  m_service.getDataManager().getUserId());

                p.setQueryDelChatTime(serverTime);

                // Emptying here keeps a later reply from applying the same records again.
                pendingDelChats.clear();

                affectedChatKeys.commit(m_service);

                // Runs only if at least one unread count was cleared in the loop.
                if (clearSearchResolver) {
                    m.clearSearchResolver();
                }
            }
                break;
        }

    }
}
