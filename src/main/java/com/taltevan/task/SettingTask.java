package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.objects.UserCategory;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.protocol.SettingSender;

import java.io.File;

/**
 * Uploads a new head picture of the user and tells the screens its address (UserInfoRequest
 * sub-command 7 with the head URL), or that it failed.
 */
public class SettingTask extends TaskBase {
    private final CoService service;
    private final String headPath;
    private String url = null;

    public SettingTask(CoService service, String headPath) {
        super("SettingTask");
        this.service = service;
        this.headPath = headPath;
        setKey(2, headPath);
    }

    @Override
    public void doInBackground() {
        url = upload(new File(headPath));
    }

    @Override
    public void onPostExecute(Context context) {
        if (url != null) {
            SettingSender.updateHead(service, url);
            // the own head, kept with the user (UserDB) and shown on My information
            UserCategory user = service.getCurrentUser();
            user.setSelIconUrl(url);
            user.save();
            service.refreshObject(user);
            UserInfoRequest result = UserInfoRequest.createForSubCmd(7);
            result.setSelfHead(headPath);
            result.setSelfHeadUrl(url);
            service.sendPM(result);
        } else {
            service.sendPM(UserInfoRequest.createForResult(false, null));
        }
    }
}
