/*
 * Stores per-account chat, notification, backup and security settings in a preferences file named
 * after the account key. Most getters take their default from the caller. A few one-shot flags
 * (finger_first and the two red hints) default to true and have setters that only ever write
 * false, so they read true until first cleared. getInstance caches at most one wrapper, for the
 * last account requested, and keeps it only when the caller passes haveAll as true.
 */
package com.taltevan.prefs;

import android.content.Context;

import com.taltevan.misc.IndexedMap;

public class ChatSettingPrefs extends BasePrefs {
    /**
     * Static cache keyed by account key; the trimming loop in getInstance leaves at most one entry
     * in it.
     */
    private static IndexedMap<String, ChatSettingPrefs> instances = null;

    private ChatSettingPrefs(Context context, String statementName) {
        // The file name is "cc_setting " plus the account key, including the space, so each
        // account gets its own file.
        super(context, "cc_setting " + statementName);
    }

    /**
     * Returns null for a null context or for a null or empty account key. Otherwise it reuses the
     * cached wrapper for that key if one is present, or builds a new one, and puts it last in the
     * cache. With haveAll true the result stays cached for the next call. With haveAll false,
     * removeLast is applied right after that put, so the result is not kept for later calls.
     */
    public static ChatSettingPrefs getInstance(Context context, String accountKey, boolean haveAll) {
        if (context == null) return null;
        if (null == accountKey || 0 == accountKey.length()) return null;
        if (instances == null) instances = new IndexedMap<>();
        ChatSettingPrefs result = instances.get(accountKey);
        if (result == null) {
            result = new ChatSettingPrefs(context, accountKey);
        }
        instances.putLast(accountKey, result);
        // make sure only one
        while (instances.size() > 1) {
            instances.removeFirst();
        }
        if (!haveAll) {
            instances.removeLast();
        }
        return result;
    }

    public void setImageBackup(boolean b) {
        this.putBoolean2("image_backup", b);
    }

    public boolean isImageBackup(boolean defaultVal) {
        // Returns the caller's defaultVal until setImageBackup has written the key.
        return this.getBooleanOrDefault("image_backup", defaultVal);
    }

    public void setVideoBackup(boolean b) {
        this.putBoolean2("video_backup", b);
    }

    public boolean isVideoBackup(boolean defaultVal) {
        return this.getBooleanOrDefault("video_backup", defaultVal);
    }

    public void setVoiceFeedback(boolean b) {
        this.putBoolean2("voice_feedback", b);
    }

    public boolean isVoiceFeedback(boolean defaultVal) {
        return this.getBooleanOrDefault("voice_feedback", defaultVal);
    }

    public void setVideoFeedback(boolean b) {
        this.putBoolean2("video_feedback", b);
    }

    public boolean isVideoFeedback(boolean defaultVal) {
        return this.getBooleanOrDefault("video_feedback", defaultVal);
    }

    public void setEarphoneMode(boolean b) {
        this.putBoolean2("earphone_mode", b);
    }

    public boolean isEarphoneMode(boolean defaultVal) {
        return this.getBooleanOrDefault("earphone_mode", defaultVal);
    }

    public void setMsgFontSize(int size) {
        this.putInt3("msg_font_size", size);
    }

    public int getMsgFontSize(int defaultVal) {
        // Returns the caller's default until a size has been stored, and the stored value is not
        // range-checked here.
        return this.getIntOrDefault("msg_font_size", defaultVal);
    }

    public void setBothOnline(boolean b) {
        this.putBoolean2("is_both_online", b);
    }

    public boolean isBothOnline(boolean defaultVal) {
        return this.getBooleanOrDefault("is_both_online", defaultVal);
    }

    public void setDisplayMsgDetail(boolean b) {
        this.putBoolean2("display_msg_detail", b);
    }

    public boolean isDisplayMsgDetail(boolean defaultVal) {
        return this.getBooleanOrDefault("display_msg_detail", defaultVal);
    }

    public void setMsgVibrate(boolean b) {
        this.putBoolean2("msg_vibrate", b);
    }

    public boolean isMsgVibrate(boolean defaultVal) {
        return this.getBooleanOrDefault("msg_vibrate", defaultVal);
    }

    public void setMsgVoice(boolean b) {
        this.putBoolean2("msg_voice", b);
    }

    public boolean isMsgVoice(boolean defaultVal) {
        return this.getBooleanOrDefault("msg_voice", defaultVal);
    }

    public void setRememberPassword(boolean b) {
        // Writes "remember_password", and no reader for this key appears in this class.
        this.putBoolean2("remember_password", b);
    }

    public void setAutoLogin(boolean b) {
        this.putBoolean2("auto_login", b);
    }

    public boolean isAutoLogin(boolean defaultVal) {
        return this.getBooleanOrDefault("auto_login", defaultVal);
    }

