/*
 * Runs chat-message searches: search sends the query, and each response page from the server is
 * parsed by onRespond into ChatMessage objects. Messages go both into chatMsgs, the full result
 * set for the current search, and into newChatMsgs, the batch not yet sent. Only a page with zero
 * entries makes sendNewMsgs pack the pending batch into one SearchRequest for the foreground and
 * clear it. buildChatMsgList copies the full result set.
 */
package com.taltevan.objmgr.background;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.chatMsg.ChatRecordHandler;
import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.protocol.SearchProtocol;

import java.util.LinkedList;

import org.apache.commons.net.util.Base64;
import org.json.JSONObject;

public class SearchChatBG extends BackgroundMgr {

    /**
     * All results since the last new search; cleared by search and clean but not by sending.
     */
    private LinkedList<ChatMessage> chatMsgs = null;
    /**
     * Results parsed since the last sendNewMsgs.
     */
    private LinkedList<ChatMessage> newChatMsgs = null;

    /**
     * Record type of the latest response after mapping, copied into the outgoing packet as the
     * respond type.
     */
    private int respondSubId = -1;


    public SearchChatBG(CoService service) {
        super(service);
        this.chatMsgs = new LinkedList<>();
        this.newChatMsgs = new LinkedList<>();
    }

    @Override
    public void registerActivityMsgHandlers() {

    }

    @Override
    public void clean() {
        if (null != chatMsgs)
            chatMsgs.clear();
    }

    public ChatMsgList buildChatMsgList() {
        ChatMsgList list = new ChatMsgList();

        for (ChatMessage msg : chatMsgs) {
            list.add(msg);
        }

        return list;
    }

    /**
     * A new search drops earlier results; a follow-up request keeps them and continues from the
     * given start sequence.
     */
    public void search(SearchRequest pm) {
        if (pm.isNewSearch()) {
            chatMsgs.clear();
        }

        int searchType = pm.getSearchType();
        int targetAppId = pm.getTargetAppId();
        int timeType = pm.getTimeType();
        int targetType = pm.getTargetType();
        int searchedTargetId = pm.getTargetId();
        String searchKey = pm.getSearchKey();
        int chat_seq = pm.getStartSeq();

        AppLog.wtf("SearchChatMsg", "Search, searchType= " + searchType + ", timeType= " + timeType + ", targetType= " + targetType +
                ", targetID= " + searchedTargetId + ", searchKey= " + searchKey + ", startSeq= " + chat_seq);

        SearchProtocol.sendSearch(m_service, searchType, targetAppId, timeType, targetType, searchedTargetId, searchKey, chat_seq, 20, 0);
    }

    private void sendNewMsgs() {

        // Total count and size are both the pending batch size, so a batch covers only messages
        // received since the previous send.
        SearchRequest searchPacket = SearchRequest.create(9);
        searchPacket.setTotalCount(newChatMsgs.size());
        searchPacket.setSize(newChatMsgs.size());

        int index = 0;
        for (ChatMessage msg : newChatMsgs) {
            searchPacket.setSpeakerId(index, msg.getSendId());
            searchPacket.setReceiverId(index, msg.getTargetId());
            searchPacket.setClientTime(index, msg.getClientTime());
            searchPacket.setMsgFingerAt(index, msg.getFingerprint());
            searchPacket.setServerTime(index, msg.getTimestamp());
            searchPacket.setChatSeq(index, msg.getChatSeq());
            searchPacket.setChatType(index, msg.getChatType());
            searchPacket.setDisplayText(index, msg.getParsedContent().getDisplayText(m_service));
            searchPacket.setRawText(index, msg.getParsedContent().getPlainText());
            searchPacket.setMsgType(index, msg.getParsedContent().getMaxDuration());
            index++;
        }


        // With an empty batch the packet still goes out, but without a next start sequence or
        // respond type.
        if (newChatMsgs.size() > 0) {

            // The last parsed message's chat sequence becomes the start point for the next
            // request.
            searchPacket.setNextStartSeq(newChatMsgs.getLast().getChatSeq());
            searchPacket.setRespondType(respondSubId);
            newChatMsgs.clear();
        }

        m_service.sendPM(searchPacket);
    }

    public void onRespond(PacketReader reader) {
        // Type 1 is mapped to 3 before use, so those records take the uid/gid fields and carry
        // chat type 3.
        byte chatRordType = reader.readByte();
        if (chatRordType == 1) {
            chatRordType = 3;
        } else if (chatRordType == 8) {
            chatRordType = 8;
        }

        respondSubId = chatRordType;

        int totalNum = reader.readInt();
        // The entry count is a short; each entry is then read as a JSON string.
        int pageSize = reader.readShort();

        StringBuilder stringBuilder = new StringBuilder("SearchChatListBG, 0x860, onRespond, subID= " + chatRordType + ", totalNum= " + totalNum + ", len= " + pageSize);
        for (int i = 0; i < pageSize; ++i) {
            String msgJson = reader.readString();
            stringBuilder.append(", i= " + i + ", msgJson= " + msgJson);

            try {
                JSONObject msgObj = new JSONObject(msgJson);

                int speakerId;
                int receiverId;

                // Which JSON fields hold sender and target depends on the mapped type: 0 uses
                // sid/rid, 8 uses uid/bcstid, and any other uses uid/gid.
                if (chatRordType == 0) {
                    speakerId = msgObj.optInt("sid");
                    receiverId = msgObj.optInt("rid");
                } else if (chatRordType == 8) {
                    speakerId = msgObj.optInt("uid");
                    receiverId = msgObj.optInt("bcstid");
                } else {
                    speakerId = msgObj.optInt("uid");
                    receiverId = msgObj.optInt("gid");
                }

                int serverTime = msgObj.optInt("servertime");
                int clientTime = msgObj.optInt("st");
                int chat_seq = msgObj.optInt("chat_seq");
                String text = msgObj.optString("content");
                int flag = msgObj.optInt("flag");
                // The content is Base64 text; with flag 4 the decoded bytes go through
                // ChatRecordHandler.decrypt before parsing.
                byte[] textByte = Base64.decodeBase64(text);

                ChatMessage chatMessage = new ChatMessage(m_service);

                chatMessage.setSendId(speakerId);
                chatMessage.setTargetId(receiverId);
                chatMessage.setChatType(chatRordType);
                chatMessage.setClientTime(clientTime);
                chatMessage.setTimestamp(serverTime);
                chatMessage.setChatSeq(chat_seq);

                if (flag == 4) {
                    textByte = ChatRecordHandler.decrypt(textByte, chatMessage);
                }

                chatMessage.setRawBytes(textByte);
                chatMessage.parseData();

                chatMsgs.add(chatMessage);
                newChatMsgs.add(chatMessage);

                stringBuilder.append(", speakerID= " + speakerId + ", receiverID= " + receiverId + ", serverTime= " + serverTime + ", chatSeq= " + chat_seq + ", content= " + text + ", flag= " + flag);
            } catch (Exception e) {
                AppLog.error("NsSearchChatMsg, parse Json error= " + e.getMessage());
            }
        }
        AppLog.wtf("SearchChatMsg", stringBuilder.toString());

        // Parsed messages wait until a response with no entries arrives, and then all of them are
        // sent at once.
        if (pageSize == 0) {
            sendNewMsgs();
        }
    }


}
