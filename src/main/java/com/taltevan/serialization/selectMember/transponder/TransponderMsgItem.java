/*
 * Forwards existing chat content, described by a CCTransmit, to the chosen recipients. The static
 * get*Transmit helpers build CCTransmit objects, and getTransponderMsgItem turns one into an item
 * whose dialog preview matches its type. On confirm, transmit queues a single ProcessMessage
 * carrying the CCTransmit and all recipient keys. The constructor is private, so items come only
 * from the two factory methods.
 */
package com.taltevan.serialization.selectMember.transponder;

import android.support.annotation.NonNull;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.task.DownloadTask3;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.List;

public class TransponderMsgItem extends TransponderItemBase {

    private CCTransmit mMsgTransmit;

    private TransponderMsgItem(@NonNull CCTransmit transmit) {
        mMsgTransmit = transmit;
    }

    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        // Unlike the share items, all recipients go into one message rather than one message each.
        ProcessMessage pm = ProcessMessage.create(18);
        pm.setCCTransmit(mMsgTransmit);
        pm.setCount(members.size());
        for (int i = 0; i < members.size(); i++) {
            pm.setHashKeyAt(i, members.valueAt(i).getKey());
        }
        mAct.registerProcessMessage(pm);
        return true;
    }


    /**
     * The three helpers differ in the constructor argument and in which fields they set.
     * getTransponderMsgItem reads the image URLs for type 3, and the fingerprints, hash key and
     * comFrom for type 1.
     */
    public static CCTransmit getMsgTransmit(String key, ArrayList<String> fingerPrint, ArrayList<String> imgUrlList, int comFrom) {
        CCTransmit msgTransmit = new CCTransmit(1);
        msgTransmit.setHashKey(key);
        msgTransmit.setFingerPrint(fingerPrint);
        msgTransmit.setImageUrls(imgUrlList);
        msgTransmit.setComFrom(comFrom);
        return msgTransmit;
    }

    public static CCTransmit getImageTransmit(String key, ArrayList<String> imgUrls) {
        CCTransmit msgTransmit = new CCTransmit(3);
        msgTransmit.setHashKey(key);
        msgTransmit.setImageUrls(imgUrls);
        return msgTransmit;
    }

    public static CCTransmit getVideoTransmit(int keyId) {
        CCTransmit msgTransmit = new CCTransmit(4);
        msgTransmit.setVideoKeyId(keyId);
        return msgTransmit;
    }


    public static TransponderMsgItem getTransponderMsgItem(BaseActivity act, @NonNull CCTransmit transmit) {
        TransponderMsgItem transponderMsgItem = new TransponderMsgItem(transmit);
        // Types other than 3 and 1 keep the base's empty dialog text.
        switch (transmit.getType()) {
            case 3: {
                // Example: one URL becomes the dialog image URL, so no local bitmap is decoded;
                // three URLs show 3 plus the image suffix.
                int size = transmit.getImageUrls().size();
                if (size == 1) {
                    String imageUrl = transmit.getImageUrls().get(0);
                    transponderMsgItem.setDialogImageUrl(imageUrl);
                    TaltevanLog.verbose("dev TransponderMsgItem getTransponderMsgItem  imageUrl=" + (transmit
                            .getImageUrls().get(0)));
                } else {
                    transponderMsgItem.setDialogStr("" + size + act.getString2(R.string.multi_transmit_image_suffix));
                }
            }
            break;
            case 1: {
                List<String> fingerPrint = transmit.getFingerPrint();
                int size = fingerPrint.size();
                // A single fingerprint gets a preview only when comFrom is 0 and the message is
                // found in the loaded chat data for the hash key; otherwise the item keeps empty
                // dialog text.
                if (size == 1) {
                    if (transmit.getComFrom() == 0) {
                        ChatMsgListener listener = act.getMainApp().getChatMsgManager().getChatDataFor(transmit.getHashKey());
                        if (listener != null) {
                            MsgViewData data = listener.findMsg(fingerPrint.get(0));
                            if (data != null) {
                                // Replaces the item with one built from the found message,
                                // carrying the same transmit.
                                transponderMsgItem = getTransponderMsgItem(act, transmit, data);
                            }
                        }
                    }
                } else {
                    transponderMsgItem.setDialogStr(String.format(act.getString2(R.string.multi_msg_transmit), size));
                }
            }
            break;
        }


        return transponderMsgItem;
    }


    public static TransponderMsgItem getTransponderMsgItem(BaseActivity act, CCTransmit transmit, @NonNull MsgViewData msgViewData) {
        TransponderMsgItem transponderMsgItem = new TransponderMsgItem(transmit);
        // A single-image message is previewed from the local user image cache path derived from
        // the first span's key id; the cast requires that span to be a FaceSpan.
        if (msgViewData.isSingleImageText()) {
            FaceSpan faceSpan = (FaceSpan) msgViewData.getSpanList().get(0);
            String downloadKey = DownloadTask3.getCacheName(faceSpan.getKeyId());
            String imagePath = act.getMainApp().getUserImagePath(downloadKey);
            transponderMsgItem.setDialogImagePath(imagePath);
        } else {
            // Any other message is previewed as text built by the message itself.
            String content = msgViewData.buildTransmitText(act);
            transponderMsgItem.setDialogStr(content);
        }
        return transponderMsgItem;
    }


}
