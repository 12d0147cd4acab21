/*
 * Tracks short videos by integer key id and sends ChatSyncMessage requests about them. The command
 * 45 handler, on sub-command 0, creates or reuses the item for the chat id, copies the response
 * into it and marks it finished. It notifies observers only if that id was marked as watched.
 * resetOfflineState clears the finished flag on all items, and release empties both collections.
 * The send, request, download, upload, resend and cancel methods each build one request and
 * register it with the activity, without changing the local items.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.HashKeys;
import com.zallarix.videomodule.common.VideoMode;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.ChatSyncMessage;

import java.util.HashSet;

public class ShortVideoManager extends ObservableManager {

    /**
     * Video state taken from the latest sub-command 0 response.
     */
    public static class VideoItem2 {

        private int id = -1;
        private String path = null;
        private long size = 0;
        private int width = -1;
        private int status = 0;
        private int height = 0;
        private String message = "";
        private int progress = 0;
        private int duration = -1;
        private boolean finished = false;

        VideoItem2(int id) {
            this.id = id;
        }

        /**
         * Maps the message's generic fields onto video fields: path from nickname, size from
         * server time, width from level, status from chat type, height from flags, message from
         * avatar, progress from priority and duration from weight. A null message leaves every
         * field as it was.
         */
        void updateFrom(ChatSyncMessage req) {
            if (req == null) {
                return;
            }

            setPath(req.getNickname());
            setSize(req.getServerTime());
            setWidth(req.getLevel());
            setStatus(req.getChatType());

            setHeight(req.getFlags());
            setMessage(req.getAvatar());
            setProgress(req.getPriority());
            setDuration(req.getWeight());
        }

        public int getId() {
            return id;
        }

        void setStatus(int value) {
            status = value;
        }

        public int getStatus() {
            return status;
        }

        void setPath(String path) {
            this.path = path;
        }

        void setSize(long size) {
            this.size = size;
        }

        void setWidth(int width) {
            this.width = width;
        }

        public boolean isFinished() {
            return finished;
        }

        void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        void setProgress(int progress) {
            this.progress = progress;
        }

        public int getDuration() {
            return duration;
        }

        void setDuration(int duration) {
            this.duration = duration;
        }

        void setMessage(String msg) {
            this.message = msg;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }

    /**
     * Videos keyed by id. Entries are added only through getOrCreateVideo and removed only by
     * release.
     */
    private IndexedMap<Integer, ShortVideoManager.VideoItem2> videos = null;
    /**
     * Ids whose updates should be signalled to observers.
     */
    private HashSet<Integer> watchedIds = null;

    public ShortVideoManager() {
        videos = new IndexedMap<>();
        watchedIds = new HashSet<>();
    }


    /**
     * Any non-null status adds the id, and its content is not examined. A null status changes
     * nothing.
     */
    public void markWatched(String status, int keyId) {
        if (status != null) {
            watchedIds.add(keyId);
        }
    }

    public void clearWatched() {
        watchedIds.clear();
    }

    private boolean isWatched(int keyId) {
        return watchedIds.contains(keyId);
    }

    public ShortVideoManager.VideoItem2 getOrCreateVideo(int keyId) {
        ShortVideoManager.VideoItem2 video = videos.get(Integer.valueOf(keyId));
        if (video == null) {
            video = new ShortVideoManager.VideoItem2(keyId);
            videos.put(Integer.valueOf(keyId), video);
        }
        return video;
    }

    /**
     * Returns null for an id that has no item yet, unlike getOrCreateVideo.
     */
    public ShortVideoManager.VideoItem2 getVideo(int keyId) {
        return videos.get(Integer.valueOf(keyId));
    }


    public void registerListeners(BaseActivity activity) {

        activity.registerCmdListener(45, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                ChatSyncMessage req = ChatSyncMessage.fromBundle(msg.getData());

                switch (req.getSubCMD()) {
                    case 0: {
                        int keyId = req.getChatId();
                        ShortVideoManager.VideoItem2 video = getOrCreateVideo(keyId);
                        video.updateFrom(req);
                        // Every matching response marks the video finished, even if it was
                        // finished before.
                        video.setFinished(true);

                        // Signal only for videos someone is watching
                        if (isWatched(keyId)) {
                            // Two notifications are sent in this order for the same update.
                            notifyObservers("video_notify_msg");
                            notifyObservers("video_notify_msg_record");
                        } //if watching
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();

        // The collections are cleared after the base release.
        videos.clear();
        watchedIds.clear();
    }

    public void resetOfflineState() {
        for (int i = 0; i < videos.size(); ++i) {
            // The next sub-command 0 response for a video sets finished back to true.
            videos.valueAt(i).setFinished(false);
        }

        TaltevanLog.debug("ShortVideoListFG, reset offline state");
    }

    /**
     * Sends a video just recorded into the chat with key chatKey (ChatSyncMessage 1): the service
     * checks both files, adds the message and uploads the video. The recording's mode and size
     * are not part of the request; the service reads them from the file.
     */
    public void send(BaseActivity activity, String videoPath, String thumbPath, VideoMode mode,
                     int width, int height, String chatKey) {
        ChatSyncMessage req = ChatSyncMessage.create(1);
        req.setFilePath(videoPath);
        req.setThumbPath(thumbPath);
        req.setUserName(chatKey);
        // The target id is derived from the chat key; both state fields start at 0.
        req.setTargetId(HashKeys.getId(chatKey));
        req.setMsgState(0);
        req.setDownloadState(0);
        activity.registerProcessMessage(req);
    }

    public void requestVideo(BaseActivity activity, int keyId) {
        ChatSyncMessage req = ChatSyncMessage.create(0);
        req.setChatId(keyId);
        activity.registerProcessMessage(req);
    }

    public void startDownload(BaseActivity activity, int keyId) {
        TaltevanLog.debug("shortVideo", "ShortListFG, request start download, keyId=" + keyId + ", netState=" + activity.getMainApp().getNetworkStatus().getStatus());
        // Nothing is sent when checkNetwork(true) reports no usable network.
        if (activity.checkNetwork(true)) {
            ChatSyncMessage req = ChatSyncMessage.create(3);
            req.setChatId(keyId);
            activity.registerProcessMessage(req);
        }
    }

    public void pauseDownload(BaseActivity activity, int keyId) {
        // Sub-command 2 is the same one resend uses.
        ChatSyncMessage req = ChatSyncMessage.create(2);
        req.setChatId(keyId);
        activity.registerProcessMessage(req);
    }

    /**
     * Uses sub-command 1 like send, but packs the arguments into other generic fields: paths into
     * content, data into sender, recHk into sender name, duration into timestamp, width into
     * message type and height into message status.
     */
    public void uploadVideo(BaseActivity activity, String filePaths, String data, long duration, int width, int height, String recHk) {
        TaltevanLog.info("shortVideo", "ShortVideoListFG, filePaths= " + filePaths + ", recHk=" + recHk + ", netState= " + activity.getMainApp().getNetworkStatus().getStatus() + " width=" + width + " height=" + height);

        ChatSyncMessage req = ChatSyncMessage.create(1);
        req.setContent(filePaths);
        req.setSender(data);
        req.setSenderName(recHk);
        req.setTimestamp(duration);
        req.setMsgType(width);
        req.setMsgStatus(height);
        activity.registerProcessMessage(req);
    }

    /** Uploads a failed or stopped video again (the service's sub-command 2). */
    public void resend(BaseActivity activity, int keyId) {
        ChatSyncMessage req = ChatSyncMessage.create(2);
        req.setChatId(keyId);
        activity.registerProcessMessage(req);
    }

    public void cancelUpload(BaseActivity activity, int keyId) {
        TaltevanLog.debug("shortVideo", "ShortVideoFileListFG, cancel upload, keyId=" + keyId);

        // Sub-command 4 cancels the upload for this id.
        ChatSyncMessage req = ChatSyncMessage.create(4);
        req.setChatId(keyId);
        activity.registerProcessMessage(req);
    }

}
