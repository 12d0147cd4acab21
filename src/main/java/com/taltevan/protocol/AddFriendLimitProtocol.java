/*
 * Builds the add-friend limit request for command 1124 as a JSON string and turns the JSON reply
 * into a GroupMemberProcess message. sendAddFriendLimit copies the add type and switch from an
 * incoming process message onto the protocol instance held by the service's protocol handler, then
 * calls send(), which runs onSend to serialize those two fields. A reply with result 0 yields a
 * type 9 message echoing add_type and switch. Any other result yields a type 16 message that
 * carries the reply's desc text.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.GroupMemberProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendLimitProtocol extends BaseProtocol {

    private int addType;
    private int switchState;

    public static void sendAddFriendLimit(CoService service, GroupMemberProcess pm) {
        // onSend reads the instance fields rather than arguments, so they must be set on this
        // handler-held instance before send() is called.
        AddFriendLimitProtocol p = (AddFriendLimitProtocol) service.getProtocolHandler().getCCProtocol(1124);
        // An add type of 7 returns without touching the fields or sending anything.
        if (pm.getAddType() != 7) {
            p.setAddType(pm.getAddType());
            p.setSwitchState(pm.getSwitch());
            p.send();
        }
    }

    public AddFriendLimitProtocol(CoService service) {
        super(1124, service);
    }

    private void setAddType(int addType) {
        this.addType = addType;
    }

    private void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    @Override
    protected boolean onSend(PacketWriter wr) {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the exception is only printed and whatever was already added is still
        // written and sent.
        try {
            jsonObject.put("add_type", addType);
            jsonObject.put("switch", switchState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        wr.writeString(jsonObject.toString());
        TaltevanLog.debug("NsAddFriendLimitSetting onSend json : " + jsonObject.toString());
        return true;
    }

    @Override
    protected boolean onRespond(int param, PacketReader rd) {
        String json = rd.readString();
        TaltevanLog.debug("NsAddFriendLimitSetting onRespond json : " + json);
        try {
            JSONObject result = new JSONObject(json);

            // A missing key makes getInt or getString throw, which skips sendPM entirely; the
            // method still returns true.
            int res = result.getInt("result");
            int addType = result.getInt("add_type");
            int switchState = result.getInt("switch");
            String desc = result.getString("desc");
            GroupMemberProcess process_add = null;

            // Any non-zero result is a failure carrying only the description; 0 is success
            // carrying the values the server echoed back.
            if (res != 0) {
                process_add = GroupMemberProcess.create(16);
                process_add.setDescription(desc);
            }else{
                process_add = GroupMemberProcess.create(9);
                process_add.setAddType(addType);
                process_add.setSwitch(switchState);
            }

            m_service.sendPM(process_add);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
