/*
 * Fetches staff entries with their activation state on command 1921 and forwards them as
 * StaffMessage 3. request stores the type, and onSend writes it as the body's only int.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.StaffMessage;

public class InactiveUserProtocol extends BaseProtocol {
    private int type = -1;

    public InactiveUserProtocol(CoService srv) {
        super(1921, srv);
    }

    public static void request(CoService service, int type) {
        InactiveUserProtocol protocol = (InactiveUserProtocol) service.getProtocolHandler().getCCProtocol(1921);
        protocol.setType(type);
        protocol.send();
    }
    private void setType(int type) {
        this.type = type;
    }
    @Override
    public boolean onSend(PacketWriter writer) {
        writer.writeInt(type);
        return true;
    }
    @Override
    public void onRespond(PacketReader reader) {
        // Only result 0 is parsed. The int after the result is consumed before the short count.
        // Each entry is a uid, a name, a phone and an activation byte, where 1 counts as
        // activated.
        if(reader.readByte() == 0) {
            StaffMessage sm = StaffMessage.create(3);
            int start = reader.readInt();
            int len = reader.readShort();
            sm.setNumber(len);
            for (int i = 0; i < len; i++) {
                int uid = reader.readInt();
                String name = reader.readString();
                String phone = reader.readString();
                byte isActivate = reader.readByte();

                TaltevanLog.wtf("realTimeVoice ", "测试 NsGetInactiveUser(onRespond) : isActivate="+isActivate+",uid="+uid);
                sm.setUid(uid, i);
                sm.setName(name, i);
                sm.setPhone(phone,i);
                sm.setActivated(isActivate == 1, i);
            }
            m_service.sendPM(sm);
        }
    }

}
