/*
 * Builds and sends channel chat-history requests under command 1822 and passes the server's reply
 * to a ChatRecordHandler. The static sender looks up the single protocol instance registered for
 * 1822, copies the request parameters into its fields and then sends sub-command 0x3. onSend reads
 * those fields back to build the packet, so the fields carry state between the two calls, and each
 * new request overwrites the previous one. onRespond reuses the stored direction to read the
 * reply.
 */
package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatRecordHandler;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public class ChannelChatRecordProtocol extends BaseProtocol2 {
        private int cid;
        private int clientFlag;
        private int earliestChatTime;
        private int deleteTime;
        private int startNum;
        private int reqNum;
        private byte direction;
        /**
         * storeRequest replaces this list with the caller's own list reference, so the ids written
         * by onSend are whatever that list holds when the packet is built.
         */
        private List<Integer> existIds = new ArrayList<Integer>();
        private ChatRecordHandler chatRecordHandler = null;

        public ChannelChatRecordProtocol(CoService coService) {
            super(1822, coService);
            chatRecordHandler = new ChatRecordHandler(coService);
        }


        public static void sendChannelChatRecord(final CoService coService, int cid, int timeMsgBegin, int timeMsgEnd,
                                               int startNum, int reqNum, byte direction, List<Integer> existIds, int clientFlag) {
            ChannelChatRecordProtocol protocol = (ChannelChatRecordProtocol) coService.getProtocolHandler().getCCProtocol(1822);
            // storeRequest does not touch the two time bounds, so they are assigned here, before
            // send triggers onSend.
            protocol.storeRequest(cid, startNum, reqNum, direction, existIds, clientFlag);
            protocol.earliestChatTime = timeMsgBegin;
            protocol.deleteTime = timeMsgEnd;
            protocol.send(0x3);
        }

        private void storeRequest(int cid, int startNum, int mReqNum, byte direct, List<Integer> existIds, int clientFlag) {
            this.cid = cid;
            this.existIds = existIds;
            this.startNum = startNum;
            this.reqNum = mReqNum;
            this.direction = direct;
            this.clientFlag = clientFlag;
        }

        @Override
        public boolean onSend(int respondIdentity, PacketWriter packetWriter) {
            switch (respondIdentity) {
                case 0x0:
                    // Sub-command 0x0 carries only the channel id and the constant byte 3; none of
                    // the request fields below are used.
                    packetWriter.writeInt(cid);
                    packetWriter.writeByte((byte) 3);
                    break;
                case 0x3:
                    packetWriter.writeInt(cid);
                    packetWriter.writeByte((byte) clientFlag);
                    packetWriter.writeInt(earliestChatTime);
                    packetWriter.writeInt(deleteTime);
                    packetWriter.writeInt(startNum);
                    // Only the low 16 bits of reqNum reach the wire because it is written as a
                    // short.
                    packetWriter.writeShort(reqNum);
                    packetWriter.writeByte(direction);
                    StringBuilder ids = new StringBuilder();
                    // The count is always written, so a null list and an empty list both encode as
                    // a single int 0. For example, ids [5, 9] encode as the ints 2, 5, 9, and the
                    // log string becomes "5,9,".
                    if (existIds != null && existIds.size() > 0) {
                        packetWriter.writeInt(existIds.size());
                        for (int i = 0; i < existIds.size(); i++) {
                            packetWriter.writeInt(existIds.get(i));
                            ids.append(existIds.get(i)).append(",");
                        }
                    } else {
                        packetWriter.writeInt(0);
                    }
                    TaltevanLog.debug("NsFullNetChatRecordChannel onSend 0x3 :"
                            + "cid =" + cid
                            +",flag = "+clientFlag
                            + ",earliestChatTime="+earliestChatTime
                            +",deleteTime = "+deleteTime
                            +",startNum = " +startNum
                            +",reqNum="+reqNum
                            +",Direct = "+ direction  +",ids="+ids.toString());
                    break;
            }
            return true;
        }

        @Override
        public void onRespond(PacketReader packetReader) {
            // direction is whatever the most recent send stored, so a reply is read with the
            // direction of the latest request, not necessarily the one that caused it.
            chatRecordHandler.handleChannelRecords(packetReader, direction);
        }
    }
