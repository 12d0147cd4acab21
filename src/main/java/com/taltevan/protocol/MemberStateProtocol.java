/*
 * onSend returns false, so no request body is written. onRespond reads a board id and a short
 * count, sets each listed member's enabled value and copies it into the chat image table when one
 * exists, then clears the board once.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ObjectAttribute;

/**
 * Receives the enabled state of the members of a board.
 */
public class MemberStateProtocol extends BaseProtocol {

    public MemberStateProtocol(CoService service) {
        super(1928, service);
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        return false;
    }

    @Override
    public void onRespond(PacketReader pr) {

        int companyId = pr.readInt();
        int number = pr.readShort();

        DatabaseManager ddm = m_service.getDataManager();

        for (int i = 0; i < number; ++i) {
            int clubID = pr.readInt();
            // The wire value is inverted: 0 becomes enabled 1 and any nonzero byte becomes 0.
            byte enable = (byte) ((pr.readByte() != 0) ? 0 : 1);

            ObjectAttribute boardAttr = m_service.getObjectManager().getObjectBoardBG().getGroupAttribute(companyId, clubID);
            boardAttr.setEnabled(enable);

            if (ddm != null && ddm.getChatImageTable(companyId) != null) {
                ddm.getChatImageTable(companyId).putAttribute(boardAttr);
            }
        }
        // Runs once after the loop, and also when the count is 0.
        m_service.getObjectManager().getObjectBoardBG().clearBoard(companyId);
    }
}
