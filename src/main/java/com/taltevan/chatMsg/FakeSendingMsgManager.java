/*
 * Tracks pending file transponds and image uploads under timeouts, and reacts when they take too
 * long or are cancelled. Each pending item is wrapped in a FakeMsgEntry with its kind (1 for a
 * transpond, 2 for an image) and stored in one TimeoutHandlerMgr under a key built by makeKey. A
 * single dispatching callback on that manager forwards each timeout event to the per-kind callback
 * registered in callbacks, while one cancel callback handles every kind in a switch.
 * initFromDatabase re-registers stored transponds at start-up, and confirmImageUploading or remove
 * drop entries once they are settled.
 */
package com.taltevan.chatMsg;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeoutHandlerMgr;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.SendingImage;
import com.taltevan.objects.other.TranspondInfo;
import com.taltevan.objmgr.background.WebFileListManager;
import com.taltevan.protocol.WebFileSender;
import com.taltevan.task.ImageUploadTask;
import com.taltevan.task.UploadTaskUtil;

import java.util.List;

/**
 * Tracks pending transponds and image uploads and handles their timeouts.
 */
public class FakeSendingMsgManager
{
    private static final String logTag = SendingMsgManager.class.getSimpleName();

    /**
     * Stops the timeout manager before clearing it, so no timeout can fire while its entries are
     * being discarded.
     */
    public void release()
    {
        timeoutMgr.stop();
        timeoutMgr.clear();
    }

    /**
     * Pairs a pending item with its kind, so the shared callbacks can cast data to TranspondInfo
     * for kind 1 or SendingImage for kind 2.
     */
    private static class FakeMsgEntry
    {
        int type = 0;
        Object data = null;

