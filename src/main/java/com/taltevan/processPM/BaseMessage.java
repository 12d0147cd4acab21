/*
 * Holds a process message as an Android Bundle whose "m_cmd" key names the command, with typed put
 * and get pairs that subclasses and callers use on that one bundle. A message is either made fresh
 * from a command code or wraps a bundle received from elsewhere, and in that case reads and writes
 * go to the caller's bundle itself. Command codes below 50000 and a separate run from 50000 are
 * declared here, and getCMDString turns a code into its name through a table built on first use.
 * putObject and getObject carry any object by reference through a Parcelable holder.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

/**
 * 处理进程间相互通讯PM的基类，这个类是所有PM的父类
 * 基类的PM必须是唯一的，不可以重复
 */
public abstract class BaseMessage{
    /**
     * Shared by every subclass in this package, which read and write their own keys directly on
     * it; it is set by a constructor and the shown code does not reassign it.
     */
    Bundle m_bundle = null;
    /**
     * Null until the first getCMDString call builds it.
     */
    private static Hashtable<Integer, String> m_pmTable = null;

    public static final int PM_SIMPLE = 6;
    public static final int PM_ADD_FRIEND = 15;
    public static final int PM_SEARCH = 9;
    public static final int PM_UPDATE_FLAG = 17;
    public static final int PM_CHAT_MSG = 7;
    public static final int PM_INIT_LOCAL_DATA = 5;
    static final int PM_REMIND = 16;
    public static final int PM_STATE = 12;
    public static final int PM_DISGROUP = 13;
    public static final int PM_RTV = 14;
    static final int PM_MSG_SETTING = 18;
    public static final int PM_MY_INFOMATION = 8;
    public static final int PM_WEB_URL = 19;
    public static final int PM_LOGIN_SETTING = 20;
    static final int PM_CC_SETTING = 25;
    public static final int PM_QR_CODE = 46;
    private static final int PM_UPLOAD_FILE = 10;
    public static final int PM_SAFE_CHAT_MSG = 49;
    public static final int PM_RTV_TIME = 42;
    static final int PM_COGROUP_INFO = 11;
    public static final int PM_OBJECT_DATA = 2;
    static final int PM_REC = 1;
    static final int PM_FRIEND_SP = 3;
    private static final int PM_HUMAN_ENTERPRISE_INFO = 43;
    static final int PM_COGROUP_SP = 4;
    static final int PM_INVITE_PERMISSION = 56;
    static final int PM_FRIEND = 26;
    static final int PM_TEST_SETTING = 28;
    static final int PM_ABNORMAL_REPORT = 40;
    static final int PM_SHORT_VIDEO = 45;
    static final int PM_ANNOUNCEMENT = 48;

    private static final int PM_DEF_BASE = 0;
    /**
     * In-process commands start here: PM_TEST is 50000 and PM_CLOSE_APP is 50004, above every code
     * declared below 50000.
     */
    private static final int PM_DEFAULT_BASE = 50000;
    public static final int PM_TEST = PM_DEFAULT_BASE + 0;
    public static final int PM_BIND_ACTIVITY = PM_DEFAULT_BASE + 1;
    private static final int PM_NET_DOWN = PM_DEFAULT_BASE + 2;
    static final int PM_CLOSE_ACTIVITY = PM_DEFAULT_BASE + 3;
    public static final int PM_CLOSE_APP = PM_DEFAULT_BASE + 4;

    /**
     * PM_LOGIN is 0, the same code as PM_DEF_BASE + 0, which the name table registers as
     * PM_LOGIN_PRESS.
     */
    static final int PM_LOGIN = 0;
    static final int PM_SAFE_CHAT_REC = 50;
    private static final int PM_VOIP = 27;
    static final int PM_SIGN = 29;

    private static final int PM_REGISTER_INC = 24;
    static final int PM_LOGIN_INFO = 30;
    static final int PM_STAFF = 31;
    static final int PM_WEBAPP = 32;
    static final int PM_ENTERPRISE = 41;
    static final int PM_ATTENDANCE = 44;//考勤
    static final int PM_CRM_DATA = 47;
    static final int PM_NETDISKFILE = 39;

    private static final int PM_STATISTICS = 38;
    static final int PM_APP_GUIDE_INFO = 36;
    static final int PM_WEB_ATTACH = 37;

    static final String PM_SPLIT = "/";
    static final int PM_WEB_FILE = 21;