    public void setNetdiskFileTransfer(boolean b) {
        this.putBoolean2("netdisk_file_transfer", b);
    }

    public boolean isNetdiskFileTransfer(boolean defaultVal) {
        return this.getBooleanOrDefault("netdisk_file_transfer", defaultVal);
    }

    public void setFriendVerifyMode(int n) {
        this.putInt3("friend_verify_mode", n);
    }

    public int getFriendVerifyMode(int defaultVal) {
        return this.getIntOrDefault("friend_verify_mode", defaultVal);
    }

    /** The country calling code chosen on the area screen (without "+"). */
    /** The area code picked for phone logins, which the login screen reads (getTelephoneAreaNumber). */
    public void setPhoneAreaCode(String code) {
        // Writes the same "telephone_area_number" key as setTelephoneAreaNumber, so each setter
        // overwrites the other and getTelephoneAreaNumber reads either one. A null code is
        // ignored.
        setTelephoneAreaNumber(code);
    }

    public void setRecordMsgSetting(int n) {
        this.putInt3("record_msg_setting", n);
    }

    public int getRecordMsgSetting(int defaultVal) {
        return this.getIntOrDefault("record_msg_setting", defaultVal);
    }

    public void setOpenSecurityFunction(boolean isOpenSecurityFunction) {
        putBoolean2("is_open_security_function", isOpenSecurityFunction);
    }

    public boolean isOpenSecurityFunction(boolean defaul) {
        // The defaul parameter is the value returned when the flag was never written.
        return getBooleanOrDefault("is_open_security_function", defaul);
    }

    /**
     * 开关，标于控制是否开启安全码功能
     */
    public void setOpenSecurityCode(boolean isOpenSecurityCode) {
        putBoolean2("is_open_security_code", isOpenSecurityCode);
    }

    public boolean isOpenSecurityCode(boolean defaul) {
        return getBooleanOrDefault("is_open_security_code", defaul);
    }

    public void setFingerFirst() {
        // Only ever writes false, so isFingerFirst reads true until this has been called once and
        // false from then on.
        putBoolean2("finger_first", false);
    }

    public boolean isFingerFirst() {
        return getBooleanOrDefault("finger_first", true);
    }

    public void setSecurityFunctionDeadLine(int securityFunctionDead) {
        putInt3("security_function_dead_line", securityFunctionDead);
    }

    public int getSecurityFunctionDeadLine(int defaul) {
        return getIntOrDefault("security_function_dead_line", defaul);
    }

    /**
     * 存储安全码
     */
    public void setSecurityCode(String securityCode) {
        // A null securityCode leaves any stored code in place, because putString3 skips null.
        putString3("security_code", securityCode);
    }

    public String getSecurityCode(String defaul) {
        // Returns the stored string exactly as written, or defaul if none was stored.
        return getStringOrDefault("security_code", defaul);
    }

    public void setSecurityFingerCode(boolean isAveable) {
        putBoolean2("security_finger_code", isAveable);
    }

    public boolean isSecurityFingerCode(boolean defaul) {
        return getBooleanOrDefault("security_finger_code", defaul);
    }

    public void setHideOnRecent(boolean isHideOnRecent) {
        putBoolean2("is_hide_on_recent", isHideOnRecent);
    }

    public boolean isHideOnRecent() {
        // Unlike most getters here, the default is fixed at false rather than passed in.
        return this.getBooleanOrDefault("is_hide_on_recent", false);
    }

    public void setVoiceChangeSetting(int n) {
        this.putInt3("voice_change_setting", n);
    }

    public int getVoiceChangeSetting(int defaultVal) {
        return this.getIntOrDefault("voice_change_setting", defaultVal);
    }

    public void setLockTime(int n) {
        this.putInt3("lock_time", n);
    }

    public int getLockTime(int defaultVal) {
        return this.getIntOrDefault("lock_time", defaultVal);
    }

    public void setTelephoneAreaNumber(String t) {
        this.putString3("telephone_area_number", t);
    }

    public String getTelephoneAreaNumber(String defaultVal) {
        // Also returns values written through setPhoneAreaCode.
        return this.getStringOrDefault("telephone_area_number", defaultVal);
    }

    public void setSafeAndPrivateRed() {
        // One-shot flag like finger_first: isSafeAndPrivateRed reads true until this stores false.
        putBoolean2("safe_and_private_red", false);
    }

    public boolean isSafeAndPrivateRed() {
        return this.getBooleanOrDefault("safe_and_private_red", true);
    }

    public void setInviteRedHint() {
        // Same pattern: isInviteRedHint is true until this call and false afterwards.
        putBoolean2("invite_red_hint", false);
    }

    public boolean isInviteRedHint() {
        return this.getBooleanOrDefault("invite_red_hint", true);
    }
}