        FakeMsgEntry(int type, Object data)
        {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Prefixes the key with its kind so both kinds share one map without clashing; for example,
     * kind 2 with "/a.jpg" gives "2 & /a.jpg", which differs from kind 1 with the same string.
     */
    private static String makeKey(int type, String str)
    {
        return type + " & " + str;
    }

    private CoService coService = null;
    private TimeoutHandlerMgr timeoutMgr = null;
    /**
     * Maps a kind to the callback that handles its timeouts; only kinds 1 and 2 are filled in, by
     * initTimeoutCallbacks.
     */
    private IndexedMap<Integer, TimeoutHandlerMgr.TimeoutCallback> callbacks = null;

    public FakeSendingMsgManager(CoService s)
    {
        coService = s;

        // The manager is created with 15000 and 3 * 60 * 1000 milliseconds, and these drive
        // onShortTimeout and onLongTimeout. The dispatcher reads the callbacks field only when an
        // event fires, so assigning that field after this call still works.
        timeoutMgr = new TimeoutHandlerMgr(coService, 15000, 3 * 60 * 1000, new TimeoutHandlerMgr.TimeoutCallback()
        {
            @Override
            public boolean onShortTimeout(Object data)
            {
                FakeMsgEntry fme = (FakeMsgEntry) data;
                TaltevanLog.info(logTag, "fakeMsgShortTimeout, type=" + fme.type + ", data=" + fme.data);
                // A kind with no registered callback is only logged; the return value below is
                // then decided here alone.
                TimeoutHandlerMgr.TimeoutCallback cb = callbacks.get(fme.type);
                if (cb != null)
                {
                    cb.onShortTimeout(fme.data);
                }
                return true;
            }

            @Override
            public boolean onLongTimeout(Object data)
            {
                FakeMsgEntry fme = (FakeMsgEntry) data;
                TaltevanLog.info(logTag, "fakeMsgLongTimeout, type=" + fme.type + ", data=" + fme.data);
                TimeoutHandlerMgr.TimeoutCallback cb = callbacks.get(fme.type);
                if (cb != null)
                {
                    cb.onLongTimeout(fme.data);
                }
                return false;
            }

            @Override
            public boolean needCheckLongTimeout(Object data)
            {
                FakeMsgEntry fme = (FakeMsgEntry) data;
                TaltevanLog.info(logTag, "fakeMsgLongTimeoutCheck, type=" + fme.type + ", data=" + fme.data);
                TimeoutHandlerMgr.TimeoutCallback cb = callbacks.get(fme.type);
                if (cb != null)
                {
                    return cb.needCheckLongTimeout(fme.data);
                }
                // With no kind callback, the long timeout check is left on.
                return true;
            }
        });
        callbacks = new IndexedMap<Integer, TimeoutHandlerMgr.TimeoutCallback>();
        initTimeoutCallbacks();
    }

    /**
     * Registers the kind 1 and kind 2 callbacks and the shared cancel callback, and must run
     * before any entry is put.
     */
    private void initTimeoutCallbacks()
    {
        TimeoutHandlerMgr.TimeoutCallback cb_file = new TimeoutHandlerMgr.TimeoutCallback()
        {
            @Override
            public boolean onShortTimeout(Object data)
            {
                TranspondInfo info = (TranspondInfo) data;

                WebFileListManager mgr = coService.getObjectManager().getWebFileListManager();
                // On a short timeout the transpond is sent again to the same target, using the
                // file record looked up by its file id.
                ChatMsgBase fmsg = mgr.getFile(info.getFileId());
                WebFileSender.send(coService, fmsg, info.getTarget());
                return true;
            }

            @Override
            public boolean onLongTimeout(Object data)
            {
                TranspondInfo info = (TranspondInfo) data;

                WebFileListManager mgr = coService.getObjectManager().getWebFileListManager();
                // On a long timeout the transpond's key id is given result 13 in the file list
                // manager.
                mgr.processOptResult(info.getKeyId(), 13);
                return false;
            }

            @Override
            public boolean needCheckLongTimeout(Object data)
            {
                return true;
            }
        };
        callbacks.put(1, cb_file);

        TimeoutHandlerMgr.TimeoutCallback cb_image = new TimeoutHandlerMgr.TimeoutCallback()
        {
            @Override
            public boolean onShortTimeout(Object data)
            {
                SendingImage f = (SendingImage) data;

                // An image is queued again only when no upload task with its task id exists, so a
                // running upload is not doubled.
                if (!coService.getHttpUploadTasks().hasTask(UploadTaskUtil.getTaskId(f)))
                {
                    //not in progress, try resend normally
                    ChatMessage msg = f.getMessage();
                    if (msg == null)
                    {
                        // Without a message there is nothing to upload, so false is returned
                        // instead of true.
                        return false;
                    }

                    TaltevanLog.debug(logTag, "FakeSafeSendingMsgManager(onShortTimeout): " + f.getFilePath() + ", " + f.getImageId());
                    coService.getHttpUploadTasks().addTask(new ImageUploadTask(coService, msg, f));
                }
                return true;
            }

            @Override
            public boolean onLongTimeout(Object data)
            {
                SendingImage f = (SendingImage) data;
                coService.getChatSessionManager().stopSending(f.getMsgKey());
                TaltevanLog.debug(logTag, "FakeSafeSendingMsgManager(onLongTimeout): " + f.getFilePath() + ", " + f.getImageId());
                // On a long timeout the image's sending stops and its message state is set with 3,
                // 3, the same values the cancel path uses.
                coService.getChatSessionManager().updateMsgState(f.getMessage(), 3, 3);
                return false;
            }

            @Override
            public boolean needCheckLongTimeout(Object data)
            {
                boolean retval = true;
                SendingImage f = (SendingImage) data;
                // The task id here is the message key followed by the image id; while such a task
                // exists, the long timeout check returns false.
                String tmpId = f.getMsgKey() + f.getImageId();
                if (coService.getHttpUploadTasks().hasTask(tmpId))
                {
                    //still uploading
                    retval = false;
                }
                TaltevanLog.debug(logTag, "FakeSafeSendingMsgManager(needCheckLongTimeout): " + f.getFilePath() + ", " + tmpId + ", " + retval);
                return retval;
            }
        };
        callbacks.put(2, cb_image);


        // Receives all cancelled entries at once and settles each one by its kind, as the long
        // timeouts do; entries of any other kind are skipped.
        TimeoutHandlerMgr.CancelCallback cb_cancel = new TimeoutHandlerMgr.CancelCallback()
        {
            @Override
            public void onCancel(List<Object> listData)
            {
                TaltevanLog.info("sendingMsgMgr", "fakeTimeoutCancel, size=" + listData.size());
                for (Object dataObj : listData)
                {
                    FakeMsgEntry entry = (FakeMsgEntry) dataObj;
                    switch (entry.type)
                    {
                        case 1:    //transpond info
                        {
                            TranspondInfo tinfo = (TranspondInfo) entry.data;
                            WebFileListManager mgr = coService.getObjectManager().getWebFileListManager();
                            mgr.processOptResult(tinfo.getKeyId(), 13);
                            break;
                        }
                        case 2:    //sending image
                        {
                            SendingImage f = (SendingImage) entry.data;
                            coService.getChatMsgManager().removeSending(f.getMsgKey());
                            TaltevanLog.debug(logTag, "FakeSafeSendingMsgManager(onCancel): " + f.getFilePath() + ", " + f.getImageId());
                            coService.getChatSessionManager().updateMsgState(f.getMessage(), 3, 3);
                            break;
                        }
                    }
                }
            }
        };
        timeoutMgr.setCancelCallback(cb_cancel);
    }

    /**
     * A later put with the same kind and key goes to the same key in the timeout manager.
     */
    public void putFakeMsg(int type, String strKey, Object data)
    {
        String key = makeKey(type, strKey);
        FakeMsgEntry entry = new FakeMsgEntry(type, data);
        timeoutMgr.put(key, entry);
    }

    public void clearTranspond(int type, String strKey)
    {
        // Despite its name, this removes an entry of any given kind.
        timeoutMgr.remove(makeKey(type, strKey));
    }

    /** Stops tracking the entry of either kind kept under key. */
    public void remove(String key)
    {
        // Removes both kinds under the same string, since the caller does not say which kind the
        // entry was stored as.
        timeoutMgr.remove(makeKey(1, key));
        timeoutMgr.remove(makeKey(2, key));
    }

    private boolean hasFakeMsg(int type, String strKey)
    {
        String key = makeKey(type, strKey);
        return (timeoutMgr.get(key) != null);
    }

    /**
     * Restores pending transponds from the database and marks stale sending images and videos as failed.
     */
    public void initFromDatabase()
    {
        //init: transpondInfo
        List<TranspondInfo> list = coService.getDataManager().getShareDb().loadAll(coService);
        WebFileListManager mgr = coService.getObjectManager().getWebFileListManager();
        TaltevanLog.info("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, size=" + (list == null ? 0 : list.size()));
        if (list != null)
        {
            for (TranspondInfo info : list)
            {
                // Transponds are keyed by their numeric key id in text form, and the same form is
                // used when they are registered below.
                int _keyID = info.getKeyId();
                String key = makeKey(1, "" + _keyID);
                if (!timeoutMgr.contains(key))
                {
                    ChatMsgBase fmsg = mgr.getFile(_keyID);
                    ChatMessage msg = fmsg != null ? fmsg.getFileHandle() : null;
                    // A transpond is tracked again only when its message has media type 1. A
                    // present message of any other type is neither tracked nor deleted.
                    if (msg != null)
                    {
                        if (msg.getMediaType() == 1)
                        {
                            putFakeMsg(1, "" + _keyID, info);
                        }
                    } else
                    {
                        // The stored row is deleted only when the file record or its message is
                        // missing.
                        TaltevanLog.info("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, lackOfFileOrMsg, _keyID=" + _keyID);
                        coService.getDataManager().getShareDb().delete(_keyID);    //clear problematic transpond info
                    }
                }
            }
        }


        //init: sendingImage
        List<SendingImage> listImage = coService.getDataManager().getSendingImageTable().loadAll(coService);
        TaltevanLog.info("sendingMsgMgr", "fakeInitDataFromDB, upload_img, size=" + (listImage != null ? listImage.size() : 0));
        if (listImage != null)
        {
            for (SendingImage f : listImage)
            {
                // Images are looked up by file path, the same key that confirmImageUploading
                // removes.
                if (!hasFakeMsg(2, f.getFilePath()))
                {
                    ChatMessage msg = f.getMessage();

                    // Stored images are never tracked again here. Any untracked image whose
                    // message is not of media type 2 or 3 is marked failed with the same 3, 3
                    // state as a long timeout.
                    if (msg != null && (msg.getMediaType() != 3 && msg.getMediaType() != 2))
                    {
                        coService.getChatSessionManager().stopSending(f.getMsgKey());
                        coService.getChatSessionManager().updateMsgState(msg, 3, 3);
                    }
                }
            }
        }

        List<VideoChatMsg> msgs = coService.getObjectManager().getShortVideoListBackground().getAllVideos();
        for (VideoChatMsg videoChatMsg : msgs)
        {
            int state = videoChatMsg.getState();
            // Only videos in state 7 or 9 are checked.
            int[] checkStates = {7, 9};
            boolean aflag = ArrayUtil.contains(state, checkStates);

            if (aflag)
            {
                final ChatMessage msg = videoChatMsg.getFileHandle();
                if (msg != null)
                {
                    // Messages with media type 3, 2 or -1 are left as they are. All others get
                    // state 3, 5.
                    int[] filterList = {
                        3, 2, -1
                    };
                    boolean aflag2 = ArrayUtil.contains(msg.getMediaType(), filterList);
                    if (!aflag2)
                    {
                        TaltevanLog.wtf("shortVideo", "FakeSendingMsgManager(initFakeSendingMsgFromDB) : msg.getSendState=" + msg.getMediaType() + "" + msg.getFingerprint() +
                            "" + videoChatMsg.getSubType() + ",state=" + videoChatMsg.getState());
                        coService.getChatSessionManager().updateMsgState(msg, 3, 5);
                    }
                }
            }
        }
    }

    /**
     * Removes the pending image upload once it succeeded.
     *
     * @param result
     * @param filePath
     * @param url
     */
    public void confirmImageUploading(boolean result, String filePath, String url)
    {
        // If the upload failed or the URL or path is empty, the entry stays in place, so its
        // timeouts keep resending the image or mark it failed later.
        if (result && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath))
        {
            String key = makeKey(2, filePath);
            timeoutMgr.remove(key);
            TaltevanLog.info("sendingMsgMgr", "fakeConfirm_imageUploading, result=" + result + ", filePath=" + filePath + ", url=" + url);
        }
    }
}
