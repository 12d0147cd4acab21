/*
 * Screen for setting a new account password with a verification code, then signing in with it.
 * setCredentials supplies the account and code, the two password fields are limited to 20
 * characters, and the first field rejects characters outside letters, digits and a fixed set of
 * symbols. On confirm, the inputs are checked in order, the password is hashed to MD5 hex, and a
 * PmLoginPacket carrying the code and hash as JSON is registered with the activity. The command-6
 * handler receives the result, clears the submitting state, and on success opens login with the
 * account and hashed password and finishes this activity.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.LoginActivity;
import com.taltevan.activity.SettingPasswordActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordView extends BaseView {
    private SettingPasswordActivity activity = null;

    private EditText newPswInput = null;
    private EditText confirmPswInput = null;
    private TextView hintView = null;
    private Button confirmButton = null;

    private LoadingDialog progressDialog = null;
    private InputFilter[] lengthFilters = null;

    /**
     * Guards against sending twice: set when a request goes out and cleared only by the result
     * handler.
     */
    private boolean submitting = false;
    private String account = null;
    /**
     * Kept after submission so the success path can pass the same hash to the login screen.
     */
    private String encryptedPassword = null;
    private String verifyCode = null;

    public static SettingPasswordView create(SettingPasswordActivity activity) {
        SettingPasswordView act = new SettingPasswordView();
        act.setActivity(activity);
        return act;
    }

    public SettingPasswordView() {
        super();
        setLayoutId(R.layout.act_setting_password);
    }

    public void setCredentials(String account, String verifyCode) {
        this.account = account;
        this.verifyCode = verifyCode;
    }

    @Override
    public void setActivity(BaseActivity act) {
        // Assigned every time, and before the base call; the cast throws ClassCastException for an
        // activity of another type.
        this.activity = (SettingPasswordActivity) act;
        super.setActivity(act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        newPswInput = (EditText) rootView.findViewById(R.id.et_password);
        confirmPswInput = (EditText) rootView.findViewById(R.id.et_confirm_password);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        setupListeners();

        // Both fields share the one cached filter array from getLengthFilters.
        newPswInput.setFilters(getLengthFilters());
        confirmPswInput.setFilters(getLengthFilters());
        setHint("");

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean reValue = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
        }
        return reValue;
    }

    private void setupListeners() {
        newPswInput.addTextChangedListener(new TextWatcher() {
            // Content before the current edit, captured in beforeTextChanged, so a rejected edit
            // can be undone.
            String text = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s == null ? "" : s.toString();
                // The regex matches one allowed character or nothing, so every allowed character
                // is removed and anything left over is not allowed. For example "ab1!" leaves ""
                // and is accepted, while "ab c" leaves " " and is reverted.
                str = str.replaceAll("[0-9a-zA-Z~!@#$%^&*()_+\\-=\\{\\}:\"|\\[\\];'\\\\,./]?", "");
                if (str.length() == 0) {
                    if (!TextUtils.isEmpty(hintView.getText())) {
                        setHint("");
                    }
                } else {
                    // Setting the earlier text fires this watcher again; that text leaves nothing
                    // after the removal, so the second pass only clears the hint.
                    newPswInput.setText(text);
                    // Puts the cursor after the restored text.
                    newPswInput.setSelection(newPswInput.getText().length());
                    activity.showToast(activity.getString2(R.string.special_symbol_is_not_accepted));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                text = s == null ? "" : s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPswInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in the confirm field clears a shown validation hint.
                if (!TextUtils.isEmpty(hintView.getText())) {
                    setHint("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is pending, and updateConfirmButton also
                // disables the button then.
                if (!submitting) {
                    String primaryText = newPswInput.getText().toString();
                    String secondaryText = confirmPswInput.getText().toString();
                    // Checks run in this order and stop at the first failure: empty new password,
                    // shorter than 6, empty confirmation, mismatch, missing verify code; "abc12"
                    // fails on length even if the confirmation differs.
                    if (TextUtils.isEmpty(primaryText)) {
                        setHint(activity.getString2(R.string.please_input_new_password));
                    } else if (primaryText.length() < 6) {
                        setHint(activity.getString2(R.string.password_is_toot_short));
                    } else if (TextUtils.isEmpty(secondaryText)) {
                        setHint(activity.getString2(R.string.please_input_confirm_password));
                    } else if (!primaryText.equals(secondaryText)) {
                        setHint(activity.getString2(R.string.password_is_not_right));
                    } else if (TextUtils.isEmpty(verifyCode)) {
                        // a verify code is required to set the password
                        setHint(activity.getString2(R.string.setting_fail));
                    } else {
                        setHint("");

                        // Only the MD5 hex of the password is sent and kept; the plain text stays
                        // in the fields.
                        encryptedPassword = DigestUtil.md5Hex(primaryText);
                        activity.closeSoftInput(newPswInput);
                        activity.closeSoftInput(confirmPswInput);

                        progressDialog = new LoadingDialog(activity);
                        progressDialog.setMessage(activity.getString2(R.string.confirming));

                        PmLoginPacket loginPacket = PmLoginPacket.create();
                        loginPacket.setClassName(LoginActivity.class.getName());
                        loginPacket.setAccount(account);
                        // The packet's password field carries a JSON object with verifyCode and
                        // newPassword rather than a bare password.
                        JSONObject passwordData = new JSONObject();
                        try {
                            passwordData.put("verifyCode", verifyCode);
                            passwordData.put("newPassword", encryptedPassword);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loginPacket.setPassword(passwordData.toString());
                        loginPacket.setUserInputPassword(true);
                        loginPacket.setFlagB(true);
                        loginPacket.setRelogin(true);
                        loginPacket.setPassType(3);
                        loginPacket.setAutoLogin(false);
                        TaltevanLog.info("SettingPasswordView, FG send new password to setting and login");
                        activity.registerProcessMessage(loginPacket);

                        // Set after registering, so the button then shows the confirming text and
                        // stays disabled until the handler answers.
                        submitting = true;
                        updateConfirmButton();
                    }
                }
            }
        });
    }

    private void setHint(String text) {
        hintView.setText(text);
    }

    private void updateConfirmButton() {
        if (submitting) {
            confirmButton.setText(activity.getString2(R.string.confirming));
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setText(activity.getString2(R.string.confirm_with_blank));
            confirmButton.setEnabled(true);
        }
    }

    private InputFilter[] getLengthFilters() {
        if (lengthFilters == null) {
            // Built once with a limit of 20 and reused on later calls.
            lengthFilters = DensityUtils.createLengthFilters(20);
        }
        return lengthFilters;
    }

    @Override
    protected void registerHandlers() {
        // Handles command 6 messages; only sub-command 25 is used, and it carries the password
        // result and an optional text to show.
        registerHandler(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                LoginMessage lm = LoginMessage.fromBundle(msg.getData());
                switch (lm.getSubCMD()) {
                    case 25:
                        submitting = false;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A result of 0 counts as success; any other value keeps the user here
                        // with the button enabled again to retry.
                        int success = lm.getPasswordResult();
                        String result = lm.getPasswordSetResult();
                        if (!TextUtils.isEmpty(result)) {
                            activity.showToast(result);
                        }
                        if (success == 0) {
                            // Login opens with type 3, the account and the same MD5 hash that was
                            // sent, then this activity finishes.
                            ActivitySwitcher.openLoginWithCredentials(activity, 3, account, encryptedPassword);
                            activity.finish();
                        } else {
                            updateConfirmButton();
                        }
                        break;
                }
            }
        });
    }
}
