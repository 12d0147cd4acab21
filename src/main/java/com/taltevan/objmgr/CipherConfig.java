package com.taltevan.objmgr;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.DeviceIdUtil;
import com.taltevan.misc.IndexedMap;

/**
 * The service's record of the current login session (CoService.getUserSession()): who is logged
 * in, how, and the last login error (alarmCode, a negative code, with errorString). Message data
 * saved to the local database is encrypted with getKey() while it is set.
 */
public class CipherConfig {
    public int userId = -1;
    public String account = "";
    public String accountKey = "";
    public String password = "";
    public String token = "";
    public String digitId = "";
    public String cellPhone = "";
    public String deviceCheckStr = null;
    public int serverTime = 0;

    public int loginType = 0;
    public int loginFlag = 0;
    public int loginStatus = 0;
    public int status = 0;
    public int loginResult = 0;
    public int passwordResult = 0;
    public int alarmCode = 0;
    public String errorString = "";
    public int personalAccount = -1;

    public boolean loggedIn = false;
    public boolean initialized = false;
    public boolean isInitLocalData = false;
    public boolean isDebug = false;
    public boolean isSmsLogin = false;
    public boolean syncFlag = false;
    public boolean specialUser = false;
    public boolean specialPassType = false;
    public boolean commercialVisitor = false;

    /** Pending counts by kind, kept for the session. */
    public IndexedMap<Integer, Integer> pendingCounts = new IndexedMap<Integer, Integer>();

    public void setUid(int uid) {
        this.userId = uid;
    }

    public String getDeviceId() {
        return DeviceIdUtil.getDeviceId(CoService.getInstance());
    }

    /** The local data key: the account's key, stable across logins. */
    public String getKey() {
        return accountKey;
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(getKey());
    }

    /** Back to the logged-out state. */
    public void reset() {
        userId = -1;
        account = "";
        accountKey = "";
        password = "";
        token = "";
        digitId = "";
        cellPhone = "";
        deviceCheckStr = null;
        serverTime = 0;
        loginType = 0;
        loginFlag = 0;
        loginStatus = 0;
        status = 0;
        loginResult = 0;
        passwordResult = 0;
        alarmCode = 0;
        errorString = "";
        personalAccount = -1;
        loggedIn = false;
        initialized = false;
        isInitLocalData = false;
        isSmsLogin = false;
        syncFlag = false;
        specialUser = false;
        specialPassType = false;
        commercialVisitor = false;
        pendingCounts.clear();
    }
}
