/*
 * Applies the logged-in user's own profile reply under protocol 517 and completes local login
 * setup. onRespond reads a fixed sequence of fields into the session, the user object and its
 * enterprise map, including a byte-counted list of enterprises, each with a staff list. It then
 * runs applyLoginInfo, which caches the account, marks the app as logged in, opens local storage
 * on the first pass, and either sends login message 0 or exits with the load error. The user list
 * is committed and the user pushed to the service only after that. onSend returns false, so this
 * protocol only receives.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.ObjectDetail;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.objmgr.ObjectHolder;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;

public class SelfInfoProtocol extends BaseProtocol {
    public SelfInfoProtocol(CoService coService) {
        super(517, coService);
    }

    @Override
    public boolean onSend(PacketWriter packetWriter) {
        return false;
    }

    @Override
    public boolean onRespond(int cmdID, PacketReader packetReader) {
        // The user is looked up by the session's userId and used before applyLoginInfo without a
        // null check, so that user must already exist in the object manager.
        CipherConfig cipherConfig = m_service.getUserSession();
        ObjectManager objectManager = m_service.getObjectManager();
        UserCategory userCategory = objectManager.getUser(cipherConfig.userId);

        // Fields are read strictly in wire order. Every read below, ignored ones included,
        // advances the reader, so adding or dropping one misaligns all later fields.
        String accessToken = packetReader.readString();
        String desc = packetReader.readText();
        String basicInfo = packetReader.readText();
        byte privateFlag = packetReader.readByte();
        byte[] avatar = packetReader.readBytes(2);
        String headUrl = packetReader.readString();
        int serverTime = packetReader.readInt();
        // skipped field
        packetReader.readString();

        // This is a signed byte, so at most 127 enterprises are read. A wire value of 128 or more
        // is negative, runs no iterations and leaves the enterprise data unread.
        byte enterpriseNum = packetReader.readByte();

        ObjectHolder settingManager = m_service.getSettingManager();

        IndexedMap<Integer, EnterpriseInfo> enterpriseInfoMap = userCategory.getEnterprises();
        userCategory.getCertificateInfo();
        TaltevanLog.wtf("debugTest", "YGD NsLoginSelfInfo(onRespond) : enterpriseNum=" + enterpriseNum);
        for (int index = 0; index < enterpriseNum; ++index) {
            int enterpriseId = packetReader.readInt();
            TaltevanLog.wtf("debugTest", "YGD NsLoginSelfInfo(onRespond) : enterpriseId=" + enterpriseId);
            // An enterprise already in the user's map is updated in place. An unknown id gets a
            // new EnterpriseInfo, which addEnterprise adds below.
            EnterpriseInfo enterpriseInfo = enterpriseInfoMap.get(enterpriseId);
            if (enterpriseInfo == null) {
                enterpriseInfo = new EnterpriseInfo(cipherConfig.userId, enterpriseId);
            }
            // Makes sure a setting item exists for this enterprise id. The returned item is not
            // used here.
            settingManager.getOrCreateItem(enterpriseId);
            String title = packetReader.readText();
            String avatar2 = packetReader.readText();
            int flags = packetReader.readInt();
            int adminUid = packetReader.readInt();
            int version = packetReader.readInt();
            String sportline = packetReader.readText();

            // Staff ids arrive count-prefixed, and each one is added with an empty name string.
            int staffNum = packetReader.readCount();
            for (int jdex = 0; jdex < staffNum; ++jdex) {
                int staffId = packetReader.readInt();
                enterpriseInfo.addStaff(staffId, "");
            }
            byte queryKind = packetReader.readByte();
            byte kind = packetReader.readByte();

            TaltevanLog.wtf("multipleEnterprise", "NsLoginSelfInfo(onRespond) : " + enterpriseId + " , " + queryKind + " , " + kind);

            ObjectDetail enterpriseDetail = enterpriseInfo.getDetail();
            // The loop index records the enterprise's position in the reply.
            enterpriseInfo.setIndex(index);
            enterpriseInfo.setVersion(version);
            enterpriseInfo.setQueryKind(queryKind);
            enterpriseInfo.setSportline(sportline);
            enterpriseDetail.setTitle(title);
            enterpriseDetail.setAvatar(avatar2);
            enterpriseDetail.setFlags(flags);
            enterpriseDetail.setAdminUid(adminUid);
            enterpriseDetail.setKind(kind);
            TaltevanLog.wtf("debugTest", "YGD NsLoginSelfInfo(onRespond) : adminUid=" + adminUid);

            userCategory.addEnterprise(enterpriseInfo);
        }

        String department = packetReader.readString();
        int zzyNum = packetReader.readInt();
        String realName = packetReader.readString();
        // bindPhoneNum and psWord are only logged, but they must be read to keep the reader
        // aligned.
        byte bindPhoneNum = packetReader.readByte();
        byte psWord = packetReader.readByte();

        byte isGM = packetReader.readByte();
        byte flag6 = packetReader.readByte();
        byte flagByte = packetReader.readByte();
        TaltevanLog.wtf("debugTest", "NsLoginSelfInfo(onRespond) : " + "bindPhoneNum=" + bindPhoneNum + ", psWord =" + psWord + ",isGM = " + isGM);

        // Login message 40 is force-sent before the session and user fields are updated. It
        // carries flag6, which is true only when the byte is 1.
        LoginMessage loginMessage = LoginMessage.create(40);
        loginMessage.setFlag6(flag6 == 1);
        m_service.sendPMForce(loginMessage);

        // The session account is set from the real name read above, and the token from the access
        // token that starts the reply.
        cipherConfig.serverTime = serverTime;
        cipherConfig.account = realName;
        cipherConfig.token = accessToken;

        userCategory.setRealName(realName); //realname
        userCategory.setAccessToken(accessToken); //accesstoken
        userCategory.setPrivateFlag(privateFlag);
        userCategory.setDesc(desc);
        userCategory.setAvatar(avatar);
        userCategory.setSelIconUrl(headUrl);
        userCategory.setBasicInfo(basicInfo);
        userCategory.setDepartment(department);
        userCategory.setCategoryId(zzyNum);
        userCategory.setFlagByte(flagByte);
        // setOpen receives true only when the isGM byte is exactly 1.
        userCategory.setOpen(isGM == 1);

        applyLoginInfo(userCategory);
        // Map changes are committed once, after all enterprises are read and the user's database
        // is open (applyLoginInfo opens it at the first login).
        userCategory.commitUserList();
        PmLoginPacket.pushToService(userCategory, m_service);

        return true;
    }

    /**
     * Caches the account, marks the app as logged in and initialises storage for the user's digit
     * id, the key the screens keep the user's files under too. The database is opened and user data loaded only on the first pass, while the session
     * is not yet initialized. Later passes keep loadCode 0 and go straight to login message 0.
     */
    private void applyLoginInfo(UserCategory userCategory) {
        if (userCategory != null) {
            // Account prefs are keyed by the numeric user id turned into a string.
            m_service.getUidLookup().getUserAccountPrefs().saveAccount(userCategory.getId() + "", userCategory.getUsername(), userCategory.getDigitId(), userCategory.getTitle());
            // The uid a saved account's local login loads (CoService.loadUid), under its account key, the uid, and the name it logs in as.
            m_service.getUidLookup().getUserDataPrefs().putInt3("uid" + userCategory.getId(), userCategory.getId());
            m_service.getUidLookup().getUserDataPrefs().putInt3("uid" + userCategory.getUsername(), userCategory.getId());

            m_service.getSettingData().hasLoggedIn = true;
            m_service.saveSettingData();
            m_service.getStorageManager().init(m_service, userCategory.getDigitId());

            CipherConfig cipherConfig = m_service.getUserSession();
            // Login is marked finished before storage is opened, so the mark is set even when an
            // open fails below.
            m_service.getProtocolHandler().setIsFinishLogin(true);
            int loadCode = 0;
            // initialized is set before the open, so a failed open is not retried on a later pass,
            // and that pass keeps loadCode 0.
            if (!cipherConfig.initialized) {
                cipherConfig.initialized = true;
                // The first non-zero code wins, because the object database is opened only when
                // the storage database returned 0. For example, storage 0 followed by object
                // manager 3 leaves loadCode 3.
                loadCode = m_service.getStorageManager().openDatabase(userCategory.getDigitId());
                if (loadCode == 0) {
                    loadCode = m_service.getObjectManager().openDatabase(m_service.getStorageManager().getDirectory("U_DATA"), cipherConfig.syncFlag);
                }
                // The account's client settings, as a local sign-in loads them (InitLocalDataOp).
                m_service.getBackgroundManager().loadData(userCategory.getDigitId());
            }

            if (loadCode == 0) {
                LoginMessage loginMessage = LoginMessage.create(0);
                loginMessage.setUsername(userCategory.getUsername());
                loginMessage.setDigitId(userCategory.getDigitId());
                loginMessage.setPhone(userCategory.getTitle());
                loginMessage.setUserInfo(userCategory.getUserInfo());
                loginMessage.setPassword(cipherConfig.password);
                loginMessage.setLoginJumpEnabled(true);
                m_service.sendPMForce(loginMessage);
            } else {
                // On a load error no login message 0 is sent. onLoginFinished below follows both
                // branches.
                m_service.exitService(loadCode);
            }
            userCategory.onLoginFinished();
        }
    }
}
