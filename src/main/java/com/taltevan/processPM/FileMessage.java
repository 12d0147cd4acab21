/*
 * Carries file requests and file state between processes as command PM_WEB_FILE, with the
 * operation picked by a sub-command that create stores. Every value lives in the inherited
 * m_bundle under an "s/"-prefixed key, so a setter and a getter only meet when they use the same
 * key string: setFilePaths pairs with getPaths, and setTarget and setSessionKey both fill the key
 * that getRemoteKey reads. ofChatMsg flattens one ChatMsgBase into a sub-0 message. fromBundle
 * wraps a received bundle for the getters, and absent keys read as the Bundle defaults of 0, false
 * or null.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import java.util.List;
import com.taltevan.misc.IndexedMap;
import com.taltevan.chatMsg.ChatMsgBase;

public class FileMessage extends SubCmdMessage {

    private FileMessage(int cmd) {
        super(cmd);
    }

    private FileMessage(Bundle bundle) {
        super(bundle);
    }

    /**
     * The sub-command is stored right after construction, so every message from create already
     * carries both PM_WEB_FILE and its sub.
     */
    public static FileMessage create(int sub) {
        FileMessage pm = new FileMessage(PM_WEB_FILE);
        pm.setSubCMD(sub);
        return pm;
    }

    /** Sub 0: the state of one offline file, for the screens that show it. */
    public static FileMessage ofChatMsg(ChatMsgBase file) {
        // Built through create(0), so the bundle holds sub 0 before the file fields go in; the
        // file id is taken from getMsgType and the state from getState.
        FileMessage pm = create(0);
        pm.setFileId(file.getMsgType());
        pm.setState(file.getState());
        pm.m_bundle.putInt("s/errorCode", file.getErrorCode());
        // the name and the address as ChatMsgBase.applyMessage keeps them
        pm.m_bundle.putString("s/remark", file.getMediaUrl());
        // what FileDataSource.FileInfo.update reads
        pm.m_bundle.putInt("s/type", file.getFileType());
        // Progress is a whole percent of getUpdateTime over getStartTime, and 0 when getStartTime
        // is not above 0, which also keeps the division away from zero: 500 of 2000 gives 500 *
        // 100 / 2000 = 25.
        pm.m_bundle.putInt("s/progress", file.getStartTime() > 0 ? (int) (file.getUpdateTime() * 100 / file.getStartTime()) : 0);
        // The same getStartTime value goes out again as the size, stored as a long.
        pm.m_bundle.putLong("s/size", file.getStartTime());
        // The remaining fields each copy one getter onto a key of another name: owner from
        // getPageIndex, url from getTitle, fingerprint from getLocalFile, path from getExtraInfo,
        // hash key from getMessage and nsId from getSubType.
        pm.m_bundle.putInt("s/ownerId", file.getPageIndex());
        pm.m_bundle.putString("s/url", file.getTitle());
        pm.m_bundle.putString("s/fingerprint", file.getLocalFile());
        pm.m_bundle.putString("s/path", file.getExtraInfo());
        pm.m_bundle.putString("s/hashKey", file.getMessage());
        pm.m_bundle.putInt("s/nsId", file.getSubType());
        return pm;
    }

    public static FileMessage fromBundle(Bundle bundle) {
        return new FileMessage(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAutoTrigger(boolean value) {
        m_bundle.putBoolean("s/autoTrigger", value);
    }

    public void setDescending(boolean value) {
        m_bundle.putBoolean("s/descending", value);
    }

    public void setFileId(int value) {
        m_bundle.putInt("s/fileId", value);
    }

    public void setFilePaths(String[] value) {
        m_bundle.putStringArray("s/filePaths", value);
    }

    /**
     * Stored through the inherited putObject rather than a Bundle put, and read back by getFiles
     * with an unchecked cast to the same map type.
     */
    public void setFiles(IndexedMap<Integer,ChatMsgBase> value) {
        putObject("s/files", value);
    }

    public IndexedMap<Integer,ChatMsgBase> getFiles() {
        return (IndexedMap<Integer,ChatMsgBase>) getObject("s/files");
    }

    public void setFlag(boolean value) {
        m_bundle.putBoolean("s/flag", value);
    }

    public void setLimit(int value) {
        m_bundle.putInt("s/limit", value);
    }

    /**
     * Each key goes under its own indexed name, "s/key/0", "s/key/1" and so on, while setKeyCount
     * tells the reader how many indices there are.
     */
    public void setKeyAt(int index, Integer value) {
        putObject("s/key" + "/" + index, value);
    }

    public void setKeyCount(int value) {
        m_bundle.putInt("s/keyCount", value);
    }

    public void setPayload(String value) {
        m_bundle.putString("s/payload", value);
    }

    public void setReason(int value) {
        m_bundle.putInt("s/reason", value);
    }

    public void setSessionKey(String value) {
        m_bundle.putString("s/sessionKey", value);
    }

    public void setStartId(int value) {
        m_bundle.putInt("s/startId", value);
    }

    public void setStartIndex(int value) {
        m_bundle.putInt("s/startIndex", value);
    }

    public void setState(int value) {
        m_bundle.putInt("s/state", value);
    }

    public int getErrorCode() {
        return m_bundle.getInt("s/errorCode");
    }

    /**
     * Reads an indexed int, "s/extra/" plus the index, which is 0 when that index was never
     * stored.
     */
    public int getExtra(int index) {
        return m_bundle.getInt("s/extra" + "/" + index);
    }

    public int getFileId() {
        return m_bundle.getInt("s/fileId");
    }

    /**
     * Returns the list that setKeyList stored with putObject, cast unchecked to List<String>.
     */
    public List<String> getKeyList() {
        return (List<String>) getObject("s/keyList");
    }

    public int getLimit() {
        return m_bundle.getInt("s/limit");
    }

    public int getOffset() {
        return m_bundle.getInt("s/offset");
    }

    public int getOldFileId() {
        return m_bundle.getInt("s/oldFileId");
    }

    public int getOpType() {
        return m_bundle.getInt("s/opType");
    }

    /**
     * Reads the array that setFilePaths stores.
     */
    public String[] getPaths() {
        return m_bundle.getStringArray("s/filePaths");
    }

    public String getRemark() {
        return m_bundle.getString("s/remark");
    }

    /**
     * Returns whichever of setSessionKey and setTarget ran last, since both write "s/sessionKey".
     */
    public String getRemoteKey() {
        return m_bundle.getString("s/sessionKey");
    }

    public int getResult() {
        return m_bundle.getInt("s/result");
    }

    public int getSubOpType() {
        return m_bundle.getInt("s/subOpType");
    }

    /**
     * Writes the same key as setSessionKey, so the later of the two calls wins.
     */
    public void setTarget(String value) {
        m_bundle.putString("s/sessionKey", value);
    }

    public void setTargetKey(String value) {
        m_bundle.putString("s/targetKey", value);
    }

    public String getTargetKey() {
        return m_bundle.getString("s/targetKey");
    }

    public boolean isAutoSync() {
        return m_bundle.getBoolean("s/autoSync");
    }

    public boolean isContinue() {
        return m_bundle.getBoolean("s/continue");
    }

    public boolean isDescending() {
        return m_bundle.getBoolean("s/descending");
    }

    public boolean isResume() {
        return m_bundle.getBoolean("s/resume");
    }

    public boolean isSaveSuccess() {
        return m_bundle.getBoolean("s/saveSuccess");
    }

    public boolean isSaved() {
        return m_bundle.getBoolean("s/saved");
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("s/success");
    }

    public int getKeyCount() {
        return m_bundle.getInt("s/keyCount");
    }

    /**
     * Reads the object that setKeyAt stored for this index and unboxes it, giving 0 when nothing
     * was stored there.
     */
    public int getKeyAt(int index) {
        Object key = getObject("s/key" + "/" + index);
        return key == null ? 0 : (Integer) key;
    }

    public void setOpType(int value) {
        m_bundle.putInt("s/opType", value);
    }

    public void setSubOpType(int value) {
        m_bundle.putInt("s/subOpType", value);
    }

    public void setKeyList(List<String> value) {
        putObject("s/keyList", value);
    }
}
