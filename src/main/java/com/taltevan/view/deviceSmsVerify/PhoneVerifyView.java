/*
 * Lets the user turn a verification switch on or off after confirming with an SMS code sent to the
 * phone number stored for the current user. The caller sets the requested state with
 * setSwitchState. onCreateView shows a masked copy of the number and wires two buttons: the code
 * button sends a LoginMessage with sub-command 41, and the confirm button sends a UserInfoRequest
 * with sub-command 41 that carries the code and the requested state. Replies come back on handler
 * ids 6 and 8. The first starts the retry countdown, and the second re-enables confirm and, on
 * success, broadcasts the new state and opens the security detail screen.
 */
package com.taltevan.view.deviceSmsVerify;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.bus.EventBus;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CountdownButton;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.phone_verify_layout)
public class PhoneVerifyView extends BaseView {

    private TextView hintTv = null;
    private Button   confirmBtn = null;
    private EditText verifyCodeEt = null;
    private TextView headHintTv = null;
    private ImageView   headHintIv = null;

    private CountdownButton countDownTimer = null;

    private String phoneNumber = null;

    /**
     * Requested switch state. It picks the hint text and is sent with the confirm request, and it
     * stays false unless setSwitchState is called.
     */
    private boolean switchOn = false;

    /**
     * Attaches the activity at creation, because onCreateView and the click handlers call into
     * baseActivity.
     */
    public static PhoneVerifyView create(BaseActivity activity) {
        PhoneVerifyView phoneVerifyView = new PhoneVerifyView();
        phoneVerifyView.setActivity(activity);

        return phoneVerifyView;
    }

    public void onIntEvent(int id) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        verifyCodeEt = (EditText) rootView.findViewById(R.id.etVerify);
        confirmBtn = (Button) rootView.findViewById(R.id.confirmBtn);
        TextView safePhoneTv = (TextView) rootView.findViewById(R.id.safePhoneTv);
        hintTv = (TextView) rootView.findViewById(R.id.hintTv);
        hintTv.setText(switchOn ? R.string.open_function_need_sms_verify : R.string.close_function_need_sms_verify);
        headHintTv = (TextView) rootView.findViewById(R.id.tv_head_hint);
        headHintIv = (ImageView) rootView.findViewById(R.id.iv_head_hint);
        TextView verifyCodeBtn = (TextView) rootView.findViewById(R.id.verifyCodeBtn);
        // The click listener for requesting a code is set on this wrapper in bindClickListeners,
        // and the wrapper's countdown is started only by the reply handler for id 6.
        countDownTimer = new CountdownButton(verifyCodeBtn,baseActivity.getString2(R.string.get_verify_code),baseActivity.getString2(R.string.minutes_can_retry), baseActivity.getColorCompat(R.color.white));

        UserViewData userViewData = baseActivity.getMainApp().getUserViewData();

        // With no user data, phoneNumber stays null, so the masked number is not shown and
        // isPhoneBound blocks both requests.
        if (userViewData != null) {
            phoneNumber = userViewData.getPhone();
        }



        // Only the part after the first space is masked, and any prefix before it is put back
        // unchanged. For "+1 5551234567", spi is "5551234567" (10 chars), the loop adds 5 stars,
        // and replace(3, 8) gives "555*****67". The star count always equals the replaced span, so
        // the length is kept. Numbers of 5 characters or fewer are left unmasked.
        if (!TextUtils.isEmpty(phoneNumber)) {
            String[] split = phoneNumber.split(" ");
            StringBuilder spi = new StringBuilder(split.length > 1 ? split[1] : split[0]);

            StringBuilder sb = new StringBuilder();
            // mask the middle digits
            for (int i = spi.length() - 5; i > 0; i--) {
                sb.append("*");
            }
            if (spi.length() > 4) {
                spi.replace(3, spi.length() - 2, sb.toString());
            }

            String text = String.format(baseActivity.getString2(R.string.safe_phone_tip), (split.length > 1 ? split[0] + " " : "") + spi);
            safePhoneTv.setText(text);
        }