    static final int PM_MEMORANDUM = 22;

    //常用群组修改
    static final int PM_NOR_GROUP = 23;
    //安全群组
    static final int PM_SAFE_GROUP = 57;
    static final int PM_WORK_TASK = 34;
    static final int PM_PROPAGANDA_BOX = 33;

    static final int PM_CHANNEL = 52;
    static final int PM_CHANNEL_GROUP = 53;

    static final int PM_EMOTICON = 51;

    //安全等级 密码设定页面
    static final int PM_SECURITY_GRADLE = 54;
    //邀请码设置页面
    static final int PM_INVITATION_CODE = 55;

    /**
     * Starts an empty bundle holding only the command under "m_cmd"; subclasses add the
     * sub-command and fields afterwards.
     */
    BaseMessage(int cmd) {
        m_bundle = new Bundle();
        m_bundle.putInt("m_cmd", cmd);
    }

    /**
     * Keeps the given bundle itself, so writes through this message change the caller's bundle,
     * and getCMD reads whatever "m_cmd" it holds.
     */
    BaseMessage(Bundle bundle){
        m_bundle = bundle;
    }

    /**
     * Only some codes are registered. A code put twice keeps the later name, and codes that are
     * not put here, such as PM_CHANNEL (52) or PM_QR_CODE (46), get the fallback text from
     * getCMDString.
     */
    private static void initCMDString() {
        m_pmTable = new Hashtable<Integer, String>();

        m_pmTable.put(PM_TEST, "PM_TEST");
        m_pmTable.put(PM_BIND_ACTIVITY, "PM_BIND_ACTIVITY");
        m_pmTable.put(PM_NET_DOWN, "PM_NET_DOWN");
        m_pmTable.put(PM_CLOSE_ACTIVITY, "PM_CLOSE_ACTIVITY");
        m_pmTable.put(PM_CLOSE_APP, "PM_CLOSE_APP");

        m_pmTable.put(PM_DEF_BASE+0, "PM_LOGIN_PRESS");
        m_pmTable.put(PM_REC, "PM_REC");
        m_pmTable.put(PM_OBJECT_DATA, "PM_OBJECT_DATA");
        m_pmTable.put(PM_FRIEND_SP, "PM_FRIEND_SP");
        m_pmTable.put(PM_COGROUP_SP, "PM_GROUP_SP");
        m_pmTable.put(PM_INIT_LOCAL_DATA, "PM_INIT_LOCAL_DATA");
        m_pmTable.put(PM_SIMPLE, "PM_SIMPLE");
        m_pmTable.put(PM_CHAT_MSG, "PM_CHAT_MSG");
        m_pmTable.put(PM_MY_INFOMATION, "PM_MY_INFOMATION");
        m_pmTable.put(PM_SEARCH, "PM_SEARCH");
        m_pmTable.put(PM_UPLOAD_FILE, "PM_UPLOAD_FILE");
        m_pmTable.put(PM_COGROUP_INFO, "PM_COGROUP_INFO");
        m_pmTable.put(PM_DISGROUP, "PM_DISGROUP");
        m_pmTable.put(PM_ADD_FRIEND, "PM_ADD_FRIEND");
        m_pmTable.put(PM_STATE, "PM_STATE");
        m_pmTable.put(PM_RTV, "PM_RTV");
        m_pmTable.put(PM_REMIND, "PM_REMIND");
        m_pmTable.put(PM_UPDATE_FLAG, "PM_UPDATE_FLAG");
        m_pmTable.put(PM_MSG_SETTING, "PM_MSG_SETTING");

        m_pmTable.put(PM_NOR_GROUP, "PM_NOR_GROUP");
        m_pmTable.put(PM_WEB_URL, "PM_WEB_URL");
        m_pmTable.put(PM_WEB_FILE, "PM_WEB_FILE");
        m_pmTable.put(PM_MEMORANDUM, "PM_MEMORANDUM");
        m_pmTable.put(PM_REGISTER_INC, "PM_REGISTER_INC");
        m_pmTable.put(PM_CC_SETTING, "PM_CC_SETTING");
        m_pmTable.put(PM_VOIP, "PM_VOIP");
        m_pmTable.put(PM_TEST_SETTING, "TEST_SETTING");
        m_pmTable.put(PM_SIGN, "PM_SIGN");
        m_pmTable.put(PM_LOGIN_INFO, "PM_LOGIN_INFO");
        m_pmTable.put(PM_STAFF, "PM_STAFF");
        m_pmTable.put(PM_WEBAPP, "PM_WEBAPP");
        m_pmTable.put(PM_PROPAGANDA_BOX, "PM_PROPAGANDA_BOX");
        m_pmTable.put(PM_WORK_TASK, "PM_WORK_TASK");

        m_pmTable.put(PM_APP_GUIDE_INFO, "PM_APP_GUIDE_INFO");
        m_pmTable.put(PM_WEB_ATTACH, "PM_WEB_ATTACH");
        m_pmTable.put(PM_STATISTICS, "PM_STATISTICS");
        m_pmTable.put(PM_ENTERPRISE, "PM_ENTERPRISE");
        m_pmTable.put(PM_HUMAN_ENTERPRISE_INFO,"PM_HUMAN_ENTERPRISE_INFO");
        m_pmTable.put(PM_ATTENDANCE,"PM_ATTENDANCE");
    }

