/*
 * Runs one step of session startup that builds local user state from a user name and an account
 * key. A leading "$" on the name turns on a debug flag, which is copied onto the session config.
 * When local data is not yet initialized and a key is given, the step marks the data initialized,
 * saves settings and may open the user database. If that produces a nonzero user id, it calls
 * exitService and stops. Otherwise it loads the user id and queues a fixed sequence of pending
 * messages that ends with a login message and pending uploads. The queue is flushed only when
 * clients are online.
 */
package com.taltevan.operation;

import android.content.Context;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;

public class InitLocalDataOp extends Operation {
    private String username;
    private String accountKey;
    private boolean isDebug;
    private String extra;

    {
        username = null;
        accountKey = null;
        extra = null;
        isDebug = false;
    }

    /**
     * Private, so instances are created only through run. The user argument must be non-null
     * because startsWith is called on it.
     */
    private InitLocalDataOp(CoService service, String user, String account, String extra) {
        super("InitLocalDataOP", service);

        this.username = user;
        this.accountKey = account;
        this.extra = extra;
        // a leading "$" on the name sets the flag and is stripped
        isDebug = this.username.startsWith("$");
        if (isDebug) {
            // For example, "$abc" gives isDebug true and username "abc", while "abc" stays as it
            // is with isDebug false.
            this.username = this.username.substring(1);
        }
    }

    public static int run(String user, String account, String extra, CoService service) {
        // Returns execute's result, which comes from doExecute and is 0 on every path in this
        // class.
        return new InitLocalDataOp(service, user, account, extra).execute();
    }

    @Override
    protected int doExecute() {
        CipherConfig config = this.service.getUserSession();
        // The flag is copied before any early return, so it is set even when initialization is
        // skipped.
        config.isDebug = this.isDebug;
        // TextUtils.isEmpty counts null as empty, so account mode needs a key that is non-null and
        // non-empty.
        boolean currentAccountMode = !TextUtils.isEmpty(this.accountKey);
        int currentUserId = 0;
        if (currentAccountMode) {
            currentUserId = this.service.getStorageManager().loadAccount(this.accountKey);
        }

        AppLog.debug("InitLocalDataOp onExecute isInitLocalData = " + config.isInitLocalData);
        // The block runs only while isInitLocalData is false. It sets the flag to true as soon as
        // it passes the key check, so later runs skip it.
        if (!config.isInitLocalData) {
            if (!currentAccountMode) {
                // Returning here leaves isInitLocalData false, so a later run that has a key can
                // still initialize.
                return 0;
            }

            AppLog.verbose("sp, initLocalDataOP, be username=" +
                    this.username + " lsUid=" + this.service.getUserSession().userId);

            config.isInitLocalData = true;
            DataHelper.initialize((Context) this.service);
            this.service.getSettingData().initialized = true;
            this.service.saveSettingData();

            // The database is opened only when loadAccount gave 0 (or no key was loaded), and its
            // result replaces currentUserId.
            if (currentUserId == 0) {
                currentUserId = this.service.getObjectManager().
                        openDatabase(this.service.getStorageManager().getDirectory("U_DATA"), this.isDebug);
                this.service.getBackgroundManager().loadData(this.accountKey);
            }

            int lastUserId = this.service.getUserSession().userId;
            // The previous-user check is skipped when the session user id is -1.
            if (lastUserId != -1) {
                String oldEmail = this.service.getObjectManager().getUser(lastUserId).getEmail();
                AppLog.verbose("InitLocalDataOP, usermail=" + oldEmail + " username=" + this.username);

                // The session is reset only when a stored email exists and differs from the
                // stripped user name. A null or empty email leaves the session untouched.
                if (!TextUtils.isEmpty(oldEmail)) {
                    if (!oldEmail.equals(this.username)) {
                        this.service.getUserSession().reset();
                    }
                }
            }

            // A nonzero id from loadAccount or openDatabase ends the operation through
            // exitService, so nothing below is queued.
            if (currentUserId != 0) {
                this.service.exitService(currentUserId);
                return 0;
            }

            AppLog.verbose("sp, initLocalDataOP, af username = " + this.username + " lsUid = " + this.service.getUserSession().userId);

            // The lookups below read the session userId, so loadUid has to run first.
            this.service.loadUid(this.username);
            this.service.getUserSession().digitId = this.service.getObjectManager().getUser(this.service.getUserSession().userId).getDigitId();
            AppLog.verbose("sp, initLocalDataOP, af digitId = " + this.service.getUserSession().digitId);

            // The list messages are queued before loadDetails is called on the same objects. After
            // them come unread items, board info, states, the login packet, the login message and
            // pending uploads, in that order.
            this.service.addPendingPM(this.service.getObjectManager().getSpFilter().getListPM());
            this.service.addPendingPM(this.service.getObjectManager().getGroupBG().getListPM());

            this.service.getObjectManager().getSpFilter().loadDetails();
            this.service.getObjectManager().getGroupBG().loadDetails();

            this.service.addPendingPM(this.service.getChatMsgManager().getUnreadPM());
            this.service.addPendingPM(this.service.getChatSessionManager().getUnreadPacket());
            this.service.addPendingPM(this.service.getObjectManager().getBoardInfoBG().getPM(false));
            this.service.addPendingPM(this.service.getObjectManager().getSpFilter().getStatePM());
            this.service.addPendingPM(this.service.getObjectManager().getGroupBG().getStatePM());

            PmLoginPacket loginPacket = PmLoginPacket.fromService(this.service);
            // A null packet from fromService is skipped, not queued.
            if (loginPacket != null) {
                this.service.addPendingPM(loginPacket);
            }

            AppLog.error("sendMessageToActivityProcess SimplePM" +
                    this.service.getObjectManager().getUser(this.service.getUserSession().userId).getUserInfo());

            LoginMessage loginMessage = LoginMessage.create(0);
            if (this.extra != null) {
                loginMessage.setExtra(this.extra);
            }

            loginMessage.setUsername(this.username);
            loginMessage.setAccountKey(this.accountKey);
            loginMessage.setLoggedIn(true);
            loginMessage.setUserInfo(this.service.getObjectManager().getUser(this.service.getUserSession().userId).getUserInfo());
            loginMessage.setRelogin(false);
            loginMessage.setLoginFlag(this.service.getUserSession().loginFlag);

            this.service.addPendingPM(loginMessage);
            this.service.addPendingPM(this.service.getObjectManager().getProcessUploadBG().getPendingPM());

            // Without online clients the messages stay queued and are not sent here.
            if (this.service.hasOnlineClients()) {
                this.service.sendPendingPMs();
            }
        }

        return 0;
    }
}
