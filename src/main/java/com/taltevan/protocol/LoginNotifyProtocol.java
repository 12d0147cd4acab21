package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.PageEntry;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.SettingBackground;

/**
 * 2184: another device logged in to the account; it joins the device list of the account
 * screen (the entries of LoginDeviceProtocol 1905).
 * Wire:
 *   push: str clientId, str name, str device, i32 loginTime
 */
public class LoginNotifyProtocol extends BaseProtocol {

    public LoginNotifyProtocol(CoService service) {
        super(2184, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String id = reader.readString();
        String name = reader.readString();
        String device = reader.readString();
        int time = reader.readInt();
        ObjectManager objects = m_service.getObjectManager();
        SettingBackground bg = objects.getSettingBackground();
        PageEntry page = bg.getOrCreatePage(id, time);
        page.setName(name);
        page.setDevice(device);
        bg.sendPageList();
    }
}
