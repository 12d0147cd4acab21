/*
 * Fetches the picture code as a background task: doInBackground reads the whole HTTP body into
 * reply on a worker thread, and onPostExecute then posts it, so the login screen hears back even
 * when the fetch fails.
 */
package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.misc.UrlConfig;
import com.taltevan.processPM.LoginMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a new picture code from the login server (UrlConfig.getImageVerifyUrl()) and hands the
 * reply (JSON with "result" and "image_str") to the login screen as LoginMessage 30.
 */
public class SimpleTask extends TaskBase {
    private final CoService service;
    /**
     * Null means the request or read failed; set in doInBackground and read in onPostExecute.
     */
    private String reply = null;

    public SimpleTask(CoService service) {
        super("SimpleTask");
        this.service = service;
    }

    @Override
    public void doInBackground() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UrlConfig.getImageVerifyUrl()).openConnection();
            // Fifteen-second limits on connecting and on each read keep a dead server from
            // stalling the task.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            reply = body.toString("UTF-8");
        } catch (Exception e) {
            reply = null;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection whether or not reading
                // succeeded.
                conn.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Context context) {
        LoginMessage msg = LoginMessage.create(30);
        msg.setImageCodeHttpResult(reply);
        service.sendPM(msg);
    }
}
