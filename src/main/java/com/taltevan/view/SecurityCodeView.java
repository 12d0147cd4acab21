/*
 * Builds the app-lock settings screen for the current account: a master lock switch, a change-code
 * entry, fingerprint unlock, an auto-lock delay and hiding the app from the recent-tasks list.
 * onCreateView finds the widgets, reads the account once and binds listeners. onShow then calls
 * refreshView, which loads the stored settings from the account's ChatSettingPrefs into the
 * switches and into the cached flags. The click handlers flip those cached flags, write the new
 * values to the same prefs and, for the recent-tasks option, set or clear FLAG_SECURE on the
 * activity window. setLockEnabledUi shows or hides every dependent row together with the master
 * switch.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SecurityCodeActivity;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.Arrays;

public class SecurityCodeView extends BaseView {
    private SecurityCodeActivity activity = null;
    private CommonViewRL securityCodeView = null;
    private CommonViewRL changeLockCodeView = null;
    private CommonViewRL fingerPrintUnlockView = null;
    private CommonViewRL autoLockView = null;
    private CommonViewRL hideOnRecentView = null;
    private TextView lockCodeHintView;//设置当前密码提示
    private TextView lockStateView;//锁定状态提示
    private TextView hideTipsView = null;

    /**
     * Cached copies of stored settings. The click handlers toggle these instead of re-reading
     * prefs, so refreshView must have run before a click for the first toggle to start from the
     * stored value.
     */
    private boolean isLockCodeOpen = false;
    /**
     * Starts true to match the default that refreshView passes to isSecurityFingerCode when
     * nothing is stored.
     */
    private boolean isFingerUnlockOn = true;
    private boolean isHideOnRecentOn = false;


    private AccountObject account = null;

    public SecurityCodeView() {
        setLayoutId(R.layout.security_code_view);
    }

    /**
     * The activity is bound before the view is created, because onCreateView and every listener
     * reach the app and the window through it.
     */
    public static SecurityCodeView newInstance(SecurityCodeActivity activity) {
        SecurityCodeView view = new SecurityCodeView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Skips a repeated call with the same activity. The cast means anything other than a
        // SecurityCodeActivity throws ClassCastException.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (SecurityCodeActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        securityCodeView = (CommonViewRL) rootView.findViewById(R.id.securityCodeCV);
        autoLockView = (CommonViewRL) rootView.findViewById(R.id.autoLock);
        fingerPrintUnlockView = (CommonViewRL) rootView.findViewById(R.id.fingerPrintUnlock);
        changeLockCodeView = (CommonViewRL) rootView.findViewById(R.id.changeLockCode);
        lockCodeHintView = (TextView) rootView.findViewById(R.id.tvLockCodeHint);
        lockStateView = (TextView) rootView.findViewById(R.id.tvLockState);
        hideOnRecentView = (CommonViewRL) rootView.findViewById(R.id.cr_hide_on_recent);
        hideTipsView = (TextView) rootView.findViewById(R.id.tv_hide_tips);

        // The account is read once here. refreshView() does nothing while it is null, so the switches
        // keep their layout defaults.
        account = activity.getMainApp().getHistoryUser();
        /** bind click listener*/
        bindClickListeners();
        return rootView;
    }

    @Override
    public void refreshView() {
        if (account != null) {
            // Prefs are looked up per account uid, so each account keeps its own lock settings.
            ChatSettingPrefs settingPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false);
            if (settingPrefs != null) {
                isLockCodeOpen = settingPrefs.isOpenSecurityCode(false);
                // Sets the master switch and the visibility of the dependent rows before their
                // individual values are filled in below.
                setLockEnabledUi(isLockCodeOpen);
                boolean enable = settingPrefs.isHideOnRecent();
                hideOnRecentView.setIsChecked(enable);
                //指纹解锁
                isFingerUnlockOn = settingPrefs.isSecurityFingerCode(true);
                fingerPrintUnlockView.setIsChecked(isFingerUnlockOn);
                //设置锁屏状态是否显示在最近任务列表
                isHideOnRecentOn = settingPrefs.isHideOnRecent();
                hideOnRecentView.setIsChecked(isHideOnRecentOn);

                // The stored values 0, 5 and 60 are the only ones showAutoLockDialog writes. Any
                // other value, including the -1 default for "never set", clears the right-hand
                // text.
                int time = settingPrefs.getLockTime(-1);//自动锁定时间
                if (time == 0) {
                    autoLockView.setRightContentText(R.string.allways);
                } else if (time == 5) {
                    autoLockView.setRightContentText(R.string.five_minutes_latter);
                } else if (time == 60) {
                    autoLockView.setRightContentText(R.string.one_hour_latter);
                } else {
                    autoLockView.setRightContentText("");
                }
            }

        }
    }


    private void bindClickListeners() {
        securityCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaltevanLog.trace("sample_dev", "SecurityCodeView:onClick:88:isOpenLockCode=" + isLockCodeOpen);

                // Turning the lock off resets every related pref together: code emptied,
                // fingerprint off, lock time -1 and hide-on-recent off. Afterwards refreshView
                // shows an empty auto-lock text and unchecked rows.
                if (isLockCodeOpen) {
                    AccountObject account = activity.getMainApp().getHistoryUser();
                    ChatSettingPrefs settingPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false);

                    settingPrefs.setOpenSecurityCode(false);
                    settingPrefs.setSecurityFingerCode(false);
                    settingPrefs.setSecurityCode("");
                    settingPrefs.setLockTime(-1);
                    settingPrefs.setHideOnRecent(false);

                    setLockEnabledUi(false);
                    // The window flag is cleared along with the hide-on-recent pref written just
                    // above, so the screen stops being hidden at once.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

                    isLockCodeOpen = false;
                } else {
                    // Turning the lock on does not set isLockCodeOpen here. The set-code screen
                    // (mode 0) stores the code, and refreshView() in onShow picks up the new state on
                    // return.
                    ActivitySwitcher.openSetCode(activity, 0);
                }

            }
        });

        fingerPrintUnlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached flag is flipped first and then becomes the source for the checkbox
                // and the stored value.
                isFingerUnlockOn = !isFingerUnlockOn;
                fingerPrintUnlockView.setIsChecked(isFingerUnlockOn);
                final ChatSettingPrefs chatPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false);
                chatPrefs.setSecurityFingerCode(isFingerUnlockOn);
                // When isFingerFirst reports true and the user has just turned fingerprint unlock
                // off, setFingerFirst is called and a dialog opens. Its positive button flips the
                // flag back, re-checking the row and storing true. The negative button leaves it
                // off.
                if (chatPrefs.isFingerFirst() && !isFingerUnlockOn) {
                    chatPrefs.setFingerFirst();
                    new Dialog.DialogBuilder(activity)
                            .setMessage(activity.getString(R.string.open_finger_for_forget))
                            .setPositiveButton(R.string.finger_open, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    isFingerUnlockOn = !isFingerUnlockOn;
                                    fingerPrintUnlockView.setIsChecked(isFingerUnlockOn);
                                    chatPrefs.setSecurityFingerCode(isFingerUnlockOn);
                                    return true;
                                }
                            }).setNegativeButton(R.string.finger_close).show();
                }
            }
        });


        changeLockCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 opens the set-code screen for changing an existing code, while the master
                // switch uses mode 0 for a new one.
                ActivitySwitcher.openSetCode(activity, 1);
            }
        });

        //设置锁屏状态时是否显示在最近任务列表
        hideOnRecentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHideOnRecentOn = !isHideOnRecentOn;
                hideOnRecentView.setIsChecked(isHideOnRecentOn);
                ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false).setHideOnRecent(isHideOnRecentOn);
                // Passing FLAG_SECURE as both value and mask sets only that bit and leaves the
                // other window flags alone.
                if (isHideOnRecentOn) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    //清除FLAG_SECUR即可以显示最近任务列表
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });

        //设置自动锁定时长
        autoLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoLockDialog();
            }
        });


    }

    /**
     * The item order fixes the index mapping used below: 0 stores 0, 1 stores 5 and 2 stores 60.
     * The text is written straight to the row, so there is no need to wait for refreshView.
     */
    private void showAutoLockDialog() {
        String[] items = new String[]{
                activity.getString(R.string.allways),
                activity.getString(R.string.five_minutes_latter),
                activity.getString(R.string.one_hour_latter)};
        new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(R.string.auto_lock_time)
                .setItems(getAutoLockMode(), items)
                .setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] indexArray) {
                        TaltevanLog.trace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
                        // Only a single selected index is acted on. Any other array length is
                        // logged and nothing is stored.
                        if (indexArray.length == 1) {
                            ChatSettingPrefs settingPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false);
                            if (indexArray[0] == 0) {
                                settingPrefs.setLockTime(0);
                                autoLockView.setRightContentText(activity.getString(R.string.allways));
                            } else if (indexArray[0] == 1) {
                                settingPrefs.setLockTime(5);
                                autoLockView.setRightContentText(activity.getString(R.string.five_minutes_latter));
                            } else if (indexArray[0] == 2) {
                                settingPrefs.setLockTime(60);
                                autoLockView.setRightContentText(activity.getString(R.string.one_hour_latter));
                            }
                        } else {
                            TaltevanLog.error("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
                        }

                    }
                }).show();
    }


    /**
     * Maps the stored lock time to the item preselected in the dialog. For example, a stored 60
     * gives index 2. The -1 "never set" value, or any unknown value, falls through to index 0.
     */
    private int getAutoLockMode() {
        int index = 0;
        ChatSettingPrefs settingPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false);
        int time = settingPrefs.getLockTime(-1);
        switch (time) {
            case 0:
                index = 0;
                break;
            case 5:
                index = 1;
                break;
            case 60:
                index = 2;
                break;

        }
        return index;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Refreshing on each show lets the screen reflect a code set or changed on the set-code
        // screen once the user returns.
        refreshView();
    }


    /**
     * A single flag drives the master switch, the visibility of the six dependent views and which
     * of two hint strings is shown.
     */
    public void setLockEnabledUi(boolean lockEnabled) {
        securityCodeView.setIsChecked(lockEnabled);
        changeLockCodeView.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
        fingerPrintUnlockView.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
        autoLockView.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
        lockStateView.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
        lockCodeHintView.setText(lockEnabled ? R.string.duo_yi_yun_1_open_input_code : R.string.leave_locked_reenter_start);
        hideOnRecentView.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
        hideTipsView.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
    }
}
