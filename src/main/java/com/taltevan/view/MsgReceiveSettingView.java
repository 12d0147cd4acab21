/*
 * Lets the user pick the message reminder mode of one group or channel from three radio buttons
 * and sends the choice to the service. FLAGS and BUTTON_IDS are parallel arrays: index i pairs a
 * button with its flag, which sets its title and decides whether it starts checked. On a check
 * change the listener finds the button's index. When that flag differs from msgHintFlag, sendFlag
 * registers the request and records the flag as current.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.viewData.ViewDataResources;

import im.taltevan.R;

/**
 * Message reminder mode of one group or channel: receive and remind (0), receive without
 * reminding (4) or block (2). A new choice goes to the service as GroupInfoPM sub 3.
 */
@ViewLayoutId(R.layout.msg_receive_setting_view)
public class MsgReceiveSettingView extends BaseView {

    /**
     * The order must match BUTTON_IDS position by position.
     */
    private static final int[] FLAGS = {0, 4, 2};
    private static final int[] BUTTON_IDS = {R.id.rb_receive_remind, R.id.rb_receive_silent, R.id.rb_receive_block};

    private String hashKey = null;
    /**
     * -1 matches no flag, so no button starts checked unless setMsgHintFlag runs before
     * onCreateView.
     */
    private int msgHintFlag = -1;

    public static MsgReceiveSettingView newInstance(BaseActivity activity) {
        MsgReceiveSettingView view = new MsgReceiveSettingView();
        view.setActivity(activity);
        return view;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setMsgHintFlag(int msgHintFlag) {
        this.msgHintFlag = msgHintFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.rg_msg_receive);
        for (int i = 0; i < FLAGS.length; i++) {
            RadioButton button = (RadioButton) rootView.findViewById(BUTTON_IDS[i]);
            button.setText(ViewDataResources.getTitleResId(FLAGS[i]));
            // With msgHintFlag 4, only the second (silent) button starts checked.
            button.setChecked(FLAGS[i] == msgHintFlag);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < BUTTON_IDS.length; i++) {
                    // A check that matches the current flag sends nothing: with msgHintFlag 2, the
                    // block button is skipped and the remind button sends 0.
                    if (BUTTON_IDS[i] == checkedId && FLAGS[i] != msgHintFlag) {
                        sendFlag(FLAGS[i]);
                    }
                }
            }
        });
        return rootView;
    }

    private void sendFlag(int flag) {
        // Without a hash key there is no target, so nothing is sent.
        if (hashKey == null) {
            return;
        }
        // With status 0 nothing is sent and msgHintFlag keeps its old value, while the radio
        // button stays on the new choice.
        if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
            baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_check));
            return;
        }
        GroupInfoPM pm = GroupInfoPM.forSubCmd(3);
        // The hash key is split into the chat type and id that the request carries.
        pm.setType(HashKeys.getType(hashKey));
        pm.setGroupId(HashKeys.getId(hashKey));
        pm.setHintFlag(flag);
        baseActivity.registerProcessMessage(pm);
        // Recorded as soon as the request is registered, without waiting for a reply, so the next
        // change is compared with the flag just sent.
        msgHintFlag = flag;
    }
}
