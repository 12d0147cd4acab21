/*
 * Builds and reads messages of command PM_BIND_ACTIVITY (50001), with every field kept as a key in
 * the base class bundle. create fills a new message from its arguments, and wrap reads fields from
 * a received bundle. requestSync sends a sub-command 2 message carrying the current server time in
 * seconds through CoService.sendPM. The setters are private, so fields are written only through
 * these factories.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;

public class ActivityMessage extends SubCmdMessage {
    public static ActivityMessage create(int subCmd, int activityProcessID, int activityCode, String activityName) {
        ActivityMessage msg = new ActivityMessage(PM_BIND_ACTIVITY);
        msg.setSubCMD(subCmd);
        msg.setActivityProcessId(activityProcessID);
        msg.setActivityName(activityName);
        msg.setActivityCode(activityCode);
        return msg;
    }

    public static ActivityMessage wrap(Bundle bundle) {
        return new ActivityMessage(bundle);
    }

    /**
     * Sub-command 2 carries no process id, name or code, so readers of those fields get the Bundle
     * defaults of 0 or null.
     */
    public static void requestSync(CoService service) {
        ActivityMessage msg = new ActivityMessage(PM_BIND_ACTIVITY);
        msg.setSubCMD(2);
        msg.setSynTime(TimeUtil.getServerSeconds());
        service.sendPM(msg);
    }

    private ActivityMessage(Bundle bundle) {
        super(bundle);
    }

    private ActivityMessage(int cmd) {
        super(cmd);
    }

    private void setActivityProcessId(int id) {
        m_bundle.putInt("m_activityProcessID", id);
    }
    public int getActivityProcessId() {
        return m_bundle.getInt("m_activityProcessID");
    }

    private void setSynTime(int value){
        m_bundle.putInt("m_synTime",value);
    }
    public int getSynTime(){
        return m_bundle.getInt("m_synTime");
    }

    private void setActivityName(String value) {
        this.m_bundle.putString("m_activityName", value);
    }

    public String getActivityName() {
        return this.m_bundle.getString("m_activityName");
    }

    private void setActivityCode(int value) {
        this.m_bundle.putInt("m_activityCode", value);
    }

    public int getActivityCode() {
        return this.m_bundle.getInt("m_activityCode");
    }
}
