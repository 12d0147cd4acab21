/*
 * Lists the devices where the account is logged in, using command 1905 with an empty request. On
 * result 0 the settings background clears its page cache. It then gets or creates one page per
 * entry by id and time, sets its name and device, and publishes the list once after the loop.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.PageEntry;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.SettingBackground;

/**
 * 上线终端
 */
public class LoginDeviceProtocol extends BaseProtocol {

    public LoginDeviceProtocol(CoService srv) {
        super(1905, srv);
    }

    public static void request(CCProtocolHandler handler) {
        LoginDeviceProtocol protocol = (LoginDeviceProtocol) handler.getCCProtocol(1905);
        protocol.send();
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
        byte result = reader.readByte();
        // The count is read before the result is checked. Each entry is id, name and device
        // strings followed by an int time, which is formatted only for the log.
        int count = reader.readShort();
        TaltevanLog.info("NsGetLoginDevice, result:" + result + ",count:" + count);
        if (result == 0) {
            ObjectManager objectMgr = m_service.getObjectManager();
            SettingBackground bg = objectMgr.getSettingBackground();
            // Clearing before the loop lets the published list be rebuilt from this reply's
            // entries.
            bg.clearPageCache();
            for (int i = 0; i < count; i++) {
                String id = reader.readString();
                String name = reader.readString();
                String device = reader.readString();
                int time = reader.readInt();

                TaltevanLog.info("_i:" + i + ",Name:" + name + ",time:" + TimeUtil.formatTime(time,"yyyy-MM-dd HH:mm"));
                PageEntry page = bg.getOrCreatePage(id, time);
                page.setName(name);
                page.setDevice(device);
            }
            bg.sendPageList();
        }
    }
}
