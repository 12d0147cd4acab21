package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.ObjectAttribute;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1929: the visibility of a club on a company's board changed (the board of AppIconProtocol
 * 1936 and MemberStateProtocol 1928).
 * Wire:
 *   push: i32 companyId, i32 clubId, i8 visibility
 */
public class GroupStateProtocol extends BaseProtocol {

    public GroupStateProtocol(CoService service) {
        super(1929, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int companyId = reader.readInt();
        int clubId = reader.readInt();
        ObjectManager objects = m_service.getObjectManager();
        ObjectAttribute attr = objects.getObjectBoardBG().getGroupAttribute(companyId, clubId);
        attr.setVisibility(reader.readByte());
    }
}
