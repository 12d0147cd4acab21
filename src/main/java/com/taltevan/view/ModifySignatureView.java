/*
 * Edits the work signature and saves it through the background service. setSignature can run
 * before or after onCreateView: it stores the text and fills the input only if the input exists,
 * while onCreateView fills the input from the stored value. save compares the trimmed input with
 * that stored value. The saving flag is set when a request is registered and cleared by the
 * message 8 handler. It stops a second save from sending while one is out and keeps the handler
 * from acting on a reply this screen did not wait for.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifySignatureActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.UserInfoRequest;

import im.taltevan.R;

/**
 * Edits the work signature. Save sends UserInfoRequest sub 2 unless the text is unchanged; the
 * sub 37 reply closes the screen or shows the reason it failed.
 */
@ViewLayoutId(R.layout.modify_signature_view)
public class ModifySignatureView extends BaseView {

    private ModifySignatureActivity activity = null;
    private EditText signatureInput = null;
    private String signature = "";
    private boolean saving = false;

    public static ModifySignatureView newInstance(ModifySignatureActivity activity) {
        ModifySignatureView view = new ModifySignatureView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = (ModifySignatureActivity) activity;
        super.setActivity(activity);
    }

    /** The current signature; null counts as empty. */
    public void setSignature(String signature) {
        // Normalising null to "" lets save compare with equals without a null check.
        this.signature = signature == null ? "" : signature;
        if (signatureInput != null) {
            signatureInput.setText(this.signature);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        signatureInput = (EditText) rootView.findViewById(R.id.et_signature);
        signatureInput.setText(signature);
        // Puts the cursor after the last character so typing continues the existing signature.
        signatureInput.setSelection(signatureInput.length());
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                save();
                break;
            default:
                break;
        }
        return true;
    }

    private void save() {
        // Trimmed before comparing: with a stored "hi", input "  hi " counts as unchanged and
        // closes the screen without a request.
        String text = signatureInput.getText().toString().trim();
        if (text.equals(signature)) {
            activity.onHomeSelected();
        } else if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
            activity.showToast(activity.getString2(R.string.net_error_please_check));
        } else if (!saving) {
            UserInfoRequest request = UserInfoRequest.createForSubCmd(2);
            request.setNewSignature(text);
            activity.registerProcessMessage(request);
            saving = true;
        }
    }

    @Override
    protected void registerHandlers() {
        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                UserInfoRequest request = UserInfoRequest.fromBundle(msg.getData());
                // Replies other than sub 37, and any that arrive with no save pending, are
                // ignored.
                if (request.getSubCMD() != 37 || !saving) {
                    return;
                }
                saving = false;
                if (request.isResult()) {
                    // The screen closes on success; the stored signature field is not updated
                    // here.
                    activity.onHomeSelected();
                } else {
                    String reason = request.getFailReason();
                    // A failure shows the service's reason, or the generic failure text if that is
                    // empty; saving is already false, so Save works again.
                    activity.showToast(TextUtils.isEmpty(reason) ? activity.getString2(R.string.modify_fail) : reason);
                }
            }
        });
    }
}
