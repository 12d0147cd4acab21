/*
 * Queries user details by uid and applies the replies to the signed-in user, to contacts, or
 * forwards them as messages. Each static request resets the uid list through getUids, adds ids to
 * it and sends with option 0, 3 or 11. onSend writes the list as a short count followed by the
 * ids. onRespond branches on a sub-command byte. Case 0 updates the signed-in user's profile and
 * known companies, case 3 forwards a device status message, and case 11 updates the names and
 * companies of each user listed.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ObjectUtil;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;

import java.util.ArrayList;

public class UserInfoProtocol extends BaseProtocol2 {

    /**
     * Created on first use by getUids and cleared by each later call, so every request replaces
     * the ids of the one before it.
     */
    private ArrayList<Integer> uids = null;

    public UserInfoProtocol(CoService service) {
        super(1104, service);
    }

    public static void addUid(CCProtocolHandler ph, int uid) {
        UserInfoProtocol up = (UserInfoProtocol) ph.getCCProtocol(1104);
        ArrayList<Integer> uids = up.getUids();
        uids.add(uid);
        up.send(0);
    }

    public static void queryUids(CoService service, ArrayList<Integer> uids) {
        // A null or empty list returns without sending. Otherwise the ids are copied, so later
        // changes to the caller's list have no effect.
        if (uids == null) {
            return;
        }
        int size = uids.size();
        if (size < 1) {
            return;
        }
        CCProtocolHandler ph = service.getProtocolHandler();
        UserInfoProtocol up = (UserInfoProtocol) ph.getCCProtocol(1104);
        ArrayList<Integer> uids1 = up.getUids();
        for (int i = 0; i < size; ++i) {
            uids1.add(uids.get(i));
        }
        up.send(11);
    }

    public static void queryUser(int uid) {
        CoService service = CoService.getInstance();
        CCProtocolHandler ph = service.getProtocolHandler();
        UserInfoProtocol up = (UserInfoProtocol) ph.getCCProtocol(1104);
        ArrayList<Integer> uids = up.getUids();
        uids.add(uid);
        up.send(3);
    }

    /**
     * Clears the same list object instead of making a new one, so the list onSend reads is the one
     * filled by the last request.
     */
    private ArrayList<Integer> getUids() {
        if (uids == null) {
            uids = new ArrayList<>();
        } else {
            uids.clear();
        }
        return uids;
    }

    @Override
    public boolean onSend(int option, PacketWriter pw) {
        // Returns false when no ids are pending, so nothing is written. For ids {4, 9} it writes
        // short 2, int 4, int 9.
        boolean ok = false;
        if (uids != null) {
            int size = uids.size();
            if (size >= 1) {
                pw.writeShort(size);
                for (int i = 0; i < size; ++i) {
                    int uid = uids.get(i);
                    pw.writeInt(uid);
                }
                ok = true;
            }
        }
        return ok;
    }

    @Override
    public boolean onRespond(int option, PacketReader pr) {

        byte subCmd = pr.readByte();
        ObjectManager objectManager = m_service.getObjectManager();
        switch (subCmd) {

            case 0:
                final int uid = pr.readInt();
                byte result = pr.readByte();
                // On failure the payload after the result byte is left unread.
                if (result != 0) {
                    AppLog.error("NsGetUserInfo, 获取个人信息失败, result= " + result);
                    break;
                }
                CipherConfig session = m_service.getUserSession();
                // Only a reply for the signed-in user is applied; one for any other uid, or with
                // no user signed in (-1), is dropped.
                if (session.userId == -1 || session.userId != uid) {
                    break;
                }
                UserCategory pinfo = objectManager.getUser(session.userId);
                String name = pr.readString();
                String nickAlias = pr.readText();
                String aliasPY = pr.readString();
                // The two bytes between aliasPY and pinyin are skipped to keep the reader aligned.
                pr.skip(2);
                String pinyin = pr.readText();
                byte state = pr.readByte();
                String signature = pr.readText();
                String moreInfo = pr.readText();

                // Signed byte count; each company entry must be read in full even when it is not
                // stored, so the next entry stays aligned.
                byte number = pr.readByte();
                for (int i = 0; i < number; ++i) {
                    int businessID = pr.readInt();
                    String businessName = pr.readString();
                    String shortName = pr.readString();
                    int type = pr.readInt();
                    String fullName = pr.readString();
                    String phone = pr.readString();
                    String email = pr.readString();
                    boolean certified = pr.readByte() != 0;
                    String description = pr.readString();
                    int extraCount = pr.readShort();
                    IndexedMap<Integer, String> extras = new IndexedMap<>();
                    for (int j = 0; j < extraCount; ++j) {
                        int extraID = pr.readInt();
                        String extraMsg = pr.readString();
                        extras.put(extraID, extraMsg);
                    }

                    // Only companies already held by the user are updated; an unknown id is logged
                    // and its fields are dropped.
                    EnterpriseInfo businessInfo = pinfo.getEnterprise(businessID);
                    if (businessInfo != null) {
                        businessInfo.setName(businessName);
                        businessInfo.setDescription(description);
                        businessInfo.setShortName(shortName);
                        businessInfo.setFullName(fullName);
                        businessInfo.setType(type);
                        businessInfo.setPhone(phone);
                        businessInfo.setEmail(email);
                        businessInfo.setExtras(extras);
                    } else {
                        AppLog.error("multipleEnterprise","NsGetUserInfo(onRespond) company is error: " + businessID + " , " + number );
                    }
                }

                // Wire fields go to setters with other names: name to note, nickAlias to name,
                // aliasPY to remark, signature to tag.
                pinfo.setNote(name);
                pinfo.setName(nickAlias);
                pinfo.setRemark(aliasPY);
                pinfo.setPinyin(pinyin);
                pinfo.setSummary(moreInfo);
                pinfo.setState(state);
                pinfo.setTag(signature);
                // the own row (SettingBackground saved it before this answer) keeps the name for the offline start
                pinfo.save();
                // With empty pinyin a remind request is sent for the user's ids. Otherwise the
                // search key is reset and the profile is pushed out, followed by the members
                // packet.
                if (TextUtils.isEmpty(pinyin)) {
                    RemindDeleteProtocol.sendRemind(m_service, pinfo.getUserIds());
                } else {
                    pinfo.setSearchKey("");
                    PmLoginPacket.pushToService(pinfo, m_service);
                    pinfo.sendMembersPacket();
                }
                break;
            case 3:
                int user = pr.readInt();
                byte status = pr.readByte();
                String deviceName = pr.readString();
                AppLog.info("mirror_zh", "NsGetUserInfo:onRespond:287:uid=" + user + ",status=" + status);
                LoginMessage statusPM = LoginMessage.create(42);
                // Status 1 sets flag6 true; any other value sets it false.
                statusPM.setFlag6(status == 1);
                statusPM.setNumber8(user);
                statusPM.setDeviceName(deviceName);
                m_service.sendPMForce(statusPM);
                break;

            case 11:
                int len = pr.readShort();
                // The log text starts with the count and gets one "{index,id,name ...}" block per
                // user.
                StringBuilder sb = new StringBuilder().append(len);
                if (len > 0) {
                    for (int i = 0; i < len; ++i) {
                        int userID = pr.readInt();
                        String novelName = pr.readString();
                        String noteName = pr.readString();
                        sb.append("{").append(i).append(",").append(userID).append(",").append(novelName);
                        ObjectUtil userInfo;
                        // The signed-in user's companies are read by readEnterpriseInfo and
                        // everyone else's by readCompanyInfo. Both consume the same layout (byte
                        // count, then int plus two texts per entry), which keeps later users
                        // aligned.
                        if (userID == m_service.getUserSession().userId) {
                            userInfo = objectManager.getUser(userID);
                            readEnterpriseInfo((UserCategory) userInfo, pr, sb);
                        } else {
                            userInfo = objectManager.getContact(userID);
                            readCompanyInfo((ContactInfo2) userInfo, pr, sb);
                        }
                        userInfo.setName(novelName);
                        userInfo.setNote(noteName);
                        sb.append("}");
                    }
                } else {
                    // When the count is 0 the log line is written only if uids is non-null and not
                    // empty; a null list logs an error instead.
                    if (uids == null) {
                        AppLog.error("debugTest","NsGetUserInfo(onRespond, QUERY_USER_COMPANY_INFO) : uid is changed and null");
                        break;
                    } else if (uids.size() < 1) {
                        break;
                    }
                }
                AppLog.wtf("debugTest", "NsGetUserInfo(onRespond) : " + sb);
                break;
        }
        return true;
    }

    private void readCompanyInfo(ContactInfo2 ci, PacketReader pr, StringBuilder sb) {
        // The map is taken before clearEnterprises. Each replied company is looked up in it by id,
        // a new EnterpriseInfo is made when none is found, and the entry is added back with only
        // its full name updated.
        IndexedMap<Integer, EnterpriseInfo> cil = ci.getEnterprises();
        ci.clearEnterprises();
        int fl = pr.readByte();
        sb.append(" f:[ ").append(fl).append(": ");
        for (int j = 0; j < fl; ++j) {
            int companyID = pr.readInt();
            String fullName = pr.readText();
            String shortName = pr.readText();
            sb.append(companyID).append(", ");

            EnterpriseInfo businessInfo = cil.get(companyID);
            if (businessInfo == null) {
                businessInfo = new EnterpriseInfo(ci.getId(), companyID);
            }
            businessInfo.setFullName(fullName);
            ci.addEnterprise(businessInfo);
        }
        sb.append("]");
        // The map taken at the start is emptied once every entry has been added back.
        cil.clear();
    }

    /**
     * Unlike readCompanyInfo, adds no companies; it only sets the full name of companies the user
     * already holds, and reads and drops the rest.
     */
    private void readEnterpriseInfo(UserCategory pf, PacketReader pr, StringBuilder sb) {
        int fl = pr.readByte();
        sb.append(" u:[ ").append(fl).append(": ");
        for (int j = 0; j < fl; ++j) {
            int companyID = pr.readInt();
            String fullName = pr.readText();
            String shortName = pr.readText();
            sb.append(companyID).append(", ");

            EnterpriseInfo businessInfo = pf.getEnterprise(companyID);
            if (businessInfo != null) {
                businessInfo.setFullName(fullName);
            }
        }
        sb.append("]");
    }
}
