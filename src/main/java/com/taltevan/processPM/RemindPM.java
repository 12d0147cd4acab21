/*
 * Builds and reads reminder messages with command type PM_REMIND and a sub-command number, holding
 * a list of reminders keyed by index. Each reminder's fields sit under a field prefix followed by
 * the index ("m_time2"), and its target hash keys add a second index after a semicolon.
 * loadFromItem copies one ReminderData into slot i, while the entry count under "m_size" is set
 * separately with setSize.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.misc.ObjectList;
import com.taltevan.viewData.ReminderData;

public class RemindPM extends SubCmdMessage{
    /**
     * Fills slot i from the item. The item's id goes to both "m_id" and "m_tmpid", "m_done" takes
     * item.isBound(), and push is always set to true. The result and current notify time are not
     * written here. "m_size" is also untouched, so a caller loading several items must call
     * setSize itself.
     */
    public void loadFromItem(int i, ReminderData item) {
        setItemId(i,  item.getId()) ;
        setTempId(i,  item.getId()) ;
        setDetailText(i, item.getText()) ;
        setLoopType(i,  item.getLoopType()) ;
        setTime(i,  item.getTime()) ;
        setNotifyDays(i,  item.getDays()) ;

        setDone(i,  item.isBound()) ;
        ObjectList<String> list = item.getHotkeys();
        setTargetNum(i, list.size());
        setPush(i, true);
        // One key per hot key, from 0 to size - 1, matching the count just stored under
        // "m_targetNum".
        for (int j=0;j < list.size(); j++)  {
            setTargetHashkey(i, j, list.get(j));
        }
    }
    public static RemindPM createWithSubCmd(int subCmd) {
        RemindPM cmd = new RemindPM(PM_REMIND);
        cmd.setSubCMD(subCmd);
        return cmd;
    }
    public static RemindPM fromBundle(Bundle bundle) {
        return new RemindPM(bundle);
    }

    private RemindPM(int cmdType) {
        super(cmdType);
    }
    private RemindPM(Bundle bundle) {
        super(bundle);
    }
    public void setSize(int size) {
        m_bundle.putInt("m_size", size);
    }
    public int getSize() {
        return m_bundle.getInt("m_size");
    }
    public void setItemId(int index, int hash) {
        m_bundle.putInt("m_id"+index, hash);
    }
    public int getItemId(int index) {
        return m_bundle.getInt("m_id"+index);
    }
    public void setTempId(int index, int hash) {
        m_bundle.putInt("m_tmpid"+index, hash);
    }
    public int getTempId(int index) {
        return m_bundle.getInt("m_tmpid"+index);
    }

    public void setDone(int index,   boolean done) {
        m_bundle.putBoolean("m_done"+index, done);
    }
    public boolean getDone(int index) {
        return m_bundle.getBoolean("m_done"+index);
    }

    public void setResult(int index, int result) {
        m_bundle.putInt("m_result"+index, result);
    }

    public int getResult(int index) {
        return m_bundle.getInt("m_result"+index);
    }

    public void setLoopType(int index,  int loopType) {
        m_bundle.putInt("m_loopType"+index, loopType);
    }
    public int getLoopType(int index) {
        return m_bundle.getInt("m_loopType"+index);
    }

    public void setTime(int index,  int time) {
        m_bundle.putInt("m_time"+index, time);
    }
    public int getTime(int index) {
        return m_bundle.getInt("m_time"+index);
    }

    public void setCurrentNotifyTime(int index,  int time) {
        m_bundle.putInt("m_current_notify_time"+index, time);
    }

    public void setDetailText(int index,   String detailText) {
        m_bundle.putString("m_detailText"+index, detailText);
    }
    public String getDetailText(int index) {
        return m_bundle.getString("m_detailText"+index);
    }
    public void setTargetNum(int index,   int targetNum) {
        m_bundle.putInt("m_targetNum"+index, targetNum);
    }
    public int getTargetNum(int index) {
        return m_bundle.getInt("m_targetNum"+index);
    }
    public void setTargetHashkey(int index, int second,  String hashkey) {
        // A semicolon separates the two indices, so reminder 2, target 0 gives
        // "m_targetHashkey2;0". Reading an unwritten pair yields null.
        m_bundle.putString("m_targetHashkey"+index+";"+second, hashkey);
    }
    public String getTargetHashkey(int index, int second) {
        return m_bundle.getString("m_targetHashkey"+index+";"+second);
    }
    public void setPush(int index, boolean p) {
        m_bundle.putBoolean("m_isPush"+index, p);
    }
    public boolean getPush(int index) {
        return m_bundle.getBoolean("m_isPush"+index);
    }
    public void setNotifyDays(int index,   String days) {
        m_bundle.putString("m_notifyDays"+index, days);
    }
    public String getNotifyDays(int index) {
        return m_bundle.getString("m_notifyDays"+index);
    }
}
