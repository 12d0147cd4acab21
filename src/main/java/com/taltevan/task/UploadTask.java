package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.chatMsg.VideoChatMsg;
import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;

import java.io.File;

/**
 * Uploads a picture (a group's or channel's icon) and hands its address to the callback, or a
 * short video, after which the video list sends the video's message (confirmShortVideo).
 */
public class UploadTask extends TaskBase {

    public interface Callback {
        void onUploaded(String url);
    }

    private final CoService service;
    private final String path;
    private final Callback callback;
    private final ChatMessage msg;
    private final VideoChatMsg video;
    private String url = null;

    public UploadTask(CoService service, String path, Callback callback) {
        super("UploadTask");
        this.service = service;
        this.path = path;
        this.callback = callback;
        this.msg = null;
        this.video = null;
        setKey(2, path);
    }

    public UploadTask(CoService service, ChatMessage msg, VideoChatMsg video) {
        super("UploadTask");
        this.service = service;
        this.path = video.getLocalPath();
        this.callback = null;
        this.msg = msg;
        this.video = video;
        setKey(1, taskKey(video));
    }

    /** The key of a video's upload in the offline task manager. */
    public static String taskKey(VideoChatMsg video) {
        return "video:" + video.getMsgType();
    }

    @Override
    public void doInBackground() {
        url = upload(new File(path));
    }

    @Override
    public void onPostExecute(Context context) {
        if (isStopped() || url == null) {
            return;
        }
        if (video == null) {
            callback.onUploaded(url);
            return;
        }
        video.setRemoteUrl(url);
        UploadParams params = new UploadParams(video.getMsgType(), video.getMessage(), "", "", url,
                video.getFileSize(), 1, 0, msg.getTargetId(), TimeUtil.getServerSeconds(), "");
        // the first key slot is the sent video's own id (its nsId in the message), a new one each video
        service.getObjectManager().getShortVideoListBackground().confirmShortVideo(params, MsgIdGenerator.nextId(), msg.getTargetId());
    }
}
