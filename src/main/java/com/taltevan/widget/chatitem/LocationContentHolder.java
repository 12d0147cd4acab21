/*
 * Shows a shared location's place name and address, and opens it on the map screen when tapped.
 * bind takes the message's location span and id, fills the two texts from the span, and keeps both
 * for the tap. A tap is ignored while no location is bound. Otherwise it copies the span's
 * coordinates and address parts into an AddressData, wraps that in a MsgDetailLocationItem tagged
 * with the current chat's hash key and name and the message id, and opens the detail location
 * screen. Directions 0 and 1 get a bubble background.
 */
package com.taltevan.widget.chatitem;

import android.view.View;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.SpanData.LocationSpan;
import com.taltevan.objects.AddressData;
import com.taltevan.serialization.location.MsgDetailLocationItem;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

/**
 * A shared location: its place name and address; a tap opens it on the map screen.
 */
public class LocationContentHolder extends MsgContentHolder {
    private final TextView nameText;
    private final TextView addressText;
    private LocationSpan location = null;
    /**
     * Holds the id of the bound message; it is the empty string until the first bind.
     */
    private String fingerprint = "";

    LocationContentHolder(BaseActivity activity, View view, int direction) {
        super(activity, view, direction);
        nameText = (TextView) view.findViewById(R.id.location_name);
        addressText = (TextView) view.findViewById(R.id.location_address);
        // bubble returns 0 for header-less rows. Skipping the call in that case keeps the layout's
        // own background, because a resource id of 0 would remove it.
        if (bubble(direction) != 0) {
            view.setBackgroundResource(bubble(direction));
        }
        // A long press on the place reaches the chat list, which offers the message's menu.
        view.setLongClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location != null) {
                    open();
                }
            }
        });
    }

    private void open() {
        AddressData address = new AddressData();
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        address.setCountry(location.getCountry());
        address.setProvince(location.getProvince());
        address.setCity(location.getCity());
        address.setDistrict(location.getDistrict());
        address.setStreet(location.getStreet());
        address.setPlaceName(location.getPlaceName());
        // The chat's hash key and name are read when the place is tapped, not when the row is
        // bound.
        ChatMsgManager chat = activity.getMainApp().getChatMsgManager();
        MsgDetailLocationItem item = new MsgDetailLocationItem(address);
        item.setChatActivityHashKey(chat.getHashKey());
        item.setChatActivityName(chat.getChatName());
        item.setMsgFingerprint(fingerprint);
        item.setFromChat(true);
        ActivitySwitcher.openDetailLocation(activity, item);
    }

    @Override
    public void bind(MsgViewData msg) {
        // A message without a location span leaves location null, so taps do nothing, and the
        // texts keep what the previous message set.
        location = msg.findLSpan();
        fingerprint = msg.getMsgId();
        if (location != null) {
            nameText.setText(location.getPlaceName());
            addressText.setText(location.getAddress());
        }
    }
}