        bindClickListeners();
        return rootView;
    }


    /**
     * Safe to call before onCreateView: hintTv is still null then, and onCreateView applies
     * switchOn itself.
     */
    public void setSwitchState(boolean open) {
        switchOn = open;
        if (hintTv != null) {
            hintTv.setText(switchOn ? R.string.open_function_need_sms_verify : R.string.close_function_need_sms_verify);
        }
    }

    /**
     * Shows a toast as a side effect when it returns false.
     */
    private boolean isPhoneBound() {
        boolean numberBound = true;
        if (TextUtils.isEmpty(phoneNumber)) {
            baseActivity.showToastRes(R.string.bind_phone_remainding);
            numberBound = false;
        }

        return numberBound;
    }

    /**
     * Only the length is checked, so any 6 characters pass, digits or not.
     */
    private boolean isCodeValid(String verifyCode) {

        boolean codeValid = true;
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            baseActivity.showToastRes(R.string.enter_image_code);
            codeValid = false;
        }

        return codeValid;
    }

    /**
     * Cancels the countdown so it stops updating the button once the view is destroyed.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void bindClickListeners() {

        countDownTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No countdown starts here; it begins only when the reply reports success.
                if (isPhoneBound() && baseActivity.checkNetwork(true)) {
                    LoginMessage msg = LoginMessage.create(41);
                    baseActivity.registerProcessMessage(msg);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = verifyCodeEt.getText().toString();

                // Evaluation stops at the first failing check, so at most one of the phone or code
                // toasts appears.
                if (!isPhoneBound()
                        || !isCodeValid(verifyCode)
                        || !baseActivity.checkNetwork(true)) {
                    return;
                }

                UserInfoRequest request = UserInfoRequest.createForSubCmd(41);
                request.setSlot15(verifyCode);
                request.setVerifySwitch(switchOn); // open or close

                baseActivity.registerProcessMessage(request);
                // Confirm stays disabled until the reply on handler 8 arrives, which blocks
                // duplicate submissions. The field is cleared so a retry needs a fresh code.
                confirmBtn.setEnabled(false);
                verifyCodeEt.setText("");
            }
        });
    }

    @Override
    protected void registerHandlers() {

        // Reply to the code request; only sub-command 41 is handled.
        registerHandler(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message backgroundMessage) {
                LoginMessage message = LoginMessage.fromBundle(backgroundMessage.getData());
                int cmd = message.getSubCMD();
                TaltevanLog.wtf("verify_dev", "PhoneVerifyView:onBackGroundMsg:116:cmd="+cmd);
                switch (cmd) {
                    case 41:
                        TaltevanLog.trace("verify_dev","PhoneVerifyView:onBackGroundMsg:146:");
                        String resultStrForGetVerifyCode = message.getVerifyCodeRequest();
                        try {
                            JSONObject jsonObject = new JSONObject(resultStrForGetVerifyCode);
                            int result = jsonObject.optInt("result");
                            // Results 0 and 2 both count as success. Any other value, or
                            // unparseable JSON, shows the same failure toast.
                            if (!(result == 0 || result == 2)) {
                                baseActivity.showToastRes(R.string.fail_to_get_verify_code_please_try_later);
                                TaltevanLog.info("verify_dev","PhoneVerifyView:onBackGroundMsg:131:result="+result);
                            } else {
                                // optInt yields 0 when remind_time is absent, and that 0 is passed
                                // to start as is.
                                int countDownTime = jsonObject.optInt("remind_time");
                                countDownTimer.start(countDownTime);
                            }
                            String descStr  = jsonObject.optString("desc");
                            TaltevanLog.info("verify_dev","PhoneVerifyView:onBackGroundMsg:133:message="+descStr);

                        } catch (JSONException e) {
                            TaltevanLog.info("verify_dev","PhoneVerifyView:onBackGroundMsg:162:jsonObject="+resultStrForGetVerifyCode);
                            baseActivity.showToastRes(R.string.fail_to_get_verify_code_please_try_later);
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // Reply to the confirm request. Confirm is re-enabled before parsing, so it comes back
        // even when the JSON is malformed.
        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msgBackground) {
                UserInfoRequest message = UserInfoRequest.fromBundle(msgBackground.getData());
                switch (message.getSubCMD()) {
                    case 41:

                        if (confirmBtn != null) {
                            confirmBtn.setEnabled(true);
                        }

                        String resultStrForGetVerifyCode = message.getSlot15();
                        try {
                            JSONObject jsonObject = new JSONObject(resultStrForGetVerifyCode);
                            int result = jsonObject.optInt("result");
                            if (result == 0) {
                                // The announced state comes from the reply's switch field (1 means
                                // on), not from switchOn.
                                Boolean sw = jsonObject.optInt("switch") == 1 ? true : false;
                                baseActivity.showToastRes(sw ? R.string.open_success : R.string.close_success);
                                // Broadcasts the new state as a Boolean under event id 3 before
                                // leaving for the security detail screen.
                                EventBus.getInstance().post(3, sw);
                                ActivitySwitcher.openSecurityDetail(baseActivity);

                            } else {
                                baseActivity.showToastRes(R.string.sms_verify_code_fail_please_retry);
                            }
                        } catch (JSONException e) {
                            TaltevanLog.error("verify_dev","PhoneVeifyView:onBackGroundMsg:168:"+"resultStrForGetVerifyCode="+resultStrForGetVerifyCode);
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
}
