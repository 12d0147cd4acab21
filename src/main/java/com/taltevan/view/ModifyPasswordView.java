/*
 * Lets the user change the login password from three text fields and sends the change to the
 * background service. onCreateView attaches one shared TextWatcher to all three inputs, so any
 * edit clears the hint and recomputes whether the head-menu confirm item is enabled. Pressing that
 * item runs submit, which checks the new password locally and then registers a UserInfoRequest.
 * The submitting flag is set there and cleared by the message 8 handler. While it is set, the item
 * stays disabled and the handler acts on replies; while it is clear, the handler ignores them.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifyPasswordActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.UserInfoRequest;

import im.taltevan.R;

/**
 * Change of the login password: old, new and repeated new password. The confirm item is enabled
 * while all three are filled; the request is UserInfoRequest sub 6 and the result comes back as
 * sub 37.
 */
@ViewLayoutId(R.layout.modify_password_view)
public class ModifyPasswordView extends BaseView {

    private ModifyPasswordActivity activity = null;
    private EditText oldInput = null;
    private EditText newInput = null;
    private EditText confirmInput = null;
    private TextView hintView = null;
    private boolean submitting = false;

    public static ModifyPasswordView newInstance(ModifyPasswordActivity activity) {
        ModifyPasswordView view = new ModifyPasswordView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The cast throws ClassCastException for any other kind of activity; the typed field is
        // what gives access to the head menu.
        this.activity = (ModifyPasswordActivity) activity;
        super.setActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        oldInput = (EditText) rootView.findViewById(R.id.et_old_password);
        newInput = (EditText) rootView.findViewById(R.id.et_password);
        confirmInput = (EditText) rootView.findViewById(R.id.et_confirm_password);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the hint on every keystroke in any of the three fields removes an old
                // validation message as soon as the user starts correcting it.
                hintView.setText("");
                updateConfirmItem();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        oldInput.addTextChangedListener(watcher);
        newInput.addTextChangedListener(watcher);
        confirmInput.addTextChangedListener(watcher);
        return rootView;
    }

    private void updateConfirmItem() {
        // Before the activity has built its head menu there is nothing to enable, so the call is
        // skipped; the state is recomputed on the next edit or reply.
        if (activity.getHeadMenu() != null) {
            // Item 0 is enabled only with no request pending and all three fields non-empty: old
            // "a", new "", confirm "x" leaves it disabled.
            activity.getHeadMenu().setItemEnabled(0, !submitting && oldInput.length() > 0
                    && newInput.length() > 0 && confirmInput.length() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                submit();
                break;
            default:
                break;
        }
        return true;
    }

    private void submit() {
        String oldPassword = oldInput.getText().toString();
        String newPassword = newInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        // The checks run in order and the first failure sets the hint. The old password is not
        // checked here because the confirm item stays disabled while it is empty.
        if (TextUtils.isEmpty(newPassword)) {
            hintView.setText(R.string.please_input_new_password);
        } else if (newPassword.length() < 6) {
            hintView.setText(R.string.password_is_toot_short);
        } else if (TextUtils.isEmpty(confirm)) {
            hintView.setText(R.string.please_input_confirm_password);
        } else if (!newPassword.equals(confirm)) {
            hintView.setText(R.string.password_is_not_right);
        } else if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
            activity.showToast(activity.getString2(R.string.net_error_please_check));
        } else {
            UserInfoRequest request = UserInfoRequest.createForSubCmd(6);
            request.setOldPassword(oldPassword);
            request.setNewPassword(newPassword);
            activity.registerProcessMessage(request);
            // Set only after the request is registered, so the menu item goes disabled until the
            // reply arrives.
            submitting = true;
            updateConfirmItem();
        }
    }

    @Override
    protected void registerHandlers() {
        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                UserInfoRequest request = UserInfoRequest.fromBundle(msg.getData());
                // Only a sub 37 reply that arrives while this screen has a request pending is
                // handled; any other message 8 leaves the state untouched.
                if (request.getSubCMD() != 37 || !submitting) {
                    return;
                }
                submitting = false;
                if (request.isResult()) {
                    activity.showToast(activity.getString2(R.string.modify_success));
                    activity.onHomeSelected();
                } else {
                    String reason = request.getFailReason();
                    // The service's own reason is preferred; an empty or null reason falls back to
                    // the generic failure text.
                    activity.showToast(TextUtils.isEmpty(reason) ? activity.getString2(R.string.modify_fail) : reason);
                    // Re-enables the confirm item now that submitting is false, so the user can
                    // retry.
                    updateConfirmItem();
                }
            }
        });
    }
}
