/*
 * Sends the picked location as a chat message to the chat given by the hash key. clickDone packs
 * the address into marked JSON text, builds a one-message ProcessMessage and registers it with the
 * activity, then leaves the picker through backWithRelease. A static send time, shared by every
 * instance, refuses a send made within one server second of the previous one.
 */
package com.taltevan.serialization.location;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.AddressData;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLocationItem extends SelectLocationItemBase {

    private String mHashKey;
    private int mSnapchatDuration;
    /**
     * Server time in seconds of the last accepted send. It is static, so it spans instances, and
     * it starts at zero so the first send passes.
     */
    private static long sLastSendTime = 0L;

    public ShareLocationItem(String hashKey, int snapchatDuration){
        super();
        mHashKey = hashKey;
        mSnapchatDuration = snapchatDuration;
    }
    @Override
    public int getDoneStringRes() {
        return R.string.send;
    }

    @Override
    public int getTitleRes() {
        return R.string.send_location;
    }

    @Override
    public void clickDone(BaseActivity act, AddressData addressData) {

        notifyBGSendLocation(act, packLocationData(addressData));
        // backWithRelease runs whether or not the send was refused as too fast.
        act.backWithRelease();
    }

    private void notifyBGSendLocation(BaseActivity act, String addressString){
        ProcessMessage processMsg = ProcessMessage.createChatMsg(mHashKey);
        // Stays -1 when the app has no user view data; otherwise the current user id becomes the
        // chat index.
        int memberIndex = -1;
        UserViewData userViewData = act.getMainApp().getUserViewData();
        if(userViewData != null){
            memberIndex = userViewData.getUserId();
        }

        long lastTime = sLastSendTime;
        // Times are whole seconds. With the last send at 100, a send at 100 gives 0 and a toast,
        // while a send at 101 gives 1 and goes ahead.
        if((TimeUtil.getServerSeconds() - lastTime) < 1){
            act.showToastRes(R.string.please_slow_send_speed);
        }else{
            sLastSendTime = TimeUtil.getServerSeconds();
            MsgViewData msgViewData = new MsgViewData(act.getMainApp());
            msgViewData.setChatIndex(memberIndex);
            msgViewData.setOutgoing(true);
            msgViewData.setPlainText(addressString);
            msgViewData.setAudio(mSnapchatDuration > 0);
            msgViewData.setDuration(mSnapchatDuration);

            String postTimeDate = TimeUtil.formatTime(msgViewData.getMsgTime(), "yyyy.MM.dd");
            // The message is filed as the only entry in group 0, under the day key of its own time
            // formatted as yyyy.MM.dd.
            processMsg.setGroupTotal(0, ChatMsgList.toDayKey(postTimeDate));
            processMsg.setGroupMsgCount(1);
            processMsg.setFromViewData(0, msgViewData);
            processMsg.resetGroupIndex();
            act.registerProcessMessage(processMsg);
        }
    }

    private String packLocationData(AddressData addressData){
        JSONObject json = new JSONObject();

        try {
            json.put("latitude", addressData.getLatitude());
            json.put("longitude", addressData.getLongitude());
            json.put("parse", true);
            json.put("country", "");
            json.put("province", addressData.getProvince());
            json.put("city", addressData.getCity());
            json.put("district", addressData.getDistrict());
            json.put("street", addressData.getStreet());

            json.put("placeName", addressData.getPlaceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON, which also sets parse to true and country to empty, is framed by fixed leading
        // and trailing markers.
        return "@!#13&" + json.toString() + "#!@";
    }
}
