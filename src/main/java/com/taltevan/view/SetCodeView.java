/*
 * Four-digit lock code screen with three modes: setting a new code, changing it after checking the
 * old one, and checking the current one. Keys from the on-screen keypad build inputCode, which the
 * InputPswLayout mirrors, and once four digits are entered the mode decides what happens. Setting
 * asks for the code twice and, on a match, saves its MD5 hex with the lock flags in the account's
 * ChatSettingPrefs. Checking compares the MD5 hex of the input with the stored value. A successful
 * old-code check switches the screen into set mode, so a change runs check, enter, confirm.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SetCodeActivity;
import com.taltevan.misc.DigestUtil;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.widget.InputPswLayout;
import com.taltevan.widget.KeyBoardLayout;
import com.taltevan.widget.ViewAnimator;

import im.taltevan.R;

public class SetCodeView extends BaseView {
    private SetCodeActivity activity = null;

    private TextView pswHintView;
    private TextView errorHintView = null;
    private InputPswLayout pswInput = null;
    private KeyBoardLayout keyboard = null;

    /**
     * inputCode holds the digits typed so far; savedCode holds the first entry while the
     * confirmation is typed, and is empty otherwise.
     */
    private String inputCode = "";
    private String savedCode = "";
    // 0: set a new code, 1: change the code (check the old one first), 2: check the code
    private int mode = 0;
    /**
     * Set once the old code matched in change mode, so finishSetting reports a change rather than
     * a new code even though mode is then 0.
     */
    private boolean oldCodeVerified = false;


    public SetCodeView() {
        setLayoutId(R.layout.set_code_view);
    }

    public static SetCodeView create(SetCodeActivity act) {
        SetCodeView s = new SetCodeView();
        s.setActivity(act);
        return s;
    }

    @Override
    public void setActivity(BaseActivity act) {
        if (this.activity != act) {
            super.setActivity(act);
            activity = (SetCodeActivity) act;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        pswHintView = (TextView) rootView.findViewById(R.id.pswHintTv);
        keyboard = (KeyBoardLayout) rootView.findViewById(R.id.keyboardLayout);
        pswInput = (InputPswLayout) rootView.findViewById(R.id.pswIpv);
        errorHintView = (TextView) rootView.findViewById(R.id.errorHintTv);
        // onShow runs here too, to set the prompt, so setMode must be called before the view is
        // created for the first prompt to match the mode.
        onShow();
        setupKeyboard();
        return rootView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onShow() {
        switch (mode) {
            case 0:
                pswHintView.setText(R.string.please_enter_lock_code);
                break;
            case 1:
                pswHintView.setText(R.string.input_old_lock_code);
                break;
            case 2:
                pswHintView.setText(R.string.please_enter_lock_code);
                break;
        }
    }

    /**
     * With nothing typed the code stays empty, but the display is still refreshed.
     */
    private void deleteLastDigit() {
        if (inputCode.length() > 0) {
            inputCode = inputCode.substring(0, inputCode.length() - 1);
        }
        pswInput.setData(inputCode);
    }

    private void switchToConfirm() {
        pswHintView.setText(R.string.please_input_confirm_lock_code);
        // Keeps the first entry for comparison and clears the input for the confirmation.
        savedCode = inputCode;
        inputCode = "";
        pswInput.setData("");
    }

    private void finishSetting() {
        if (mode == 0 && !oldCodeVerified) {
            activity.showToastRes(R.string.lock_code_setting_success);
        } else if (mode == 1 || oldCodeVerified) {
            activity.showToastRes(R.string.lock_code_change_success);
        }
        // The prefs are looked up by the history user's account key, the same lookup the two check
        // methods use.
        AccountObject me = activity.getMainApp().getHistoryUser();
        ChatSettingPrefs chatSetting = ChatSettingPrefs.getInstance(activity.getMainApp(), me.getAccountKey(), false);
        chatSetting.setOpenSecurityCode(true);
        chatSetting.setSecurityFingerCode(true);

        // Only the MD5 hex of the confirmed code is stored; confirming "5678" stores
        // md5Hex("5678"), which later checks compare against.
        chatSetting.setSecurityCode(DigestUtil.md5Hex(inputCode));
        chatSetting.setLockTime(0);
        activity.setReleaseOnSwitchOut(true);
        ActivitySwitcher.openSecurityCode(activity);
    }

    private void resetInput() {
        savedCode = "";
        inputCode = "";
        pswInput.setData("");
    }

    private void onCodeEntered() {
        // An empty savedCode means this was the first entry, so it is kept and the confirm prompt
        // is shown; otherwise the two entries are compared.
        if (TextUtils.isEmpty(savedCode)) {
            switchToConfirm();
        } else {
            if (inputCode.equals(savedCode)) {
                finishSetting();
            } else {
                shakePswInput();
                // A mismatch clears both entries and restarts from the first entry, not just the
                // confirmation step.
                resetInput();
                pswHintView.setText(R.string.please_enter_lock_code);
                errorHintView.setVisibility(View.VISIBLE);
                errorHintView.setText(R.string.lock_code_incorrect_please_input_again);
            }
        }
    }

    private void shakePswInput() {
        ViewAnimator.shake(pswInput).start();
    }

    private void verifyOldCode() {
        String oldCode = null;
        ChatSettingPrefs chatSetting = ChatSettingPrefs.getInstance(activity.getMainApp(), activity.getMainApp().getHistoryUser().getAccountKey(), false);
        if (chatSetting != null) {
            oldCode = chatSetting.getSecurityCode("");
        }
        if (oldCode != null && oldCode.equals(DigestUtil.md5Hex(inputCode))) {
            // Switching to mode 0 sends the next four digits through the normal enter-and-confirm
            // flow: old code 1234 matches, then 5678 is typed twice to set the new one.
            mode = 0;
            oldCodeVerified = true;
            pswHintView.setText(R.string.please_enter_new_lock_code);
        } else {
            shakePswInput();
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setText(R.string.old_lock_code_error_please_retry);
        }
        // The input is cleared whether or not the check passed, so a failed attempt starts again
        // from an empty code.
        resetInput();
    }

    private void verifyCodeToClose() {
        String securityCode = null;
        ChatSettingPrefs chatSetting = ChatSettingPrefs.getInstance(activity.getMainApp(), activity.getMainApp().getHistoryUser().getAccountKey(), false);
        if (chatSetting != null) {
            securityCode = chatSetting.getSecurityCode("");
        }
        // The screen moves on only on a match; a wrong code leaves it open for another try.
        if (securityCode != null && securityCode.equals(DigestUtil.md5Hex(inputCode))) {
            activity.setReleaseOnSwitchOut(true);
            ActivitySwitcher.openSecurityCode(activity);
        } else {
            shakePswInput();
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setText(R.string.lock_code_error_please_retry);
        }
        resetInput();
    }

    private void setupKeyboard() {
        keyboard.setOnItemClickListener(new KeyBoardLayout.OnKeyClickListener() {
            @Override
            public void onKeyClick(View view, String key, int pos) {
                // Keypad position 9 is ignored; the "delete" key removes the last digit and any
                // other key appends its text.
                if (pos != 9) {
                    if ("delete".equals(key)) {
                        deleteLastDigit();
                    } else {
                        // The error hint from a failed attempt is hidden as soon as a new digit is
                        // typed.
                        if (errorHintView.getVisibility() == View.VISIBLE) {
                            errorHintView.setVisibility(View.GONE);
                        }
                        inputCode += key;
                        pswInput.setData(inputCode);
                        // The mode's action runs when the fourth digit is added; every path except
                        // a successful setting then clears the input.
                        if (inputCode.length() == 4) {
                            switch (mode) {
                                case 0:
                                    onCodeEntered();
                                    break;
                                case 1:
                                    verifyOldCode();
                                    break;
                                case 2:
                                    verifyCodeToClose();
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }
}
