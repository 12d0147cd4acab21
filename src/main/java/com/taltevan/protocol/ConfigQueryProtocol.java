package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.prefs.ChatSettingPrefs;

/**
 * 1579: the state of the user's security-code function (the lock of private chats): on or off,
 * and until when it runs. The requests are FollowProtocol's (same command); the answers, and
 * the same frame pushed when another device changed it, are kept in the chat settings.
 * Wire:
 *   reply/push sub 0 (state) and sub 1 (after a change): i8 open (1 = on), i32 deadline
 */
public class ConfigQueryProtocol extends BaseProtocol2 {
    public static final int ID = 1579;

    public ConfigQueryProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        reader.readByte();
        boolean open = reader.readByte() == 1;
        int deadline = reader.readInt();
        ChatSettingPrefs prefs = ChatSettingPrefs.getInstance(m_service,
                String.valueOf(m_service.getUserSession().userId), false);
        prefs.setOpenSecurityFunction(open);
        prefs.setSecurityFunctionDeadLine(deadline);
        return true;
    }
}
