package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppVersion;
import com.taltevan.misc.UrlConfig;
import com.taltevan.processPM.FileTransferMessage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks for a newer app version (GET UrlConfig.getUpdateUrl()?version_code=N, reply JSON
 * {"version_code", "url", "force"}), telling the screens through FileTransferMessage. A check (neither
 * silent nor forced) only says 1 when there is a newer version, or 5 when it must be installed, and
 * then goes on as the forced update. The user's update (silent) downloads
 * its package into the update folder: 0 done (with the package's path), 2 failed; a forced one says
 * 8 progress (percent), 6 done, 7 failed.
 */
public class UpdateTask extends TaskBase {

    public static class Builder {
        private final CoService service;
        private boolean showDialog = true;
        private boolean silent = false;
        private boolean force = false;

        public Builder(CoService service) {
            this.service = service;
        }

        public Builder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public boolean isForce() {
            return force;
        }
    }

    private final CoService service;
    private final Builder builder;

    public UpdateTask(CoService service, Builder builder) {
        super("UpdateTask");
        this.service = service;
        this.builder = builder;
    }

    public void cancel() {
        stop();
    }

    @Override
    public void doInBackground() {
        int current = AppVersion.getVersionCode(service);
        String url;
        int latest;
        boolean mustInstall;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UrlConfig.getUpdateUrl() + "?version_code=" + current).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            latest = reply.optInt("version_code", 0);
            url = reply.optString("url", "");
            mustInstall = reply.optBoolean("force");
        } catch (Exception e) {
            if (builder.force || builder.silent) {
                send(builder.force ? 7 : 2, null, 0);
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (latest <= current || url.isEmpty()) {
            return;
        }
        if (!builder.force && !builder.silent) {
            if (!mustInstall) {
                send(1, null, 0);
                return;
            }
            builder.setForce(true);
            send(5, null, 0);
        }
        File apk = new File(service.getStorageManager().getDirectory("UPDATE") + "taltevan_" + latest + ".apk");
        if (builder.force) {
            send(8, null, 0);
        }
        if (download(url, apk)) {
            if (builder.force) {
                send(8, null, 100);
            }
            send(builder.force ? 6 : 0, apk.getPath(), 100);
        } else if (!isStopped()) {
            send(builder.force ? 7 : 2, null, 0);
        }
    }

    private void send(int sub, String path, int progress) {
        FileTransferMessage msg = FileTransferMessage.create(sub);
        msg.setFilePath(path);
        msg.setProgress(progress);
        service.sendPM(msg);
    }

    @Override
    public void onPostExecute(Context context) {
    }
}
