/*
 * Requests the phone number held for one user id and applies the reply to local state.
 * requestCellPhone stores the id on the shared 1874 instance and sends it, and onRespond writes
 * the number and a flag to that user's UserCategory. When the reply is for the signed-in user,
 * onRespond also adjusts the login status, updates the saved account and posts a UserInfoRequest.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.prefs.UserAccountPrefs;
import com.taltevan.processPM.UserInfoRequest;

public class CellPhoneProtocol extends BaseProtocol {

    /**
     * Target id for the next send, -1 until requestCellPhone sets it; the instance is shared, so
     * each call overwrites it.
     */
    private int userId = -1;

    public CellPhoneProtocol(CoService service) {
        super(1874, service);
    }

    public static void requestCellPhone(CoService service, int uid) {
        CellPhoneProtocol protocol = (CellPhoneProtocol) service.getProtocolHandler().getCCProtocol(1874);
        protocol.userId = uid;
        protocol.send();
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        pw.writeInt(userId);
        return true;
    }

    @Override
    public void onRespond(PacketReader pr) {
        int eId = pr.readInt();
        String phone = pr.readText();
        // A zero byte maps to true and is passed to setCollapsed; any other value gives false.
        boolean boo = pr.readByte() == 0;
        TaltevanLog.info("debugTest", "NsGetUserCellPhone,onRespond,"
                +TextUtils.isEmpty(phone)+","+boo + "uid="+eId);
        UserCategory category = m_service.getObjectManager().getUser(eId);
        category.setTitle(phone);
        category.setCollapsed(boo);

        CipherConfig userSession = m_service.getUserSession();
        if (eId == userSession.userId) {
            // Status 3 drops to 2 only when the signed-in user's number comes back empty; other
            // statuses are left as they are.
            if (userSession.loginStatus == 3
                    && TextUtils.isEmpty(phone)) {
                userSession.loginStatus = 2;
            }

            // keep the stored account's phone number in sync
            UserAccountPrefs accountPrefs = m_service.getUidLookup().getUserAccountPrefs();
            String uidStr = String.valueOf(eId);
            String[] userPair = accountPrefs.getAccount(uidStr);
            // Index 3 of the stored account holds its phone; the account is rewritten with indexes
            // 1 and 2 unchanged only when it exists and the number differs.
            if (userPair != null && !userPair[3].equals(phone)) {
                accountPrefs.saveAccount(uidStr, userPair[1], userPair[2], phone);
            }
            UserInfoRequest upm = UserInfoRequest.createForSubCmd(32);
            upm.setUid(eId);
            upm.setCellphone(phone);
            m_service.sendPM(upm);
        }
    }

}
