/*
 * Pages through invitation records on command 2067 and forwards them as StaffMessage 8. request
 * stores type, uid, gid, offset and limit in fields, and onSend writes them in that order, so
 * these fields are shared state set just before each send. The reply gives a staff type and a
 * count. Each record then carries ids, a group code, company and staff names, a mobile number, a
 * time, a status mapped through VerifyReplyViewData, an icon descriptor, an icon name and
 * information text.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.viewData.VerifyReplyViewData;

public class InviteStatusProtocol extends BaseProtocol {
    // 请求参数
    private byte serType;
    private int uid = 0;
    private int gid = 0;

    private int offset = 0; //	起始地址
    private int limit = 0; //	控制获取条数

    public InviteStatusProtocol(CoService srv) {
        super(2067, srv);
    }

    public static void request(CoService service, byte serType, int uid, int gid, int offset, int limit) {
        InviteStatusProtocol protocol = (InviteStatusProtocol) service.getProtocolHandler().getCCProtocol(2067);
        protocol.setParams(serType, uid, gid, offset, limit);
        protocol.send();
    }
    private void setParams(byte serType, int uid, int gid, int offset, int limit) {
        this.serType = serType;
        this.uid = uid;
        this.gid = gid;

        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        writer.writeByte(serType);
        writer.writeShort(uid);
        writer.writeInt(gid);
        writer.writeInt(offset);
        writer.writeInt(limit);
        return true;
    }


    @Override
    public void onRespond(PacketReader reader) {
        byte result = reader.readByte();
        if (result == 0) {
            byte staffType = reader.readByte();
            int total = reader.readShort();
            StaffMessage messageObject = StaffMessage.create(8);
            messageObject.setStaffType(staffType);
            messageObject.setNumber(total);
            for (int i = 0; i < total; i++) {

                // Fields must be read in exact wire order. The group code and mobile use
                // readRawString, and the other strings use readString.
                int id = reader.readInt();

                String gcode = reader.readRawString();

                int aid = reader.readInt();
                String companyName = reader.readString();
                String staffName = reader.readString();
                String staffMobile = reader.readRawString();

                int time = reader.readInt();
                byte status = reader.readByte();

                byte[] icons = reader.readBytes(2);
                String iconName = reader.readString();
                String information = reader.readString();
                messageObject.setId(id, i);
                messageObject.setGcode(gcode, i);
                messageObject.setName(staffName, i);
                messageObject.setPhone(staffMobile,i);
                messageObject.setTime(time, i);
                messageObject.setCompanyName(companyName, i);
                messageObject.setAid(aid, i);
                messageObject.setStatus(VerifyReplyViewData.mapStatusCode(status), i);
                // The two icon bytes form a path: the first byte minus one, a slash, the second
                // byte zero-padded to three digits, then .jpg. For example, bytes 3 and 7 give
                // 2/007.jpg.
                messageObject.setIcon((icons[0]-1)+"/"+String.format ("%03d", (int)icons[1])+".jpg", i);
                messageObject.setIconName(iconName, i);
                messageObject.setInformation(information, i);
            }
            m_service.sendPM(messageObject);
        }
        else {
            // A failed page is only logged and no message is sent.
            TaltevanLog.error("NsGetInviteStatus(onRespond): result=" + result);
        }
    }
}
