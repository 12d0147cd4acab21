/*
 * Keeps the in-memory index of short video messages, keyed by an integer key id and also by a
 * "msgId&uid&rid" string, and serves the UI's message id 45 requests. Those cover refreshing,
 * recording and uploading, re-uploading, downloading and cancelling an upload. Every state change
 * is saved with saveToDb and then pushed to the UI as a ChatSyncMessage through sendVideoUpdate.
 * Key ids come from two counters: a rising positive one for entries found through the hash key,
 * and a falling negative one for videos just recorded. loadIdCounters seeds both from the
 * database. When the server accepts an upload, confirmShortVideo builds the final chat message,
 * swaps the local entry for it and sends it to the network.
 */
package com.taltevan.objmgr.background;

import com.taltevan.chatMsg.ChatMsgList;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.chatMsg.VideoChatMsg;
import com.taltevan.chatMsg.format.MsgFormatter;
import com.taltevan.core.CoService;
import com.taltevan.core.FileUtils;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ChatObject;
import com.taltevan.processPM.ChatSyncMessage;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.protocol.SendChatProtocol;
import com.taltevan.task.DownloadTask2;
import com.taltevan.task.UploadParams;
import com.taltevan.task.UploadTask;
import com.taltevan.task.callback.TaskCallback;
import com.taltevan.task.taskMgr.Task;

