package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.VideoChatMsg;
import com.taltevan.core.CoService;

import java.io.File;

/**
 * Downloads a short video to its local path; the video ends in state 1 (done) or 4 (stopped or
 * failed). getSize() is what is left to download.
 */
public class DownloadTask2 extends TaskBase {
    private final VideoChatMsg video;
    private boolean done = false;

    public DownloadTask2(VideoChatMsg video) {
        super("DownloadTask2");
        this.video = video;
        setKey(1, video.getTaskId());
    }

    public long getSize() {
        return Math.max(0, video.getFileSize() - transferred);
    }

    @Override
    public void doInBackground() {
        done = download(video.getRemoteUrl(), new File(video.getLocalPath()));
    }

    @Override
    public void onPostExecute(Context context) {
        video.setState(done ? 1 : 4);
        video.enqueue();
        CoService service = CoService.getInstance();
        if (service != null) {
            service.getObjectManager().getShortVideoListBackground().sendVideoUpdate(video);
        }
    }
}
