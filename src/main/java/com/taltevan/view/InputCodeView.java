/*
 * Guards entry behind a four-digit code typed on a custom keypad, with an optional fingerprint
 * unlock. Typed digits collect in inputCode. At four digits they are MD5-hashed and compared with
 * the saved digest from ChatSettingPrefs. A match, or a fingerprint success while the dialog is
 * listening, runs navigateAfterUnlock. Each wrong code shows the remaining tries, and the fifth
 * deletes user data and logs out. initData must load preferences before checkFingerprintAvailable
 * decides whether the dialog opens on its own.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.InputCodeActivity;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.FingerprintHelper;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.InputCode.InputCodeData;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.widget.InputPswLayout;
import com.taltevan.widget.KeyBoardLayout;
import com.taltevan.widget.ViewAnimator;
import com.taltevan.widget.listener.PageFilter;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class InputCodeView extends BaseView {
    private InputCodeActivity activity = null;

    private TextView errorHintView = null;
    private InputPswLayout pswLayout = null;
    private KeyBoardLayout keyboardLayout = null;
    private TextView fingerprintHint = null;

    private String inputCode = "";
    //已经保存的数字
    private String savedCode = "";
    //错误次数
    private int errorCount = 0;

    /**
     * Loaded in initData, where it defaults to true when unset. It controls whether the dialog
     * opens on its own and whether a fingerprint match unlocks.
     */
    private boolean fingerprintEnabled = false;
    private Dialog fingerprintDialog = null;
    /**
     * Consecutive fingerprint failures. On the failure after the third, it resets to 0 and the
     * dialog is dismissed.
     */
    private int fingerprintFailCount = 0;

    private InputCodeData codeData = null;
    //指纹功能
    private FingerprintHelper fingerprintHelper = null;
    // listening sensor
    private volatile boolean fingerprintListening = false;

    public InputCodeView() {
        setLayoutId(R.layout.input_code_view);
    }

    public static InputCodeView create(InputCodeActivity activity) {
        InputCodeView view = new InputCodeView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Rebinding is skipped for the same activity. Any other activity must be an
        // InputCodeActivity, or the cast throws ClassCastException.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (InputCodeActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.pswLayout = (InputPswLayout) rootView.findViewById(R.id.pswIpv);
        this.errorHintView = (TextView) rootView.findViewById(R.id.errorHintTv);
        this.keyboardLayout = (KeyBoardLayout) rootView.findViewById(R.id.keyboardLayout);
        this.fingerprintHint = (TextView) rootView.findViewById(R.id.use_finger_print_verify);

        // initData must precede checkFingerprintAvailable, which reads the fingerprintEnabled flag
        // loaded there. bindListeners needs the views found above.
        initData();
        bindListeners();
        checkFingerprintAvailable();
        return rootView;
    }

    @Override
    public void initData() {
        int deadLine = -1;
        ChatSettingPrefs chatSettingPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), String.valueOf(activity.getMainApp().getUserViewData().getUserId()), false);
        // Without preferences, savedCode stays empty, fingerprint stays off and deadLine stays -1.
        if (chatSettingPrefs != null) {
            savedCode = chatSettingPrefs.getSecurityCode("");
            fingerprintEnabled = chatSettingPrefs.isSecurityFingerCode(true);
            deadLine = chatSettingPrefs.getSecurityFunctionDeadLine(-1);
        }

        // Any server time later than the stored deadline, including the -1 default, registers a
        // SettingMessage of type 8.
        if (TimeUtil.getServerSeconds() > deadLine) {
            SettingMessage pm = SettingMessage.create(8);
            activity.registerProcessMessage(pm);
        }

        // Created whether or not fingerprint is enabled, so onDestroy has a helper to release; the
        // listener is attached only when enabled.
        fingerprintHelper = new FingerprintHelper(activity);
        if (fingerprintEnabled) bindFingerprintListener();
    }

    private void bindFingerprintListener() {
        if (fingerprintHelper != null)
            fingerprintHelper.setListener(new FingerprintHelper.FingerprintListener() {
                @Override public void onResult(int code) {
                    // Results that arrive while no dialog is listening are dropped.
                    if (!fingerprintListening) {
                        return;
                    }
                    switch (code) {
                        // Code 2 unlocks after rechecking fingerprintEnabled, code 3 counts a
                        // failure, and other codes are ignored.
                        case 2:
                            if (fingerprintEnabled) navigateAfterUnlock();
                            break;
                        case 3:
                            // Example: at counts 0, 1 and 2, a failure shows the retry toast and
                            // raises the count to 3. The next failure shows the code-unlock toast,
                            // resets the count to 0 and dismisses the dialog.
                            if (fingerprintFailCount < 3) {
                                fingerprintFailCount++;
                                activity.showToastRes(R.string.finger_print_fail_please_retry);
                            } else {
                                activity.showToastRes(R.string.please_use_code_unlock);
                                fingerprintFailCount = 0;
                                if (fingerprintDialog != null && fingerprintDialog.isShowing())
                                    fingerprintDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
    }

    private void navigateAfterUnlock() {
        // Switches to the previous activity first. It then adds a type 2 filter matching
        // InputCodeActivity's class name to the activity stack and finishes this activity by its
        // class name.
        activity.switchToLastActivity();
        activity.getMainApp().getActivityStack().addFilter(new PageFilter() {
            @Override public int getType() {
                return 2;
            }

            @Override public boolean matches(String className) {

                return InputCodeActivity.class.getName().equals(className);
            }
        });
        activity.getMainApp().getActivityStack().finishActivity(activity.getActivityClassName());
    }

    public void setCodeData(InputCodeData codeData) {
        this.codeData = codeData;
    }

    private void checkFingerprintAvailable() {
        // The hint shows whenever the device supports fingerprints, but the dialog opens on its
        // own only when fingerprint is also enabled.
        if (FingerprintHelper.isSupported(activity)) {
            fingerprintHint.setVisibility(View.VISIBLE);
            if (fingerprintEnabled) showFingerprintDialog();
        } else {
            fingerprintHint.setVisibility(View.GONE);
        }
    }

    private void showFingerprintDialog() {
        // Set before the dialog is shown so results that arrive while it is up are handled; Cancel
        // clears it. Each call builds a new dialog and keeps only the latest one in
        // fingerprintDialog.
        fingerprintListening = true;
        fingerprintDialog = new Dialog.DialogBuilder(activity)
                .setContentView(FingerPrintInputCodeView.create(activity))
                .setStyle(2)
                .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        fingerprintListening = false;
                        return true;
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fingerprintHelper != null) fingerprintHelper.release();
    }

    private void deleteLastDigit() {
        // On empty input nothing is removed, but the display is still refreshed.
        if (inputCode.length() > 0) {
            inputCode = inputCode.substring(0, inputCode.length() - 1);
        }
        pswLayout.setData(inputCode);
    }

    private void showCodeError() {
        String errorHint;

        // Remaining tries are 5 - errorCount. With errorCount 4 the last-try text is shown; with
        // errorCount 2, the number 3 is formatted into the re-login text.
        if ((5 - errorCount) == 1) {
            errorHint = activity.getString2(R.string.code_error_please_try_last_time);
        } else {
            errorHint = String.format(activity.getString2(R.string.code_error_please_re_login), 5 - errorCount);
        }
        // Clears the typed digits so the next attempt starts from an empty field.
        inputCode = "";
        pswLayout.setData("");
        errorHintView.setText(errorHint);
        errorHintView.setVisibility(View.VISIBLE);

        // A LoginMessage of type 34 is registered for every wrong code that does not end in
        // logout.
        LoginMessage pm = LoginMessage.create(34);
        activity.registerProcessMessage(pm);

        // 错误提示
        ViewAnimator.shake(pswLayout).start();
    }

    private void bindListeners() {
        this.fingerprintHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint reopens the dialog only while fingerprint is enabled.
                if (fingerprintEnabled)
                    showFingerprintDialog();
            }
        });

        this.keyboardLayout.setOnItemClickListener(new KeyBoardLayout.OnKeyClickListener() {
            @Override
            public void onKeyClick(View target, String data, int position) {
                if (position != 9 || position != 11) {
                    // The data string "delete" removes the last digit; any other key's data is
                    // appended as it is.
                    if ("delete".equals(data)) {
                        deleteLastDigit();
                    } else {
                        if (errorHintView.getVisibility() == View.VISIBLE) {
                            // INVISIBLE rather than GONE keeps the hint's space, so the layout
                            // does not shift while typing.
                            errorHintView.setVisibility(View.INVISIBLE);
                        }
                        inputCode += data;
                        pswLayout.setData(inputCode);

                        // 是否输入 4位 密码
                        if (inputCode.length() == 4) {
                            boolean verifyRet = true;

                            // savedCode holds an MD5 hex digest, so the typed code is hashed
                            // before the comparison.
                            boolean codeMatches = savedCode.equals(DigestUtil.md5Hex(inputCode));
                            if (!codeMatches) ++errorCount;
                            // 按5次
                            if (errorCount == 5) {
                                // The fifth wrong code deletes the user's data and logs out, and
                                // codeData is not told about this attempt.
                                baseActivity.getMainApp().deleteUserData();
                                baseActivity.getMainApp().performLogout(baseActivity, true);
                            } else {
                                if (codeMatches) {
                                    navigateAfterUnlock();
                                } else {
                                    // 错误提示
                                    verifyRet = false;
                                    showCodeError();
                                }

                                // When set, codeData gets the result of every attempt that does
                                // not end in logout: true on a match, false otherwise.
                                if (codeData != null) codeData.verifyCodeRet(activity, verifyRet);
                            }
                        }
                    }
                }
            }
        });
    }
}
