/*
 * Shows two emoticon settings: a check box that stores, through EmoticonPrefs, whether emoji show
 * in the chat input, and a row with the count of the user's custom stickers that opens their
 * screen. The caller passes the initial check state to setShowEmoji, which works before or after
 * the view exists. onShow recounts the stickers from the emoticon manager each time the screen
 * appears.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.IndexedMap;
import com.taltevan.prefs.EmoticonPrefs;
import com.taltevan.viewData.ViewDataInfo;

import im.taltevan.R;

/**
 * Emoticon settings: whether the emoji panel shows in the chat input (EmoticonPrefs), and the
 * entry to my custom stickers with their count.
 */
@ViewLayoutId(R.layout.emoticon_manager_view)
public class EmoticonManagerView extends BaseView {

    /**
     * The check state is kept apart from the box, so a value set before onCreateView is applied
     * when the box is built.
     */
    private boolean showEmoji = false;
    private CheckBox emojiBox = null;
    private TextView stickersText = null;

    public static EmoticonManagerView create(BaseActivity activity) {
        EmoticonManagerView view = new EmoticonManagerView();
        view.setActivity(activity);
        return view;
    }

    public void setShowEmoji(boolean showEmoji) {
        this.showEmoji = showEmoji;
        // Before onCreateView the box does not exist yet, and the field alone carries the value
        // until then.
        if (emojiBox != null) {
            emojiBox.setChecked(showEmoji);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        emojiBox = (CheckBox) rootView.findViewById(R.id.cb_show_emoji);
        stickersText = (TextView) rootView.findViewById(R.id.tv_my_stickers);
        // Set before the listener is attached, so restoring the state does not write the pref
        // again.
        emojiBox.setChecked(showEmoji);
        emojiBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showEmoji = isChecked;
                // Each toggle is saved at once; there is no separate save step.
                EmoticonPrefs.getInstance(baseActivity).setEmojiEnable(isChecked);
            }
        });
        stickersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openCustomEmoticon(baseActivity);
            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        IndexedMap<String, ViewDataInfo> emoticons = baseActivity.getMainApp().getEmoticonManager().getEmoticons();
        // the grid's add tile shares the list and is no sticker
        int count = emoticons.size() - (emoticons.containsKey("ADD_FAKE_FILE_NMAME") ? 1 : 0);
        stickersText.setText(baseActivity.getString(R.string.emoticon_my_stickers, count));
    }
}
