/*
 * Sends a JSON request of subtype 1 through the global service instance. The text from a subtype 1
 * reply is passed to the login flow as LoginMessage 41.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.LoginMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyCodeProtocol extends BaseProtocol2 {

	public SmsVerifyCodeProtocol(CoService service) {
		super(2147, service);
	}

	public static void sendSmsVerifyCode() {
		CoService service = CoService.getInstance();
		SmsVerifyCodeProtocol protocol = (SmsVerifyCodeProtocol) service
				.getProtocolHandler().getCCProtocol(2147);
		protocol.send(1);
	}

	@Override
	protected boolean onSend(int type, PacketWriter pw) {
		switch (type) {
		case 1:
			// The body is the JSON object {"sms_type":1,"platform":"login_device_verify"} written
			// as a string; other subtypes write nothing but still return true.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sms_type", 1);
				jsonObject.put("platform", "login_device_verify");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pw.writeString(jsonObject.toString());
			TaltevanLog.trace("dev_sample", "NsGetSMSVerifyCode:onSend:38:jsonObject="+jsonObject);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(PacketReader pr) {
		byte type = pr.readByte();
		// Replies of any other subtype are read no further.
		switch (type) {
		case 1:
			String srTxt = pr.readText();
			LoginMessage pm2 = LoginMessage.create(41);
			pm2.setVerifyCodeRequest(srTxt);
			CoService.getInstance().sendPM(pm2);
			break;
		}
	}
}
