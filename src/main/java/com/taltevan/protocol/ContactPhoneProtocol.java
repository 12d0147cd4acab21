/*
 * Downloads name and phone updates for one enterprise's contacts, merges them into ObjectManager's
 * contact objects and announces them as group process 3. onSend sends the locally stored version
 * for contactId together with the id. The reply can arrive in several packs, and each pack is
 * applied as it comes. The stored version moves to the server's index version only on the pack
 * flagged as last. A first byte other than 1 means there is nothing to update.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoProcess;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneProtocol extends BaseProtocol {
    private int contactId = -1;

    public ContactPhoneProtocol(CoService srv) {
        super(1887, srv);
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        int version = m_service.getDataManager().getContactPhoneVersions().getVersion(contactId);
        writer.writeInt(version);
        writer.writeInt(contactId);
        TaltevanLog.wtf("companyContact~", "NsGetContactPhone(onSend): " + contactId +" , " + version);
        return true;
    }

    @Override
    public boolean onRespond(int statusCode, PacketReader reader) {
        // Pack layout is the flag byte, last-pack byte, enterprise id, index version and a short
        // uid count, then a name and a phone string for each uid.
        if (reader.readByte() == 1) {
            byte isLastPack = reader.readByte();
            int cid = reader.readInt();
            int indexVer = reader.readInt();
            int uidSize = reader.readShort();

            long startIndexTime = System.currentTimeMillis();
            TaltevanLog.info("companyContact~", "NsGetContactPhone isLastPack: " + isLastPack + ", UidSize: " + uidSize);
            TaltevanLog.info("companyContact~", "NsGetContactPhone start update index, startIndexTime: " + startIndexTime);

            ObjectManager objMgr = m_service.getObjectManager();

            List<Integer> list = new ArrayList<Integer>();
            GroupInfoProcess groupProcess = GroupInfoProcess.create(3);
            groupProcess.setOption(uidSize);

            for (int i = 0; i < uidSize; i++) {
                int uid = reader.readInt();
                String name = reader.readString();
                String phone = reader.readString();
                ContactInfo2 info = objMgr.getContact(uid);
                EnterpriseInfo ei = info.getEnterprise(cid);
                // When the contact has no entry for this enterprise, one is created and attached,
                // so the phone has somewhere to go.
                if(ei == null) {
                    ei = new EnterpriseInfo(uid, cid);
                    info.addEnterprise(ei);
                }

                info.setName(name);
                ei.setPhone(phone);
                TaltevanLog.wtf("companyContact~", "NsGetContactPhone(UPDATING) : " + uid + " , " + phone + " , " + name);
                list.add(uid);
                // Each contact fills slot i of the process message, whose option was set to
                // uidSize before the loop.
                info.fillProcess(groupProcess, i);
            }
            m_service.sendPM(groupProcess);
            objMgr.updateFriends(list);
            long endIndexTime = System.currentTimeMillis();
            TaltevanLog.wtf("companyContact~", "NsGetContactPhone end update index, endIndexTime: " + endIndexTime + "total-consuming: " + (endIndexTime - startIndexTime) + "ms");
            // The version is saved only after the last pack, so the next request after an
            // unfinished transfer still sends the old version.
            if (isLastPack == 1) {
                m_service.getDataManager().getContactPhoneVersions().setVersion(cid, indexVer);
                TaltevanLog.info("companyContact~", "NsGetContactPhone(UPDATE END) : " + indexVer);
            }
        } else {
            TaltevanLog.info("companyContact~", "NsGetContactPhone(UPDATE) : "+"no need update");
        }
        return true;
    }
}
