/*
 * Sends requestId on command 1881 and reads a reply holding a sub id, group id and result byte.
 * Sub id 2 maps to chat type 1, and any other value leaves it at -1. On result 0 it reads
 * follower, unactivated and device counts, then picks a reminder string resource in priority
 * order: devices first, then unactivated accounts, then a shortfall of SMS for followers.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;

import im.taltevan.R;

public class GroupBindInfoProtocol extends BaseProtocol2 {

    private int requestId = -1;
    private int smsCount = -1;

    public GroupBindInfoProtocol(CoService srv) {
        super(1881, srv);
    }

    @Override
    public boolean onSend(int seq, PacketWriter writer) {
        writer.writeInt(requestId);
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
        byte subId = reader.readByte();
        int id = reader.readInt();
        byte result = reader.readByte();

        TaltevanLog.verbose("NsGetGroupBindInfo,onRespond,subId:" + subId + ",gid:" + id + ",isSuccess:" + result);

        int chatType = -1;
        switch (subId) {
            case 2 : {
                chatType = 1;
                break;
            }
        }

        if (result == 0) {
            int followerNum = reader.readShort();
            int unActivatedNum = reader.readShort();
            int deviceNum = reader.readShort();
            // 返回值未使用
            m_service.getChatMsgManager();
            HashKeys.makeKey(chatType, id);

            int notify = 0;
            if (deviceNum > 0) {
                notify = R.string.not_all_bind_cell_phone;
            } else if (unActivatedNum > 0) {
                notify = R.string.not_all_activate_account;
            } else if (followerNum > 0) {

                // Ceiling of smsCount over 70. For example, 140 gives 139/70+1 = 2 and 141 gives
                // 3. With the initial -1, Java's truncating division gives 0+1 = 1.
                int lim = (smsCount - 1) / 70 + 1;
                // 如果短信不足，则提醒
                if (m_service.getObjectManager().getUser(m_service.getUserSession().userId).getSmsCount() < followerNum * lim) {
                    notify = R.string.lack_sms_normal_remaind;
                }
            }

            if (notify > 0) {
                String str = m_service.getString(notify);
            }
        }
    }


}
