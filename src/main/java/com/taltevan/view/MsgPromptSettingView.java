/*
 * Shows three notification switches of the logged-in account and stores them in ChatSettingPrefs.
 * getPrefs looks the prefs up afresh on each use from the history user's account and returns null
 * when there is no such user. onCreateView loads the switches from the prefs. onHostPause, called
 * by the hosting activity when it pauses, writes them back.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;

import im.taltevan.R;

/**
 * New-message notification switches of the logged-in account: sound, vibration and whether the
 * notification shows the message text. They are kept in ChatSettingPrefs when the screen pauses.
 */
@ViewLayoutId(R.layout.msg_prompt_setting_view)
public class MsgPromptSettingView extends BaseView {

    private CheckBox voiceBox = null;
    private CheckBox vibrateBox = null;
    private CheckBox detailBox = null;

    public static MsgPromptSettingView newInstance(BaseActivity activity) {
        MsgPromptSettingView view = new MsgPromptSettingView();
        view.setActivity(activity);
        return view;
    }

    private ChatSettingPrefs getPrefs() {
        AccountObject account = baseActivity.getMainApp().getHistoryUser();
        // No history user means no prefs: the boxes then keep their layout state and nothing is
        // saved.
        return account == null ? null
                : ChatSettingPrefs.getInstance(baseActivity.getMainApp(), account.getAccount(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        voiceBox = (CheckBox) rootView.findViewById(R.id.cb_msg_voice);
        vibrateBox = (CheckBox) rootView.findViewById(R.id.cb_msg_vibrate);
        detailBox = (CheckBox) rootView.findViewById(R.id.cb_msg_detail);
        ChatSettingPrefs prefs = getPrefs();
        if (prefs != null) {
            voiceBox.setChecked(prefs.isMsgVoice(true));
            vibrateBox.setChecked(prefs.isMsgVibrate(true));
            detailBox.setChecked(prefs.isDisplayMsgDetail(true));
        }
        return rootView;
    }

    /** The activity is pausing: the switches are stored. */
    public void onHostPause() {
        ChatSettingPrefs prefs = getPrefs();
        // voiceBox is checked as the sign that onCreateView has run and assigned all three boxes;
        // before that there are no switches to store.
        if (prefs != null && voiceBox != null) {
            // All three values are written from the current checkbox states, whether or not the
            // user changed them.
            prefs.setMsgVoice(voiceBox.isChecked());
            prefs.setMsgVibrate(vibrateBox.isChecked());
            prefs.setDisplayMsgDetail(detailBox.isChecked());
        }
    }
}
