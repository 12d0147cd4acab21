/*
 * Sends an attention request for one member of a board and applies the reply to that member's
 * stored attribute. requestAttention fills four fields on the object registered under 1920 and
 * sends them. onSend writes company, status, attention and friend id, in that order. onRespond
 * reads the rest only when the result byte is 0, then updates count and attention, caches the
 * attribute when visibility isn't 1, and saves both the attribute and the board.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ObjectAttribute;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionProtocol extends BaseProtocol {

    private int friendId = 0;

    private int companyId = 0;

    private int attention = 0;

    private int status = 0;

    public AttentionProtocol(CoService service) {
        super(1920, service);
    }

    /**
     * The parameter order (friend, status, attention, company) differs from the order onSend
     * writes them in (company, status, attention, friend).
     */
    public static void requestAttention(CCProtocolHandler ph, int friendId, int status, int attention, int company){
        AttentionProtocol ap = (AttentionProtocol) ph.getCCProtocol(1920);
        ap.setFriendId(friendId);
        ap.setAttention(attention);
        ap.setCompanyId(company);
        ap.setStatus(status);
        ap.send();
    }

    private void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    private void setAttention(int attention) {
        this.attention = attention;
    }

    private void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        pw.writeInt(companyId);
        // The cast keeps only the low 8 bits of status; e.g. 256 is sent as 0.
        pw.writeByte((byte) status);
        pw.writeShort(attention);
        pw.writeInt(friendId);
        return true;
    }

    @Override
    public void onRespond(PacketReader pr) {

        byte result = pr.readByte();
        int corpId = pr.readInt();
        // For a nonzero result the rest of the reply is left unread and nothing changes.
        if (result == 0) {
            // fields not used here
            pr.readInt();
            pr.readString();
            pr.readString();
            pr.readInt();
            byte visibility = pr.readByte();
            int count = pr.readShort();

            int clubId = pr.readInt();
            String info = pr.readText();

            // If info isn't valid JSON or has no "attention" key, the attribute's attention is set
            // to 0.
            int attention = 0;
            try {
                JSONObject obj = new JSONObject(info);
                attention = obj.optInt("attention", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ObjectAttribute boardAttr = m_service.getObjectManager().getObjectBoardBG().getGroupAttribute(corpId, clubId);
            boardAttr.setCount(count);
            boardAttr.setAttention(attention);
            if (visibility != 1) {
                m_service.getDataManager().getChatImageTable(corpId).putAttribute(boardAttr);
            }
            // Saved whether or not the chat image table was updated.
            boardAttr.save();
            m_service.getObjectManager().getObjectBoardBG().save();
        }
    }
}
