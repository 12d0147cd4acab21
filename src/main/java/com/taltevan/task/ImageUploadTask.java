package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.objects.other.SendingImage;
import com.taltevan.processPM.MediaUploadTask;

import java.io.File;

/**
 * Uploads a picture: an image message's again (as ImageSendTask), or one a web page asked for
 * (sourcePath copied to destPath), whose result goes back to the page with its address.
 */
public class ImageUploadTask extends ImageSendTask {
    private final String sourcePath;
    private final String destPath;
    private String pageUrl = null;

    public ImageUploadTask(CoService service, ChatMessage msg, SendingImage image) {
        super(service, msg, image);
        this.sourcePath = null;
        this.destPath = null;
    }

    /** quality: 3 high, 0 normal; the copy at destPath is what goes up. */
    public ImageUploadTask(CoService service, String sourcePath, String destPath, int quality) {
        super(service, null, null);
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        setKey(2, sourcePath);
    }

    @Override
    public void doInBackground() {
        if (sourcePath == null) {
            super.doInBackground();
        } else {
            pageUrl = upload(new File(destPath));
        }
    }

    @Override
    public void onPostExecute(Context context) {
        if (sourcePath == null) {
            super.onPostExecute(context);
        } else if (!isStopped()) {
            service.getObjectManager().getProcessUploadBG().sendUploadResult(sourcePath,
                    pageUrl != null ? MediaUploadTask.STATUS_OK : MediaUploadTask.STATUS_FAILED, pageUrl);
        }
    }
}
