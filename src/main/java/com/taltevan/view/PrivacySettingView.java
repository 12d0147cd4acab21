/*
 * Shows the friend verification mode on a privacy settings screen and lets the user change it
 * through a single-choice dialog, with two more rows that open the contact blacklist and the
 * add-my-way screens. The current mode is held only in the tag of the mode row. refreshView loads
 * it from the account's chat prefs through initLocalData, a dialog choice overwrites it through
 * showVerifyMode, and notifyModeChanged reads it back to build a SettingMessage that goes to the
 * activity. Both the dialog and notifyModeChanged unbox that tag, so refreshView must have run at
 * least once before either is used.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.PrivacySettingActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.AppLog;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.Arrays;

@ViewLayoutId(R.layout.privacy_setting)
public class PrivacySettingView extends BaseView {
    /**
     * Typed copy of the activity, assigned together with baseActivity in setActivity; the dialog,
     * the prefs lookup and message registration all go through it.
     */
    private PrivacySettingActivity privacyActivity = null;
    private CommonViewRL privacyModeItem = null;
    private CommonViewRL blackListItem = null;
    private CommonViewRL addMyWayItem;
    /**
     * Built in onCreateView with dialog rows 0, 1 and 2 as keys and modes 1, 2 and 3 as values, so
     * each row maps to mode row+1.
     */
    private SparseIntArray verifyModeValues = null;

    public static PrivacySettingView create(PrivacySettingActivity activity) {
        PrivacySettingView view = new PrivacySettingView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates rootView, so the lookups must come after it, and
        // bindClickListeners needs all three items assigned or it dereferences null.
        super.onCreateView(inflater, container, savedInstanceState);

        privacyModeItem = (CommonViewRL) rootView.findViewById(R.id.cvPrivacyMode);
        blackListItem = (CommonViewRL) rootView.findViewById(R.id.cvBlackList);
        addMyWayItem = (CommonViewRL) rootView.findViewById(R.id.cvAddMyWay);
        bindClickListeners();

        // dialog list index -> verify mode
        verifyModeValues = new SparseIntArray();
        verifyModeValues.append(0, 1);
        verifyModeValues.append(1, 2);
        verifyModeValues.append(2, 3);
        return rootView;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Passing the same activity again does nothing; any other activity must be a
        // PrivacySettingActivity or the cast throws.
        if (privacyActivity != activity) {
            super.setActivity(activity);
            privacyActivity = (PrivacySettingActivity) activity;
        }
    }

    private void bindClickListeners() {
        privacyModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyModeDialog();
            }
        });

        blackListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openContactBlackList(baseActivity);
            }
        });

        addMyWayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openAddMyWay(privacyActivity);
            }
        });
    }

    private void showVerifyModeDialog() {
        String[] items = new String[]{
                privacyActivity.getString2(R.string.all_agree),
                privacyActivity.getString2(R.string.all_need_check),
                privacyActivity.getString2(R.string.refuse_any_one_add_me)};

        Integer curVerifyMode = (Integer) privacyModeItem.getTag();
        // The keys were appended in order 0, 1, 2, so indexOfValue returns the row for the stored
        // mode: mode 3 gives row 2, which preselects the third item. A mode outside 1..3 gives -1
        // and the first row is preselected.
        int select = verifyModeValues.indexOfValue(curVerifyMode) == -1 ? 0 : verifyModeValues.indexOfValue(curVerifyMode);

        new Dialog.DialogBuilder(privacyActivity).setStyle(2)
                .setTitle(R.string.verify_mode)
                .setItems(select, items)
                .setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] indexArray) {
                        AppLog.trace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
                        // Only a single chosen row is applied, mapped through verifyModeValues
                        // (row 0 gives mode 1); this updates the tag and hint only, and nothing is
                        // saved here.
                        if (indexArray.length == 1) {
                            showVerifyMode(verifyModeValues.get(indexArray[0]));
                        } else {
                            AppLog.error("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
                        }
                    }
                })
                .show();
    }

    private void initLocalData() {
        AccountObject accountObject = privacyActivity.getMainApp().getHistoryUser();
        // 2 stays when there is no history user or no prefs instance, and 2 is also what
        // getFriendVerifyMode is given.
        int verifyMode = 2;
        if (accountObject != null) {
            ChatSettingPrefs prefs = ChatSettingPrefs.getInstance(privacyActivity.getMainApp(), accountObject.getAccountKey(), false);
            if (prefs != null) {
                verifyMode = prefs.getFriendVerifyMode(2);
            }
        }
        AppLog.trace("debugTest", "PrivacySettingView:initLocalData:111:verifyMode=" + verifyMode);
        showVerifyMode(verifyMode);
    }

    private void showVerifyMode(int verifyMode) {
        int resId;
        // Modes 1 and 3 get their own labels; 2 and any other value show all_need_check, while the
        // tag keeps the raw value.
        switch (verifyMode) {
            case 1:
                resId = R.string.all_agree;
                break;
            case 3:
                resId = R.string.refuse_any_one_add_me;
                break;
            default:
                resId = R.string.all_need_check;
                break;
        }
        privacyModeItem.setTag(verifyMode);
        privacyModeItem.setRightContentHint(resId);
    }

    public void notifyModeChanged() {
        // Unboxes the tag, so showVerifyMode must already have stored a mode.
        int value = (Integer) privacyModeItem.getTag();
        AppLog.trace("debugTest", "PrivacySettingView:notifyBGModifyInfo mode=" + value);
        // The mode goes into value13 alongside the int list {16}; the message is handed to the
        // activity through registerProcessMessage and is not sent from this method.
        SettingMessage verifyModeMessage = SettingMessage.create(0);
        verifyModeMessage.setIntList(new int[]{16});
        verifyModeMessage.setValue13(value);
        privacyActivity.registerProcessMessage(verifyModeMessage);
    }

    @Override
    public void refreshView() {
        if (!isReady()) {
            return;
        }
        // Reloading from prefs replaces whatever the dialog last put in the tag.
        initLocalData();
    }
}
