/*
 * Processes private-chat packets read from a PacketReader. handleReceiveMsg parses one message. If
 * the message is addressed to this device, it sends a receipt, RSA-decrypts the body with the
 * stored private key for the target, and adds the message to the chat session manager. For image
 * and audio content it also decrypts a Base64 side payload holding "fileName,url", and hands it to
 * handleImageUrls or handleAudioUrl; these record the file in the peer's chat table and queue a
 * download. When decryption yields nothing, this user's public key is uploaded to the sender
 * instead. Unread counts and the post-login sync are keyed the same way, by HashKeys.makeKey(0,
 * peerId).
 */
package com.taltevan.chatMsg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.taltevan.core.CoService;
import com.taltevan.misc.RsaUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.ChatImage;
import com.taltevan.objects.HashKeys;
import com.taltevan.prefs.PrefsHolder;
import com.taltevan.processPM.PmRequest;
import com.taltevan.protocol.safechat.SafeChatReceiveProtocol;
import com.taltevan.protocol.safechat.SafeChatSendProtocol;
import com.taltevan.task.AudioDownloadTask;
import com.taltevan.task.DownloadTask3;
import com.taltevan.task.callback.DownloadCallback;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeChatMsgHandler {

    private final CoService service;

    public SafeChatMsgHandler(CoService service) {
        this.service = service;
    }

    /**
     * The literal text "null" is treated like a missing value, so nothing is saved or downloaded
     * for it.
     */
    public void handleImageUrls(int sendId, String urls) {
        TaltevanLog.info("msgInfo", "0x88a ReceiveSafeChatMsgHandler(handleImageUrls) : " + sendId + "," + urls);
        String _hashKey = HashKeys.makeKey(0, sendId);
        if (urls != null && !"null".equals(urls)) {
            saveAndDownloadImage(_hashKey, urls);
        }
    }

    private void saveAndDownloadImage(String _hashKey, String fnAndUrl) {
        // Expects "fileName,url". Fewer than two parts, or a url of exactly "/cancel", is ignored;
        // extra commas only add parts that are not read.
        String[] s = fnAndUrl.split(",");
        if (s.length >= 2 && !s[1].equals("/cancel")) {
            TaltevanLog.error("debugTest", "write db fn " + s[0] + " url " + s[1]
                    + " _hashKey:" + _hashKey);
            // The table row is keyed by the cache name derived from the file name. The callback
            // later uses the same key to fetch the messages cached for this image.
            String lk = DownloadTask3.getCacheName(s[0]);
            service.getDataManager().getChatTable(_hashKey).insert(lk, _hashKey, s[1], "");

            // The row is inserted even when no download is needed; the task is created only when
            // needsDownload says so.
            if (DownloadTask3.needsDownload(lk, HashKeys.getId(_hashKey))) {
                DownloadTask3 dt = new DownloadTask3(service, _hashKey, s[1], s[0],
                        new DownloadCallback() {
                    @Override
                    public void onDownloadFinished(Context context, int result, String fileName, String url, String hashKey, String lk) {
                        CoService service = SafeChatMsgHandler.this.service;
                        // Result 0 is the failure path. Nothing is re-sent, but the cached
                        // messages are still cleared below.
                        if (result == 0) {
                            TaltevanLog.error("debugTest", "图片下载失败 fileName: " + fileName + " url: " + url);
                        } else {
                            // Each message cached under this cache name is re-sent as a
                            // one-message request with sub-command 6 for this hash key. A null
                            // list returns at once and skips the clear below.
                            LinkedList<ChatMessage> messages = service
                                    .getChatSessionManager().getCachedMsgs(lk);
                            if (messages == null) {
                                return;
                            }

                            for (ChatMessage msg : messages) {
                                PmRequest pr = PmRequest.createWithSubCmd(6);
                                pr.setHashKey(hashKey);
                                pr.setGroupTotal(0, msg.getDayKey());
                                pr.setGroupMsgCount(1);
                                pr.setFromChatMessage(0, msg);
                                pr.resetGroupIndex();
                                service.sendPM(pr);
                            }
                        }

                        // Reached after both failure and success, so the cached messages are
                        // dropped after one attempt either way.
                        service.getChatSessionManager().clearCachedMsgs(lk);
                    }
                }, 0);

                // Queued on the thumbnail task queue, not on the HTTP download queue used for
                // audio.
                service.getThumbTasks().addTask(dt);
            }
        }
    }

    // fn,url
    public void handleAudioUrl(int sendId, String urls) {
        String _hashKey = HashKeys.makeKey(0, sendId);
        if (urls != null && !"null".equals(urls)) {
            String[] s = urls.split(",");
            // Unlike images, there is no "/cancel" check and no needsDownload test. Every value
            // with at least two parts is stored and downloaded, with the raw file name as the
            // table key.
            if (s.length >= 2) {
                service.getDataManager().getChatTable(_hashKey)
                        .insert(s[0], _hashKey, s[1], "");
                AudioDownloadTask dt = new AudioDownloadTask(service, _hashKey,
                        s[1], s[0]);
                service.getHttpDownloadTasks().addTask(dt);
            }
        } else if (urls != null) {
            TaltevanLog.debug("audio rec url =" + urls);
        } else {
            TaltevanLog.debug("audio rec url is null");
        }
    }

    public void handleOfflineMsgNum(PacketReader rd) {
        // A short count followed by that many pairs of sender id and unread count. Each pair
        // registers an UnreadCounter under the sender's one-to-one key. A negative count runs the
        // loop zero times.
        int msgNum = rd.readShort();
        for (int index = 0; index < msgNum; ++index) {
            int sendId = rd.readInt();
            String _hashKey = HashKeys.makeKey(0, sendId);
            UnreadCounter unreadCounter = new UnreadCounter();
            unreadCounter.setChatType(0);
            unreadCounter.setTargetId(sendId);
            unreadCounter.setHashKey(_hashKey);
            unreadCounter.setUnreadCount(rd.readInt());

            TaltevanLog.info("unreadMsg",
                    "0x88a 0x1 handleOffLineSafeMsgNum, _hk:" + _hashKey
                            + " , notReadNum:" + unreadCounter.getUnreadCount());
            service.getChatSessionManager().putCallback(_hashKey, unreadCounter);
        }

    }

    public void syncAfterLogin() {
        // Clears the session manager first, then sends a request built with the offline flag
        // false. The recent list is synced and fully refreshed only when the process state manager
        // reports 3.
        service.getChatSessionManager().clear();

        PmRequest pr = PmRequest.createWithOfflineFlag(false);
        service.sendPM(pr);
        if (service.getProcessStateManager().getState() == 3) {
            service.getObjectManager().getRecentListBG().syncFromServer();
            service.getObjectManager().getRecentListBG().notifyFullRefresh();
        }
    }

    /**
     * 处理私信消息
     */
    public void handleReceiveMsg(PacketReader rd) {
        // Fields are read in fixed wire order; dropping or reordering a read would shift every
        // later field.
        try {
            int sendId = rd.readInt();
            int clientTime = rd.readInt();
            byte[] textMessage = rd.readBytes(rd.readUnsignedShort());
            byte receiveTestFlag = rd.readByte();
            boolean autoDownload = (receiveTestFlag == 1);
            int msgStatus = rd.readInt();
            int timestamp = rd.readInt();
            // fields not used here
            rd.readShort();
            rd.readByte();
            int targetId = rd.readInt();
            int msgGlobalIndex = rd.readInt();
            String textContent = rd.readString();
            byte contentType = rd.readByte();
            byte readOnlyFlag = rd.readByte();
            int infoLevel = rd.readShort();
            String receiveDeviceId = rd.readString();
            final PrefsHolder prefs = CoService.getInstance().getUidLookup();
            String deviceID = prefs.getUserDataPrefs().getDeviceId();
            // A packet for another device is read only up to here: no receipt is sent, and the
            // JSON field stays unread.
            if(deviceID.equals(receiveDeviceId)){
                String privateKey_d = prefs.getUserDataPrefs().getSafeChatPriKey(targetId);
                // 格式类似 {"pv_message":"pvJsonStr"}
                String jsonString = rd.readString();
                String pvJsonStr = null;
                // An empty "{}" or unparsable JSON leaves pvJsonStr null, so no side payload is
                // handled below. optString gives an empty string when the key is absent.
                if (!"{}".equals(jsonString)){
                    try {

                        JSONObject jo = new JSONObject(jsonString);
                        pvJsonStr = jo.optString("pv_message");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        pvJsonStr = null;
                    }
                }
                // The receipt is sent before decryption, so it goes out even when decryption
                // fails.
                SafeChatReceiveProtocol.sendReceiveReport(sendId, msgGlobalIndex, msgStatus, timestamp, receiveDeviceId, jsonString);
                ChatMessage msg = new ChatMessage(service);
                // A null or empty result leads to the else branch: the message is not stored, and
                // the public key is uploaded instead.
                byte[] content = RsaUtil.decryptWithPrivateKey(privateKey_d, textMessage);
                if (content != null && content.length != 0){
                    msg.setSendId(sendId);
                    msg.setChatType(0);
                    msg.setTargetId(targetId);
                    msg.setClientTime(clientTime);
                    msg.setTimestamp(timestamp);
                    msg.setStatus(msgStatus);
                    msg.setRawBytes(content);
                    msg.setAutoDownload(autoDownload);
                    // A flag of 1 marks the message both auto-download and invisible. Any other
                    // value makes it visible without auto-download.
                    msg.setVisible(receiveTestFlag != 1);
                    msg.setPosition(msgGlobalIndex);
                    msg.setText(textContent);
                    msg.setReadOnly(readOnlyFlag == 1);
                    msg.setInfoLevel(infoLevel);
                    msg.setLocalPath(receiveDeviceId);
                    msg.setThumbPath(jsonString);
                    service.getChatSessionManager().addMessage(msg);

                    // Content type 1 never uses the side payload. For other types, the Base64 text
                    // is decoded with NO_WRAP and then decrypted with the same private key.
                    if (contentType != 1 && !TextUtils.isEmpty(pvJsonStr)  ){
                        byte[] pvMessage = RsaUtil.decryptWithPrivateKey(privateKey_d, Base64.decode(pvJsonStr.getBytes(), Base64.NO_WRAP));
                        if (pvMessage != null && pvMessage.length > 0){
                            pvJsonStr = new String(pvMessage);
                            switch (contentType){
                                case 2:
                                    // handleImageUrls records and downloads the file. The
                                    // image-cache entry below is added only for non-emoji messages
                                    // whose url is not "/cancel", and it carries the message's
                                    // timestamp and position.
                                    handleImageUrls(sendId, pvJsonStr);
                                    if (!TextUtils.isEmpty(pvJsonStr) && !msg.getUserEmoji()){
                                        String[] strs = pvJsonStr.split(",");
                                        String hashKey = HashKeys.makeKey(0, sendId);
                                        TaltevanLog.info("mirror_zh", "ReceiveSafeChatHandler:handleReceiveMsg:257:" + "pvMessage=" + pvJsonStr + ",hashKey=" + hashKey);
                                        if (strs.length >= 2 && !strs[1].equals("/cancel")) {
                                            CoService.getInstance().getDataManager()
                                                    .getImageCacheTable(hashKey).add(new ChatImage(sendId, strs[0], strs[1], timestamp, msg.getPosition(), 1));
                                        }
                                    }
                                    break;
                                case 3:
                                    handleAudioUrl(sendId, pvJsonStr);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    TaltevanLog.verbose(
                            "NsReceiveSafeChat, 0x88a, onRespond :textMessage.length=" + textMessage.length + ",receiveDeivceID="
                            + receiveDeviceId + "," + sendId + "," + targetId + "," + clientTime
                            + "," + timestamp + "," + msgStatus + "," + content.length + "," + (int) receiveTestFlag
                        + "," + msgGlobalIndex + "," + textContent + "," + (int) readOnlyFlag + "," + infoLevel + ",contentType="
                        + (int) contentType + "," + jsonString + "," + pvJsonStr + ",");

                }else{
                    // Sends this device's id and this user's own public key, addressed to the
                    // sender's id.
                    String uploadDeviceID = prefs.getUserDataPrefs().getDeviceId();
                    String uploadPubKey = prefs.getUserDataPrefs().getSafeChatPubKey(service.getUserSession().userId);
                    SafeChatSendProtocol.uploadPubKey(sendId, uploadDeviceID, uploadPubKey);
                    TaltevanLog.info("mirror_zh", "ReceiveSafeChatHandler:handleReceiveMsg:224:" + "uid=" + sendId + ",deviceID=" + uploadDeviceID + ",rsaPubKey=" + uploadPubKey);

                }

            }
        } catch (Exception e) {
            // Any exception, including one from a short or malformed packet, ends handling here. A
            // message already added to the session manager stays added.
            e.printStackTrace();
            TaltevanLog.info("mirror_zh", "ReceiveSafeChatHandler:handleReceiveMsg:255:" + " e = " + e.getMessage());
        }


    }
}
