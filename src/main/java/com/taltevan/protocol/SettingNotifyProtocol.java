package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.UserInfoRequest;

/**
 * 1130: the user's own profile settings. The requests are sent by SettingSender (same command);
 * this instance takes the replies, and the same frames pushed when another device changed a
 * setting (seq 0). The sub-command is the SettingBackground.applyEnterpriseSettings slot.
 * Wire:
 *   reply/push sub 0 name, 1 signature, 4 cell phone, 8 name in enterprise, 9 work mail:
 *                  i8 result (0 = done), i32 enterpriseId, str value
 *   reply/push sub 16 gender: i8 result, i32 enterpriseId, i8 gender
 *   reply sub 20 password: i8 result, str failReason
 * Each reply (not a push) also answers the settings screen with UserInfoRequest 37.
 */
public class SettingNotifyProtocol extends BaseProtocol2 {
    public static final int ID = 1130;

    public SettingNotifyProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        byte slot = reader.readByte();
        boolean ok = reader.readByte() == 0;
        if (slot == 20) {
            String reason = reader.readString();
            m_service.sendPM(UserInfoRequest.createForResult(ok, reason));
            return true;
        }
        int enterpriseId = reader.readInt();
        Object value = slot == 16 ? Integer.valueOf(reader.readByte()) : reader.readString();
        TaltevanLog.debug("0x46a slot=" + slot + " ok=" + ok);
        if (ok) {
            IndexedMap<Byte, Object> settings = new IndexedMap<Byte, Object>();
            settings.put(slot, value);
            ObjectManager objects = m_service.getObjectManager();
            objects.getSettingBackground().applyEnterpriseSettings(enterpriseId, settings);
        }
        if (seq != 0) {
            m_service.sendPM(UserInfoRequest.createForResult(ok, ""));
        }
        return true;
    }
}
