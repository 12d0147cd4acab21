/*
 * Receives recent-contact lists and a font file under protocol 918. buildRequest returns false, so
 * nothing is ever sent from here. Sub-command 1 stores the contact ids and then fires the update
 * and loaded notifications, in that order, so listeners see the new list. Sub-command 7 carries a
 * count-prefixed font blob.
 */
package com.taltevan.protocol;

import com.taltevan.chatMsg.format.RichTextBuilder;
import com.taltevan.core.CoService;
import com.taltevan.misc.FontUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

import java.util.List;

public class RecentContactProtocol extends BaseProtocol2 {

    public RecentContactProtocol(CoService coService) {
        super(918, coService);
    }

    @Override
    public boolean buildRequest(int subCmd, PacketWriter packetWriter) {
        return false;
    }

    @Override
    public void onRespond(PacketReader packetReader) {
        byte subCmd = packetReader.readByte();
        switch (subCmd) {
            case 1:
                TaltevanLog.info("NsLoginInfo,0x396,recently contact data");
                List<Integer> contactIDList = packetReader.readContactList(m_service, true);
                m_service.getObjectManager().setRecentContacts(contactIDList, true);

                m_service.getObjectManager().getRecentListManager().notifyAllUpdate();
                m_service.getObjectManager().notifyRecentContactsLoaded();
                break;
            case 7:
                int length = packetReader.readCount();
                byte[] fontFile = packetReader.readBytes(length);
                FontUtils fontUtils = new FontUtils(fontFile);

                // An invalid font leaves the static RichTextBuilder.fontUtils as it was, so a bad
                // blob never replaces the current font.
                if (fontUtils.isValid()) {
                    RichTextBuilder.fontUtils = fontUtils;
                }

                break;
            default:
                break;
        }
    }
}