    /**
     * Builds the table on the first call, then looks the code up. An unknown code gives a fallback
     * string containing the number rather than null; for example, 52 yields a text with "52" in
     * it, so the result can be logged directly.
     */
    public static String getCMDString(int cmd) {
        if(m_pmTable == null) {
            initCMDString();
        }
        String sCmd = m_pmTable.get(cmd);
        if(sCmd == null)
            return "命令 " + cmd + " 未注册字符串";

        return sCmd;
    }

    /**
     * Returns 0 when the bundle has no "m_cmd", which is also the PM_LOGIN code.
     */
    public int getCMD() {
        return m_bundle.getInt("m_cmd");
    }

    public Bundle getBundle() {
        return m_bundle;
    }

    public void putInt(String key, int value) {
        m_bundle.putInt(key, value);
    }

    /**
     * Follows Bundle rules: a missing key, or one holding another type, gives 0. Use the
     * two-argument form to choose another default.
     */
    public int getInt(String key) {
        return m_bundle.getInt(key);
    }

    public int getInt(String key, int def) {
        return m_bundle.getInt(key, def);
    }

    public void putString(String key, String value) {
        m_bundle.putString(key, value);
    }

    /**
     * Returns null when the key is missing; the two-argument form returns def when the key is
     * missing or holds null.
     */
    public String getString(String key) {
        return m_bundle.getString(key);
    }

    public String getString(String key, String def) {
        return m_bundle.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        m_bundle.putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return m_bundle.getBoolean(key);
    }

    /**
     * Reads a boolean and returns def when the key is missing or holds another type.
     */
    public boolean getBooelan(String key, boolean def) {
        return m_bundle.getBoolean(key, def);
    }

    public void putIntArray(String key, int[] value) {
        m_bundle.putIntArray(key, value);
    }

    public int[] getIntArray(String key) {
        return m_bundle.getIntArray(key);
    }

    public void putCharArray(String key, char[] value) {
        m_bundle.putCharArray(key, value);
    }

    public char[] getCharArray(String key) {
        return m_bundle.getCharArray(key);
    }

    public void putStringArray(String key, String[] value) {
        m_bundle.putStringArray(key, value);
    }

    public String[] getStringArray(String key) {
        return m_bundle.getStringArray(key);
    }

    public void putBooleanArray(String key, boolean[] value) {
        m_bundle.putBooleanArray(key, value);
    }

    public boolean[] getBooleanArray(String key) {
        return m_bundle.getBooleanArray(key);
    }

    /**
     * Keeps any object in the bundle by reference. Process messages never leave the process
     * (see core/MessageDispatcher), so the bundle is not parceled and the object stays as is.
     */
    public void putObject(String key, Object value) {
        m_bundle.putParcelable(key, new ObjectRef(value));
    }

    /**
     * Returns null when nothing was stored under key. The assignment casts to ObjectRef, so the
     * key must have been written by putObject; any other Parcelable under that key throws
     * ClassCastException here.
     */
    public Object getObject(String key) {
        ObjectRef ref = m_bundle.getParcelable(key);
        return ref == null ? null : ref.value;
    }

    /**
     * Wraps the object so it can sit in a Bundle as a Parcelable; getObject hands back the same
     * reference it was given.
     */
    private static class ObjectRef implements Parcelable {
        final Object value;

        ObjectRef(Object value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // in-process only: nothing to write
        }
    }
}
