/*
 * A location-picker item that sends the chosen location as a chat message to the conversation
 * named by the hash key. clickDone packs the address into JSON wrapped in fixed markers, builds a
 * PmRequest holding one outgoing message view, registers it with the activity, and closes the
 * screen. A static send time shared by every instance allows at most one send per server second.
 */
package com.taltevan.serialization;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.AddressData;
import com.taltevan.processPM.PmRequest;
import com.taltevan.serialization.location.SelectLocationItemBase;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeShareLocationItem extends SelectLocationItemBase {
    private String mHashKey;
    private int mSnapchatDuration;
    /**
     * Shared across all instances, so the limit applies to every chat, not just this one.
     */
    private static long sLastSendTime;

    public SafeShareLocationItem(String hashKey, int snapSeconds) {
        mHashKey = hashKey;
        mSnapchatDuration = snapSeconds;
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
    public void clickDone(final BaseActivity baseActivity, AddressData location) {
        // The activity is closed even when the send is throttled and only the toast is shown.
        notifyBGSendLocation(baseActivity, packLocationData(location));
        baseActivity.backWithRelease();
    }

    private void notifyBGSendLocation(BaseActivity baseActivity, String locationMsg) {
        PmRequest pmLocation = PmRequest.createTypeFortyEight(mHashKey);
        UserViewData sendUser = baseActivity.getMainApp().getUserViewData();
        // Stays -1 if the app has no current user view data.
        int fromUid = -1;
        if (sendUser != null) {
            fromUid = sendUser.getUserId();
        }
        long lastSendTime = sLastSendTime;
        // A send less than one server second after the last is refused with a toast. Example: with
        // the last send at 100, a send at 100 is refused and a send at 101 goes through.
        if (TimeUtil.getServerSeconds() - lastSendTime < 1) {
            baseActivity.showToastRes(R.string.please_slow_send_speed);
        } else {
            sLastSendTime = TimeUtil.getServerSeconds();
            MsgViewData msgData = new MsgViewData(baseActivity.getMainApp());
            msgData.setChatIndex(fromUid);
            msgData.setOutgoing(true);
            msgData.setPlainText(locationMsg);
            // A positive snap duration sets the audio flag and is stored as the duration; zero
            // leaves the flag false.
            msgData.setAudio(mSnapchatDuration > 0);
            msgData.setDuration(mSnapchatDuration);
            // Bind msgViewData data to request
            String timeStr = TimeUtil.formatTime(msgData.getMsgTime(), "yyyy.MM.dd");
            // The message time, formatted as year.month.day, becomes the day key for the single
            // group slot 0.
            int dayKey = ChatMsgList.toDayKey(timeStr);
            pmLocation.setGroupTotal(0, dayKey);
            pmLocation.setGroupMsgCount(1);
            pmLocation.setFromViewData(0, msgData);
            pmLocation.resetGroupIndex();
            baseActivity.registerProcessMessage(pmLocation);
        }
    }

    private String packLocationData(AddressData location) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            // country is always sent empty and parse as true; the other fields come from the
            // address.
            jsonObject.put("parse", true);
            jsonObject.put("country", "");
            jsonObject.put("province", location.getProvince());
            jsonObject.put("city", location.getCity());
            jsonObject.put("district", location.getDistrict());
            jsonObject.put("street", location.getStreet());
            jsonObject.put("placeName", location.getPlaceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is wrapped between fixed markers before it is sent as plain text.
        return "@!#13&" + jsonObject.toString() + "#!@";
    }
}
