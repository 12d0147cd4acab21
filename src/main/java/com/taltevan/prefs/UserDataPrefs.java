/*
 * Keeps device and per-session user data in the "user_data" preferences file. This covers a device
 * id, Base64-encoded key material for safe chat, an encoded secondary uid, and several per-session
 * or per-user flags. Keys are formed by appending a session id or user key to a fixed prefix. The
 * key setters take raw bytes and encode them, while the matching getters return the stored Base64
 * text without decoding it.
 */
package com.taltevan.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.taltevan.misc.AppLog;
import com.taltevan.misc.Base64Util;

import org.apache.commons.net.util.Base64;

public class UserDataPrefs extends BasePrefs {
    /**
     * Package-private, so wrappers are made inside this package, as PrefsHolder does.
     */
    UserDataPrefs(Context context) {
        super(context, "user_data");
    }

    public String getDeviceId() {
        // Returns "" rather than null when no device id is stored.
        return this.getStringOrDefault("Device_id", "");
    }

    public void setDeviceId(String deviceId) {
        this.putString3("Device_id", deviceId);
    }

    public void setSafeChatPriKey(int sessionId, byte[] priKey) {
        // Null or empty bytes only log an error and leave any stored key unchanged.
        if (priKey != null && priKey.length != 0) {
            String base64PriKey = new String(
                    Base64.encodeBase64(priKey));
            this.putString3("safe_chat_pri_key" + sessionId, base64PriKey);
        } else {
            AppLog.error("amber_qa",
                    "UserDataSPre:replaceSafeChatPriLKey:67:priKey= null");
        }
    }

    public void setSafeChatPubKey(int sessionId, byte[] pubKey) {
        if (pubKey != null && pubKey.length != 0) {
            String base64PubKey = new String(
                    Base64.encodeBase64(pubKey));
            this.putString3("safe_chat_pub_key" + sessionId, base64PubKey);
        } else {
            AppLog.error("amber_qa",
                    "UserDataSPre:replaceSafeChatPubKey:67:pubKey= null");
        }
    }

    /**
     * Returns the stored Base64 text, or "" with an error log when nothing is stored; callers must
     * decode it themselves.
     */
    public String getSafeChatPriKey(int sessionId) {
        String base64PriKey = this.getStringOrDefault(
                "safe_chat_pri_key" + sessionId, "");
        if (TextUtils.isEmpty(base64PriKey)) {
            AppLog.error("amber_qa",
                    "UserDataSPre:readSafeChatPriKey:82:base64PriKey = null");
            base64PriKey = "";
        }
        return base64PriKey;
    }

    public String getSafeChatPubKey(int sessionId) {
        String base64PubKey = this.getStringOrDefault(
                "safe_chat_pub_key" + sessionId, "");
        if (TextUtils.isEmpty(base64PubKey)) {
            AppLog.error("amber_qa",
                    "UserDataSPre:readSafeChatPriKey:83:base64PubKey = null");
            base64PubKey = "";
        }
        return base64PubKey;
    }

    /**
     * Reads the key written by setSafeChatSameKey. That writer takes a String, so session id 42
     * matches only an entry stored with sessionKey "42".
     */
    public String getSafeChatSameKey(int sessionId) {
        String base64PubKey = this.getStringOrDefault(
                "safe_chat_same_key" + sessionId, "");
        if (TextUtils.isEmpty(base64PubKey)) {
            AppLog.error("amber_qa",
                    "UserDataSPre:readSafeChatPriKey:83:base64PubKey = null");
            base64PubKey = "";
        }
        return base64PubKey;
    }

    /**
     * Returns -1 for a null or empty account, and also for an account with no stored uid.
     */
    public int getUid(String account) {
        if (account == null || account.equals("")) {
            return -1;
        }
        return this.getInt("uid" + account);
    }

    public void setUidSecond(int sessionId, String uidSecond) {
        // Stored through Base64Util.encode, and getUidSecond reverses it with Base64Util.decode.
        String base64UidSecond = Base64Util.encode(uidSecond);
        this.putString3("uid_second" + String.valueOf(sessionId),
                base64UidSecond);
    }

    public String getUidSecond(int sessionId) {

        String base64UidSecond = this.getStringOrDefault(
                "uid_second" + String.valueOf(sessionId), null);

        String uidSecond;
        // A missing or empty value gives "" without decoding.
        if (TextUtils.isEmpty(base64UidSecond)) {
            uidSecond = "";
        } else
            uidSecond = Base64Util.decode(base64UidSecond);

        return uidSecond;
    }

    public void setIsSecond(int sessionId, boolean isSecond) {
        this.putBoolean2("is_second" + String.valueOf(sessionId), isSecond);
    }

    public boolean isSecond(int sessionId) {
        // Defaults to true for a session that was never set.
        boolean result = this.getBooleanOrDefault("is_second"
                + String.valueOf(sessionId), true);
        return result;
    }

    public void setCommercialIndex(String userKey, boolean commercialIndex) {
        if (!TextUtils.isEmpty(userKey)) {
            this.putBoolean2("commercial_index" + userKey, commercialIndex);
        }
    }

    public boolean isCommercialIndex(String userKey) {
        // An empty userKey gives false, while a valid key that was never written gives true.
        boolean result = false;
        if (!TextUtils.isEmpty(userKey)) {
            result = this.getBooleanOrDefault("commercial_index" + userKey,
                    true);
        }
        return result;
    }

    public void setSafeChatSameKey(String sessionKey, String safeChatSameKey) {
        // An empty sessionKey is ignored, and a null safeChatSameKey is skipped by putString3.
        if (!TextUtils.isEmpty(sessionKey)) {
            this.putString3("safe_chat_same_key" + sessionKey, safeChatSameKey);
        }
    }
}
