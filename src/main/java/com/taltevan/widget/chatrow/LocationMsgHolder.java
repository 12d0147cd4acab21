/*
 * Shows a location message row, with the place name and address taken from the message's location
 * span. When the network status is not 0, a tap copies that span's coordinates and address parts
 * into an address object. It wraps that object with the current chat fragment's hash key and name
 * and the message id, then opens the location detail screen.
 */
package com.taltevan.widget.chatrow;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.chatMsg.SpanData.LocationSpan;
import com.taltevan.objects.AddressData;
import com.taltevan.serialization.location.MsgDetailLocationItem;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.CCEllipszingTextView;

import im.taltevan.R;

public class LocationMsgHolder extends ChatItemHolder  {

    /**
     * Row direction: 0 received, 1 sent; here it only picks the background.
     */
    private int viewType3 = -1;

    private RelativeLayout containerLayout = null;
    private ImageView iconImage = null;
    private CCEllipszingTextView nameText = null;
    private CCEllipszingTextView addressText = null;

    // 可用于保存消息的具体信息
    private LocationSpan location = null;
    private String fingerprint = "";    // 消息fingerprint

    public LocationMsgHolder(BaseActivity activity, View itemView, int viewType) {
        super(activity, itemView, 5);
        this.viewType3 = viewType;
        // setupViews runs first because the listeners attach to the container it assigns.
        setupViews();
        setClickListeners();
    }

    private void setClickListeners() {
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network status 0 gets a toast and nothing opens, even when a location is bound.
                if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    activity.showToast(activity.getString(R.string.net_error_please_check));
                }
                else if (location != null) {
                    SafeChatFragment chatFragment = activity.getMainApp().getSafeChatFragment();
                    AddressData addressData = new AddressData();
                    addressData.setLatitude(location.getLatitude());
                    addressData.setLongitude(location.getLongitude());
                    addressData.setCountry(location.getCountry());
                    addressData.setProvince(location.getProvince());
                    addressData.setCity(location.getCity());
                    addressData.setDistrict(location.getDistrict());
                    addressData.setStreet(location.getStreet());
                    addressData.setPlaceName(location.getPlaceName());

                    MsgDetailLocationItem locationItem = new MsgDetailLocationItem(addressData);
                    locationItem.setChatActivityHashKey(chatFragment.getHashKey());
                    locationItem.setChatActivityName(chatFragment.getCurrentChatName());
                    locationItem.setMsgFingerprint(fingerprint);
                    // Marks the detail item as opened from a chat, next to the chat key, chat name
                    // and message fingerprint set above.
                    locationItem.setFromChat(true);

                    ActivitySwitcher.openDetailLocation(activity, locationItem);
                }
            }
        });

        containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled by this row.
                return false;
            }
        });
    }

    private void setupViews() {
        containerLayout = (RelativeLayout) itemView;
        iconImage = (ImageView) itemView.findViewById(R.id.iv_locationlogo);
        nameText = (CCEllipszingTextView) itemView.findViewById(R.id.location_name);
        addressText = (CCEllipszingTextView) itemView.findViewById(R.id.location_address);

        int bgRes = 0;
        switch (viewType3) {
            case 0:
                bgRes = R.drawable.cc_msg_item_bg_rec;
                break;
            case 1:
                bgRes = R.drawable.cc_msg_item_bg_send;
                break;
            // Any other direction leaves bgRes 0, which removes the background.
            default: break;
        }
        containerLayout.setBackgroundResource(bgRes);
    }

    @Override
    public void bind(MsgViewData message) {
        // The message must not be null. Span and fingerprint are stored first, so a tap uses them
        // even when no location span is found.
        location=message.findLSpan();
        fingerprint = message.getMsgId();

        // With no span the texts stay as an earlier bind left them; otherwise the name gets one
        // line and the address two.
        if (location != null) {
            nameText.setMaxLines(1);
            addressText.setMaxLines(2);
            nameText.setText(location.getPlaceName());
            addressText.setText(location.getAddress());
        }
    }

    public void setVisible(boolean isVisible) {
        containerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
