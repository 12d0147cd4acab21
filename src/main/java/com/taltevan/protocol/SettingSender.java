package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * Request half of SettingNotifyProtocol (1130): changes of the user's own profile. Not
 * registered; each change is a fresh instance, and the reply reaches SettingNotifyProtocol.
 * Wire:
 *   send sub 0 name, 1 signature: str value
 *   send sub 4 cell phone, 8 name in enterprise, 9 work mail, 11 head url: i32 enterpriseId, str value
 *   send sub 16 gender: i8 gender
 *   send sub 20 password: str oldPassword, str newPassword, str md5(newPassword)
 */
public class SettingSender extends BaseProtocol2 {
    private int enterpriseId;
    private String[] values = new String[0];
    private int gender;

    private SettingSender(CoService service) {
        super(SettingNotifyProtocol.ID, service);
        setProtocolHandler(service.getProtocolHandler());
    }

    private static void send(CoService service, int sub, int enterpriseId, String... values) {
        SettingSender p = new SettingSender(service);
        p.enterpriseId = enterpriseId;
        p.values = values;
        p.send(sub);
    }

    public static void updateDisplayName(CoService service, String name) {
        send(service, 0, 0, name);
    }

    public static void updateSignature(CoService service, String signature) {
        send(service, 1, 0, signature);
    }

    public static void updateCellphone(CoService service, int enterpriseId, String phone) {
        send(service, 4, enterpriseId, phone);
    }

    public static void updateNameInEnterprise(int enterpriseId, String name) {
        send(CoService.getInstance(), 8, enterpriseId, name);
    }

    public static void updateWorkingMail(CoService service, int enterpriseId, String mail) {
        send(service, 9, enterpriseId, mail);
    }

    /** The address of the user's new head picture, once uploaded (SettingTask). */
    public static void updateHead(CoService service, String url) {
        send(service, 11, 0, url);
    }

    public static void updateGender(CoService service, int gender) {
        SettingSender p = new SettingSender(service);
        p.gender = gender;
        p.send(16);
    }

    public static void changePassword(CoService service, String oldPassword, String newPassword, String md5) {
        send(service, 20, 0, oldPassword, newPassword, md5);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        if (sub == 16) {
            writer.writeByte(gender);
            return true;
        }
        if (sub == 4 || sub == 8 || sub == 9 || sub == 11) {
            writer.writeInt(enterpriseId);
        }
        for (String value : values) {
            writer.writeString(value);
        }
        return true;
    }
}
