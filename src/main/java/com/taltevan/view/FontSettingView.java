/*
 * Lets the user pick the chat message font size from four radio buttons and stores the choice in
 * the current account's ChatSettingPrefs. Three parallel arrays map each button index to its
 * stored size value, button id and label. The button whose size equals the app's current size
 * starts checked, and a change of the checked button writes the matching size back.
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
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;

import im.taltevan.R;

/**
 * Chat font size: default (-1), big (0), middle (1) or small (2), kept per account in
 * ChatSettingPrefs, where MainApp.getMsgFontSize reads it.
 */
@ViewLayoutId(R.layout.font_setting_view)
public class FontSettingView extends BaseView {

    /**
     * SIZES, BUTTON_IDS and LABELS are read by the same index and must keep the same length and
     * order. For example, index 2 is the middle button, its label and the value 1.
     */
    private static final int[] SIZES = {-1, 0, 1, 2};
    private static final int[] BUTTON_IDS = {R.id.rb_font_default, R.id.rb_font_big, R.id.rb_font_middle, R.id.rb_font_small};
    private static final int[] LABELS = {R.string.default_font, R.string.big_font, R.string.middle_font, R.string.small_font};

    public static FontSettingView create(BaseActivity activity) {
        FontSettingView view = new FontSettingView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.rg_font_size);
        int current = baseActivity.getMainApp().getMsgFontSize();
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            RadioButton button = (RadioButton) rootView.findViewById(BUTTON_IDS[i]);
            button.setText(LABELS[i]);
            // If the current size matches no entry, no button starts checked.
            button.setChecked(SIZES[i] == current);
        }
        // Attached after the initial checks, so setting them saves nothing.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index; an id not in BUTTON_IDS saves nothing.
                for (int i = 0; i < BUTTON_IDS.length; i++) {
                    if (BUTTON_IDS[i] == checkedId) {
                        saveFontSize(SIZES[i]);
                    }
                }
            }
        });
        return rootView;
    }

    private void saveFontSize(int size) {
        AccountObject account = baseActivity.getMainApp().getHistoryUser();
        // Without a history user there is no account to key the prefs by, so the choice is dropped
        // silently.
        ChatSettingPrefs prefs = account == null ? null
                : ChatSettingPrefs.getInstance(baseActivity.getMainApp(), account.getAccount(), false);
        if (prefs != null) {
            prefs.setMsgFontSize(size);
        }
    }
}
