/*
 * Carries memo requests and answers between processes as command PM_MEMORANDUM, with the action
 * chosen by the sub-command that create stores. Each field is a key in the inherited m_bundle, and
 * the indexed fields append "/" and the index. A list of memos goes out as setMemoNum plus one
 * setMemoID(i, id) per entry, and is read back with getMemoNum and getMemoID(i).
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class MemorandumPM extends SubCmdMessage {

    private MemorandumPM(int cmd) {
        super(cmd);
    }

    private MemorandumPM(Bundle bundle) {
        super(bundle);
    }

    public static MemorandumPM create(int sub) {
        MemorandumPM pm = new MemorandumPM(PM_MEMORANDUM);
        pm.setSubCMD(sub);
        return pm;
    }

    public static MemorandumPM fromBundle(Bundle bundle) {
        return new MemorandumPM(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAddPhotoUrl(String value) {
        m_bundle.putString("s/addPhotoUrl", value);
    }

    public void setCCAddMemo(boolean value) {
        m_bundle.putBoolean("s/cCAddMemo", value);
    }

    public void setFingerPrinter(int index, String value) {
        m_bundle.putString("s/fingerPrinter" + "/" + index, value);
    }

    public void setHashKey(int index, String value) {
        m_bundle.putString("s/hashKey" + "/" + index, value);
    }

    public void setMemoExist(boolean value) {
        m_bundle.putBoolean("s/memoExist", value);
    }

    public void setMemoID(int index, int value) {
        m_bundle.putInt("s/memoID" + "/" + index, value);
    }

    public void setMemoNum(int value) {
        m_bundle.putInt("s/memoNum", value);
    }

    public void setNeedToast(boolean value) {
        m_bundle.putBoolean("s/needToast", value);
    }

    /**
     * Here the result is a boolean, read back by getResult; a missing key reads false.
     */
    public void setResult(boolean value) {
        m_bundle.putBoolean("s/result", value);
    }

    /**
     * Returns 0 for an index that was never set, because Bundle.getInt returns 0 for an absent
     * key.
     */
    public int getMemoID(int index) {
        return m_bundle.getInt("s/memoID" + "/" + index);
    }

    public int getMemoNum() {
        return m_bundle.getInt("s/memoNum");
    }

    public boolean getResult() {
        return m_bundle.getBoolean("s/result");
    }

    public boolean isCCAddMemo() {
        return m_bundle.getBoolean("s/cCAddMemo");
    }

    public boolean isMemoExist() {
        return m_bundle.getBoolean("s/memoExist");
    }

    public boolean isNeedToast() {
        return m_bundle.getBoolean("s/needToast");
    }
}