import im.taltevan.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ShortVideoListBackground extends BackgroundMgr {

    /**
     * Both counters are pre-stepped before use, so the first ids handed out are 2 and -11 until
     * loadIdCounters reseeds them.
     */
    private int positiveIdSeq = 1;
    private int negativeIdSeq = -10;

    /**
     * Primary store of videos by key id; the two maps below are secondary indexes.
     */
    private IndexedMap<Integer, VideoChatMsg> videoByKeyId = null;
    /**
     * Maps a buildHashKey string to the key id stored in videoByKeyId.
     */
    private IndexedMap<String, Integer> keyIdByHash = null;
    /**
     * Filled only by recordHashKey and emptied by clean.
     */
    private IndexedMap<Integer, String> hashByKeyId = null;

    public ShortVideoListBackground(CoService service) {
        super(service);
        positiveIdSeq = 1;

        videoByKeyId = new IndexedMap<Integer, VideoChatMsg>();
        keyIdByHash = new IndexedMap<String, Integer>();
        hashByKeyId = new IndexedMap<Integer, String>();
    }

    public void loadIdCounters() {
        // After this, the next ids lie beyond the stored ones; for example, a last key id of 57
        // and a minimum of -12 yield 58 and -13.
        positiveIdSeq = m_service.getDataManager().getShortVideoFileDb().getLastKeyId();
        negativeIdSeq = m_service.getDataManager().getShortVideoFileDb().getMinNsId();
    }

    private int nextPositiveId() {
        positiveIdSeq++;
        return positiveIdSeq;
    }

    private int nextNegativeId() {
        negativeIdSeq--;
        return negativeIdSeq;
    }

    private static String buildHashKey(int msgId, int uid, int rid) {
        // For example, msgId 5, uid 100 and rid 7 give "5&100&7".
        return msgId + "&" + uid + "&" + rid;
    }

    /**
     * An existing entry has only its three fields overwritten. A new entry is indexed under both
     * maps with the caller's key id, so keyId must not collide with ids from the counters.
     */
    public VideoChatMsg upsertVideo(int keyId, int msgId, int uid, int rid) {
        VideoChatMsg video = videoByKeyId.get(Integer.valueOf(keyId));
        if (video != null) {
            video.setSubType(msgId);
            video.setPageIndex(uid);
            video.setPageCount(rid);
        } else {
            video = new VideoChatMsg(m_service, keyId, msgId, uid, rid);
            videoByKeyId.put(Integer.valueOf(keyId), video);
            String hashKey = buildHashKey(msgId, uid, rid);
            keyIdByHash.put(hashKey, Integer.valueOf(keyId));
        }
        return video;
    }

    // 对于下载，keyId可以是正数也可以是负数
    public VideoChatMsg getOrCreateVideoByKey(int msgId, int uid, int rid) {
        String key = buildHashKey(msgId, uid, rid);
        VideoChatMsg video;
        Integer existingId = keyIdByHash.get(key);
        // A known hash key returns the existing video, so repeated calls with the same triple
        // yield the same object and use no new id.
        if (existingId != null) {
            video = videoByKeyId.get(existingId);
        } else {
            // 这里我们使用大于零的数值
            Integer keyId = nextPositiveId();
            video = new VideoChatMsg(m_service, keyId, msgId, uid, rid);
            videoByKeyId.put(keyId, video);
            keyIdByHash.put(key, keyId);
        }
        return video;
    }

    public VideoChatMsg getVideo(int keyId) {
        return videoByKeyId.get(Integer.valueOf(keyId));
    }

    public List<VideoChatMsg> getAllVideos() {
        return videoByKeyId.values();
    }

    public void recordHashKey(VideoChatMsg video) {
        if (video != null) {
            // Indexed by getMsgType with getMessage as the value; null input is ignored.
            hashByKeyId.put(Integer.valueOf(video.getMsgType()), video.getMessage());
        }
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.addMessageHandler(45, new MessageHub.MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                ChatSyncMessage req = ChatSyncMessage.fromBundle(message.getData());

                // Each case reads the key id or the file data from the request; unknown sub
                // commands are ignored.
                switch (req.getSubCMD()) {

                    case 0:
                        int keyId = req.getChatId();
                        VideoChatMsg video = getVideo(keyId);

                        // 更新ChatMsg 和 ShortVideo
                        if (video != null) {
                            // 如果文件已不存在，则重置下载状态
                            if (video.getState() == 1) {
                                String filePath = video.getLocalPath();
                                // Only a non-empty path that is missing on disk resets the entry
                                // here, whereas resetLostDownloads also resets entries with an
                                // empty path.
                                if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
                                    video.resetDownload();
                                    video.saveToDb();
                                }
                            }
                            sendVideoUpdate(video);
                        }
                        break;

                    case 1:
                        String filePath = req.getFilePath();
                        String xsUrl = req.getThumbPath();
                        String userName = req.getUserName();
                        long targetId = req.getTargetId();
                        int msgState = req.getMsgState();
                        int downloadState = req.getDownloadState();
                        // 为刚拍摄完成的视频生成负的ID
                        int negKeyId = nextNegativeId();

                        // The video, its thumbnail and the user name must all be present, and both
                        // files must exist, or nothing is created.
                        if (TextUtils.isEmpty(filePath)
                                || TextUtils.isEmpty(xsUrl) || TextUtils.isEmpty(userName)
                                || !(FileUtils.fileExists(filePath))
                                || !(FileUtils.fileExists(xsUrl))) {
                            TaltevanLog.error("shortVideo", "ShortVideoListBG(onActivityMsg) : params error!");
                        } else {


							File videoFile = new File(filePath);
							File videoThumb = new File(xsUrl);

							//sendTextRequest的构造
							int myUid = m_service.getUserSession().userId;
							String myUserName = m_service.getObjectManager().getUser(myUid).getUsername();
							// The text is built with the negative key id, the thumbnail and video
							// file names and the video's size, and it is stamped with the server
							// time.
							String text = MsgFormatter.buildVideoText(
									negKeyId, videoThumb.getName()," ",
									myUid, myUserName, videoFile.getName(), videoFile.length(),
									msgState, downloadState,
									(int) targetId, TimeUtil.getServerSeconds(), " "
							);

							// 创建ChatMessage
							ChatMessage msg = m_service.getChatMsgManager().getMsgFactory().createMessage(
									userName, TimeUtil.getServerSeconds(), text);
							msg.parseData();
							// The message is added to the chat manager and the UI is refreshed
							// before the video entry exists, so the entry's hash key can use
							// msg.getPosition().
							m_service.getChatMsgManager().addMessage(msg);
                            m_service.sendPM(ProcessMessage.createRefresh());

							// 创建ShortVideo
                            VideoChatMsg svideo = getOrCreateVideoByKey(negKeyId, myUid, msg.getPosition());

                            svideo.setThumbUrl(xsUrl);
                            svideo.setLocalPath(filePath);
                            // State 6 is the state used while an upload is queued or running; case
                            // 2 sets it again on re-upload.
                            svideo.setState(6);
                            svideo.setTransferType(1);
                            svideo.setMessage(userName);
                            svideo.setLocalFile(msg.getFingerprint());
                            svideo.saveToDb();//视频对象写数据库


                            // 发送到UI进程显示出来
                            sendVideoUpdate(svideo);

                            // 立即开始上传
                            m_service.getOfflineFileTasks().addTask(new UploadTask(m_service, msg, svideo));
                            m_service.sendPM(ProcessMessage.createRefreshWithType(5));
                        }
                        break;

                    case 2:
                        keyId = req.getChatId();
                        TaltevanLog.info("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD : keyId=" + keyId);

                        VideoChatMsg svideo = getVideo(keyId);
                        if (svideo == null) {
                            TaltevanLog.error("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD file== null ");
                            break;
                        }

                        ChatMessage msg = svideo.getFileHandle();
                        // Re-uploading needs both the chat message handle and a local path; a
                        // missing file also shows the UI a lost-file notice.
                        if (msg == null || TextUtils.isEmpty(svideo.getLocalPath())) {
                            TaltevanLog.error("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD chatMsg,filepath = null ");
                            break;
                        }

                        if (!FileUtils.fileExists(svideo.getLocalPath())) {
                            TaltevanLog.error("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD chatMsg,file not exist path=" + svideo.getLocalPath());
                            m_service.sendPM(LoginMessage.createFromResource( R.string.upload_file_is_lost));
                            break;
                        }

                        int state = svideo.getState();
                        TaltevanLog.info("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD state=" + state
                                + " nsId=" + svideo.getSubType()
                        );
                        // Only videos in state 7 or 9 are re-uploaded; state 9 is what case 4 sets
                        // on cancel.
                        if (state != 7 && state != 9){
                            break;
                        }

                        svideo.setState(6);
                        svideo.saveToDb();

                        // The chat message state goes back to sending before the task is queued,
                        // so the UI shows progress again.
                        m_service.getChatMsgManager().updateState(msg, 1, -1);

                        sendVideoUpdate(svideo);

                        m_service.getOfflineFileTasks().addTask(new UploadTask(m_service, msg, svideo));
                        m_service.sendPM(ProcessMessage.createRefreshWithType(5));
                        break;


                    case 3:
                        keyId = req.getChatId();
                        svideo = getVideo(keyId);
                        if (svideo != null) {
                            // State 2 is set below when a download is queued, so a second request
                            // for the same video is dropped.
                            if(svideo.getState() == 2){
                                TaltevanLog.info("shortVideo" , "SUB_DOWNLOAD, keyId="+keyId +", fail reason = already download.");
                                break;
                            }

                            // The short-circuit skips the space check when the video's task is
                            // already queued.
                            if(m_service.getOfflineFileTasks().hasTask(svideo.getTaskId())
                                    || hasSpaceFor(svideo)) {// 加入下载列表
                                svideo.setState(2);
                                svideo.saveToDb();
                                sendVideoUpdate(svideo);

                                TaltevanLog.wtf("shortVideo" ,"测试 ShortVideoListBG(onActivityMsg) : keyId="+keyId+",fileType="+svideo.getFileType());

                                // 同时加入下载任务列表
                                DownloadTask2 task = new DownloadTask2(svideo);
                                m_service.getOfflineFileTasks().addTask(task);
                            } else {
                                TaltevanLog.info("shortVideo" , "SUB_DOWNLOAD, keyId="+keyId +", fail reason = not enough space.");
                                // Reason 102 tells the UI the download was refused for lack of
                                // space.
                                sendVideoOpResult(svideo, false, 102);
                            }
                        }
                        break;

                    case 4:
                        keyId = req.getChatId();
                        svideo = getVideo(keyId);
                        if (svideo == null) {
                            TaltevanLog.error("shortVideo", "cancelUpload, error, no webfile exist. keyId="+keyId);
                            break;
                        }

                        String hashKey = svideo.getMessage();
                        // The peer name from getMessage is needed to find the chat object at the
                        // end, so a missing name or chat message stops the cancel before any state
                        // changes.
                        if(hashKey == null || svideo.getFileHandle() == null) {
                            TaltevanLog.error("shortVideo", "cancelUpload, error, lack of param. keyId="+keyId +", hashKey="+hashKey);
                            break;
                        }

                        // The chat message, the video state and the UI are updated before the
                        // queued task is cancelled.
                        m_service.getChatMsgManager().updateState(svideo.getFileHandle(), 3, 5);

                        svideo.setState(9);
                        svideo.saveToDb();

                        sendVideoUpdate(svideo);

                        // The log reads the first flag as whether the task existed and the second
                        // as whether it was running.
                        boolean[] tags = m_service.getOfflineFileTasks().cancelTask(1, UploadTask.taskKey(svideo));
                        TaltevanLog.info("shortVideo", "ShortVideoListBG cancelUpload, keyId="+ keyId +", hasTask="+tags[0] + ",isTaskRunning="+tags[1]);

                        // 通知UI更新会话
                        ChatObject chatObj = m_service.getObjectManager().getChatObject(hashKey);
                        // The chat object is looked up by the peer name, and its sending state is
                        // reset so the session view stops showing the upload.
                        chatObj.resetSendingState();
                        m_service.refreshObject(chatObj);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void clean() {
        // All three indexes are cleared; the id counters keep their values.
        videoByKeyId.clear();

        keyIdByHash.clear();

        hashByKeyId.clear();
    }

    public void resetLostDownloads() {
        for (int i = 0; i < videoByKeyId.size(); i++) {
            VideoChatMsg video = videoByKeyId.valueAt(i);
            // Every entry in state 1 whose path is empty or missing on disk is reset, saved and
            // pushed to the UI.
            if (video.getState() == 1) {
                String filePath = video.getLocalPath();
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    video.resetDownload();
                    video.saveToDb();
                    sendVideoUpdate(video);

                    TaltevanLog.debug("shortVideo", "ShortVideoListBG, resetAllDownedStateFileLost, file="+video.getFileName());
                }
            }
        }
    }

    /**
     * Free space is the available storage, minus a fixed reserve of 20 MiB (20,971,520 bytes),
     * minus the sizes of all queued DownloadTask2 jobs. The amount still needed is getStartTime
     * minus getEndTime of the video. For example, 100 MiB free with 30 MiB queued leaves 50 MiB,
     * so a 40 MiB video with 10 MiB done (30 MiB needed) passes. It returns false whenever the
     * free space is zero or below, and true when nothing is left to fetch.
     */
    private boolean hasSpaceFor(ChatMsgBase video) {
        boolean result = false;
        List<Long> sizes = new LinkedList<>();
        m_service.getOfflineFileTasks().forEachTask(new TaskCallback<Task>() {
            @Override
            public boolean visit(Task job) {
                if (job instanceof DownloadTask2) {
                    sizes.add(Long.valueOf(((DownloadTask2) job).getSize()));
                }
                return false;
            }
        });

        long realSize = m_service.getStorageManager().getAvailableSpace();
        long alSpace = 0;
        for (Long l : sizes) {
            alSpace += l;
        }
        final long MIN_SPACE_KEEP = 20 * 1024 * 1024;
        long curSpace = realSize - MIN_SPACE_KEEP - alSpace;
        TaltevanLog.debug("shortVideo", "ShortVideoListBG, space_cal, realSize="+realSize
                +" alSpace="+alSpace
                +" curSpace="+curSpace
        );
        if (curSpace > 0) {
            long fileSize =  video.getStartTime();
            long doneSize = video.getEndTime();
            long neededSize = fileSize - doneSize;
            TaltevanLog.debug("shortVideo", "ShortVideoListBG, space_cal, fileSize="+fileSize +" doneSize="+doneSize +" neededSize="+neededSize);
            // When the free space is positive, a video with nothing left to fetch always passes.
            result = (neededSize <= 0 || neededSize < curSpace);
        }

        return result;
    }

    public void sendVideoUpdate(VideoChatMsg video) {
        if (video != null) {
            ChatSyncMessage req = ChatSyncMessage.fromChatMessage(video);
            m_service.sendPM(req);
        }
    }

    public void sendVideoOpResult(VideoChatMsg video, boolean success, int reason) {
        if (video != null) {
            // Sub command 5 carries the result and its reason code together with the video's
            // current state.
            ChatSyncMessage req = ChatSyncMessage.create(5);
            req.setChatId(video.getMsgType());
            req.setSuccess(success);
            req.setState(video.getState());
            req.setReason(reason);
            m_service.sendPM(req);
        }
    }

    private void processWebFileResult(int keyId, int state) {
        VideoChatMsg video = getVideo(keyId);
        if(video == null){
            TaltevanLog.error("ShortVideoListBG processWebFileOptResult file == null !");
            return;
        }
        // The new state is always saved and pushed first, even when the chat message is absent or
        // the state is unlisted.
        video.setState(state);
        video.saveToDb();
        sendVideoUpdate(video);

        ChatMessage msg = video.getFileHandle();
        if(msg == null){
            return;
        }

        // States 0 and 8 set media type 2. States 9 and 13 set media type 3, take the message out
        // of the sending list and set status 5. Any other state returns before the message is
        // saved.
        switch (state) {
            case 0:
            case 8:
                msg.setMediaType(2);
                break;

            case 9:
            case 13:
                msg.setMediaType(3);
                m_service.getChatMsgManager().removeSending(msg.getTargetKey());
                msg.setStatus(5);
                break;

            default:
                return;
        }

        // The video's getMessage value names the channel whose table and cache get the updated
        // message.
        String peerName = video.getMessage();
        // 更新缓存和数据库
        m_service.getDataManager().getChannelTable(peerName).save(msg);
        m_service.getChatMsgManager().updateMessage(peerName, msg);
    }

    private void processVideoReplacement(int oldKeyId, int newKeyId) {
        // Equal ids are skipped, which keeps the entry from deleting itself.
        if (oldKeyId == newKeyId) {
            return;
        }

        TaltevanLog.wtf("shortVideo", "qtk ShortVideoListBG processShortVideoReplacement"
                +"  oldKeyId="+oldKeyId+" newKeyId="+newKeyId
        );

        ChatMsgBase oldVideo = getVideo(oldKeyId);
        ChatMsgBase newVideo = getVideo(newKeyId);

        ChatMessage oldMsg = oldVideo == null ? null : oldVideo.getFileHandle();
        ChatMessage newMsg = newVideo == null ? null : newVideo.getFileHandle();

        if (oldVideo != null) {
            // The old entry is deleted and dropped from videoByKeyId, while keyIdByHash is left as
            // it is.
            oldVideo.delete();
            videoByKeyId.remove(Integer.valueOf(oldKeyId));

            // 使用和旧文件一样的路径！
            if(newVideo != null && TextUtils.isEmpty(newVideo.getCachePath())) {
                newVideo.setCachePath(oldVideo.getCachePath());
                newVideo.saveToDb();
            }

            // 重构ChatMsg在缓存中的状态
            m_service.getChatMsgManager().replaceMessage(oldVideo.getMessage(), oldMsg, newMsg);
        }
    }

    /**
     * Does nothing unless a video exists under the upload's key id. The entry for the final
     * message is found or created from roomType, the user and roomId. The order matters: the
     * message is saved, the entry is marked as state 10 (which leaves the chat message alone) and
     * it takes over the old entry's local path. Only then is the old entry replaced and its upload
     * record deleted. After that the message is sent to the network, queued as sending and made
     * the peer's last message.
     */
    public void confirmShortVideo(@NonNull UploadParams uploadParams, int roomType, int roomId) {
        int oldKeyId = uploadParams.getKeyId();
        VideoChatMsg video = getVideo(oldKeyId);
        if(!(video == null)) {
            // The new chat message takes the next id from MsgIdGenerator, separate from the video
            // counters here.
            int newKeyId = MsgIdGenerator.nextId();
            // 构造发送消息ChatMessage
            String name = uploadParams.getSessionKey();
            int uid = m_service.getUserSession().userId;
            String myUserName = m_service.getObjectManager().getUser(uid).getUsername();
            VideoChatMsg videoInfo = m_service.getObjectManager().getShortVideoListBackground().getOrCreateVideoByKey(roomType, uid, roomId);

            // 确定messageText
            String messageText = MsgFormatter.buildVideoText(
                    roomType, uploadParams.getThumbName(), uploadParams.getDescription(),
                    uid, myUserName, uploadParams.getVideoName(), uploadParams.getVideoSize(),
                    uploadParams.getMsgState(), uploadParams.getDownloadState(), uploadParams.getTargetId(), uploadParams.getTime(), uploadParams.getExtra()
            );


            ChatMessage msg = m_service.getChatMsgManager().getMsgFactory().createMessage(
                    name, newKeyId, messageText);
            TaltevanLog.info("shortVideo", "confirmShortVideo, oldKeyId="+oldKeyId+", newKeyId="+videoInfo.getMsgType()+", msg="+msg);


            // 重构ChatMsg在缓存中的状态
            msg.parseData();
            m_service.getDataManager().getChannelTable(name).save(msg);
            processWebFileResult(videoInfo.getMsgType(), 10);

            // 使用和旧的一样的文件路径
            videoInfo.setLocalPath(video.getLocalPath());

            // 重构ShortVideo在缓存中的状态
            processVideoReplacement(oldKeyId, videoInfo.getMsgType());

            // The upload record is stored under the old key id, so it is removed only after the
            // swap.
            m_service.getDataManager().getUploadRegisterDb().delete(oldKeyId);

            // 发送到网路
            SendChatProtocol.sendMessage(m_service, name, msg);

            // 加入当前正在发送队列
            m_service.getSendingMsgManager().enqueueSend(name, msg);

            ChatObject peer = m_service.getObjectManager().getChatObject(name);
            peer.applyLastMessage(msg, true);
            m_service.refreshObject(peer);
        }

    }

    /** The messages of the short video chat, as the chat manager copies them. */
    private final ChatMsgList chatList = new ChatMsgList();

    /**
     * Returns the same list instance each time, so callers share its contents.
     */
    public ChatMsgList getChatList() {
        return chatList;
    }
}
