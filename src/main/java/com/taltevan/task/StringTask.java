package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.misc.UrlConfig;
import com.taltevan.processPM.LoginMessage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the login server to text a login code to a phone ("+86 13800000000"): POST phone=... to
 * UrlConfig.getSmsCodeUrl(), reply JSON {"result": 0 sent, 4 no such phone, "message": why not,
 * "remind_time": seconds before another code}. The reply goes to the screen that asked as
 * LoginMessage 23 (phone, reply); a failure to reach the server is shown as a toast.
 */
public class StringTask extends TaskBase {
    private final CoService service;
    private final String phone;
    private String failure = null;
    private String reply = null;

    public StringTask(CoService service, String phone) {
        super("StringTask");
        this.service = service;
        this.phone = phone;
    }

    @Override
    public void doInBackground() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UrlConfig.getSmsCodeUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            reply = body.toString("UTF-8");
            new JSONObject(reply);
        } catch (Exception e) {
            failure = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Context context) {
        if (failure != null) {
            service.sendStringPM(service.getString(im.taltevan.R.string.net_error_please_check));
            return;
        }
        LoginMessage msg = LoginMessage.create(23);
        msg.setPhone(phone);
        msg.setVerifyCodeRequest(reply);
        service.sendPM(msg);
    }
}
