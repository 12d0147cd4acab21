/*
 * Sends a device-verification switch setting or a list of client ids as JSON under protocol 1904,
 * and handles the JSON replies. The static senders fetch the instance the protocol handler holds
 * for 1904, store their arguments in its fields, then call send with sub-command 1 or 2.
 * buildRequest reads those fields back, so they must be set before send. onRespond applies a
 * successful reply to the local user or settings, then passes the raw reply string on in a
 * UserInfoRequest through sendPM.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.processPM.UserInfoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVerifyProtocol extends BaseProtocol2 {
    /**
     * Sent as device_verify_switch: 1 when sendVerifySwitch was asked to open, 0 otherwise.
     */
    private byte deviceVerifySwitch = 0;
    private String verifyCode = "";
    /**
     * Set by sendClientIds and iterated directly when sub-command 2 is built, so it must be
     * non-null by then.
     */
    private String[] clientIds = null;

    public DeviceVerifyProtocol(CoService coService) {
        super(1904, coService);
    }

    public static void sendVerifySwitch(boolean isOpen, String code) {
        CoService service = CoService.getInstance();
        DeviceVerifyProtocol protocol = (DeviceVerifyProtocol) service.getProtocolHandler().getCCProtocol(1904);
        protocol.deviceVerifySwitch = isOpen ? (byte) 1 : (byte) 0;
        protocol.verifyCode = code;
        // send(1) leads to buildRequest with subCmd 1, which serialises the two fields just set.
        protocol.send(1);
    }

    public static void sendClientIds(String[] ids) {
        CoService service = CoService.getInstance();
        DeviceVerifyProtocol protocol = (DeviceVerifyProtocol) service.getProtocolHandler().getCCProtocol(1904);
        protocol.clientIds = ids;
        protocol.send(2);
    }

    @Override
    protected boolean buildRequest(int subCmd, PacketWriter packetWriter) {
        JSONObject jsonObject = new JSONObject();
        // Each sub-command writes a single JSON string. Any other sub-command writes nothing but
        // still returns true.
        switch (subCmd) {
            case 1:
                try {
                    jsonObject.put("device_verify_switch", deviceVerifySwitch);
                    jsonObject.put("verify_code", verifyCode);
                } catch (JSONException e) {
                    TaltevanLog.error("mirror_zh", "NsLoginDevice:onSend:45:isOpen=" + deviceVerifySwitch + ",verifyCode=***");
                    e.printStackTrace();
                }

                String jsonString = jsonObject.toString();
                packetWriter.writeString(jsonString);
                break;
            case 2:
                JSONArray jsonArray = new JSONArray();
                for (String clientId : clientIds) {
                    jsonArray.put(clientId);
                }
                try {
                    jsonObject.put("client_id_list", jsonArray);
                } catch (JSONException e) {
                    TaltevanLog.error("mirror_zh", "NsLoginDevice:onSend:65:jsonArray=" + jsonArray);
                    e.printStackTrace();
                }
                jsonString = jsonObject.toString();
                packetWriter.writeString(jsonString);
                break;

            default:
                break;
        }
        TaltevanLog.trace("mirror_zh", "NsLoginDevice:onSend:79:jsonObject=" + jsonObject);
        return true;
    }

    @Override
    public void onRespond(PacketReader packetReader) {
        // Reply layout is one sub-command byte and then a JSON string. Both are read before
        // branching, so both are consumed whatever the sub-command.
        byte subCmd = packetReader.readByte();
        String jsonStr = packetReader.readString();
        switch (subCmd) {
            case 1:
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // optInt returns 0 when result is missing, so such a reply takes the success
                    // path.
                    int result = jsonObject.optInt("result");
                    if (result == 0) {
                        CipherConfig cipherConfig = m_service.getUserSession();
                        int selfUid = cipherConfig.userId;
                        UserCategory userCategory = m_service.getObjectManager().getUser(selfUid);
                        if (userCategory != null) {
                            // The switch value is narrowed to a byte: 0 or 1 pass unchanged, while
                            // for example 257 would become 1.
                            byte isOpen = (byte) jsonObject.optInt("switch");
                            userCategory.setFlagByte(isOpen);
                        }
                    }
                } catch (JSONException e) {
                    TaltevanLog.error("mirror_zh", "PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode=" + jsonStr);
                    e.printStackTrace();
                }
                // This runs whether or not parsing succeeded, so the raw reply is forwarded with
                // sub-command 41 even after a JSON error.
                UserInfoRequest userInfoRequest = UserInfoRequest.createForSubCmd(41);
                userInfoRequest.setSlot15(jsonStr);
                CoService.getInstance().sendPM(userInfoRequest);
                break;
            case 2:
                try {
                    jsonObject = new JSONObject(jsonStr);
                    int result = jsonObject.optInt("result");
                    if ((result == 0)) {
                        // optJSONArray gives null when succ_list is absent or not an array, and
                        // the loop condition then ends at once.
                        JSONArray succList = jsonObject.optJSONArray("succ_list");
                        for (int index = 0; succList != null && index < succList.length(); ++index) {
                            String clientId = succList.optString(index);
                            m_service.getObjectManager().getSettingBackground().onClientIdConfirmed(clientId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TaltevanLog.trace("mirror_zh", "NsLoginDevice:onRespond:93:jsonStr=" + jsonStr);
                // As with sub-command 1, forwarding with 40 happens even when the result is
                // non-zero or parsing failed.
                UserInfoRequest userInfoRequest2 = UserInfoRequest.createForSubCmd(40);
                userInfoRequest2.setSlot15(jsonStr);
                CoService.getInstance().sendPM(userInfoRequest2);
                break;

            default:
                break;
        }
    }
}
