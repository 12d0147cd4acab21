/*
 * Completes an SMS-verified login: the user requests a code for the number given to
 * setPhoneNumber, types it in and submits a login packet, after which the account is saved and the
 * main screen may open. setPhoneNumber must run before onCreateView, which calls backWithRelease
 * when no masked number exists. Replies arrive through the type-6 handler. Sub-command 23 answers
 * the code request and sets smsCodeState, which picks the verify type in startLogin; 24 may swap
 * the pending password for one sent back; 0 and 2 deliver login success and failure.
 * pendingPassword therefore flows from startLogin through 24 into handleLoginResult.
 */
package com.taltevan.view.deviceSmsVerify;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.UrlConfig;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.AppInitHelper;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.view.BaseView;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.CountdownButton;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.verify_phone)
public class PhoneVerifyLoginView extends BaseView {

    private EditText verifyCodeInput;
    private TextView phoneAreaView;
    private TextView phoneNumberView;
    private Button confirmButton;
    private TextView backToLoginButton;
    private Button onlineServiceButton;
    private CountdownButton countdownButton = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Set to the entered SMS code by startLogin, possibly replaced by the password in a
     * sub-command 24 reply, and finally passed to loginAccount in handleLoginResult.
     */
    private String pendingPassword = null;
    /**
     * Display form built by setPhoneNumber, for example "+86 138******78"; onCreateView splits it
     * on the space.
     */
    private String maskedPhone = null;
    /**
     * The number exactly as given; it is sent with code requests and the login, and compared with
     * the phone echoed in sub-command 23 replies.
     */
    private String phoneNumber = null;
    /**
     * TRUE after a code request returned result 0, FALSE after result 4, UNDEFINE otherwise; only
     * TRUE makes startLogin use verify type 1 instead of 4.
     */
    private BooleanExtended smsCodeState = BooleanExtended.UNDEFINE;

    public static PhoneVerifyLoginView create(BaseActivity activity) {
        PhoneVerifyLoginView phoneVerifyLoginView = new PhoneVerifyLoginView();
        phoneVerifyLoginView.setActivity(activity);
        return phoneVerifyLoginView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.pv_verify);
        phoneAreaView = (TextView) rootView.findViewById(R.id.pv_phone_area);
        phoneNumberView = (TextView) rootView.findViewById(R.id.pv_phone_number);
        confirmButton = (Button) rootView.findViewById(R.id.pv_confirmBtn);
        backToLoginButton = (TextView) rootView.findViewById(R.id.pv_backToLoginBtn);
        onlineServiceButton = (Button) rootView.findViewById(R.id.pv_online_service);
        countdownButton = new CountdownButton((TextView) rootView.findViewById(R.id.pv_get_verify_code),
                baseActivity.getString2(R.string.get_verify_code), baseActivity.getString2(R.string.minutes_can_retry),
                baseActivity.getColorCompat(R.color.white));

        // Without a number from setPhoneNumber the activity is released and no listeners are ever
        // attached.
        if (TextUtils.isEmpty(maskedPhone)) {
            baseActivity.backWithRelease();
            return rootView;
        }

        TaltevanLog.trace("debug_trace", "PhoneVerifyLoginView:initViews:98:phoneNum=" + maskedPhone);

        // A masked number with an area prefix fills both fields. Without one, the area comes from
        // the history account's chat settings, defaulting to "+86", and stays unset when there is
        // no history account.
        String[] array = maskedPhone.split(" ");

        if (array.length > 1) {
            phoneAreaView.setText(array[0]);
            phoneNumberView.setText(array[1]);
        } else {
            AccountObject account = MainApp.getInstance().getHistoryUser();
            if (account != null) {
                ChatSettingPrefs chatSettingPrefs = ChatSettingPrefs.getInstance(MainApp.getInstance(), account.getDigitId(), false);
                phoneAreaView.setText(chatSettingPrefs.getTelephoneAreaNumber("+86"));
            }
            phoneNumberView.setText(array[0]);
        }

        setupListeners();
        return rootView;
    }

    /**
     * Keeps the raw number and masks the part after the first space (or the whole string), keeping
     * its first three and last two characters. Example: "+86 13812345678" has 11 digits, so the
     * loop appends 6 stars and replace(3, 9) gives "+86 138******78". Five characters or fewer
     * stay unchanged because both the star count and the replaced range are empty.
     */
    public void setPhoneNumber(String number) {
        phoneNumber = number;
        String[] numbers = number.split(" ");
        StringBuilder n = new StringBuilder(numbers.length > 1 ? numbers[1] : numbers[0]);
        StringBuilder star = new StringBuilder();

        for (int i = n.length() - 5; i > 0; star.append("*"), i--) ;

        if (n.length() > 4) {
            n.replace(3, n.length() - 2, star.toString());
        }

        maskedPhone = (numbers.length > 1 ? numbers[0] + " " : "") + n;
    }

    /**
     * Skips rebinding when the same activity is passed again, so the base setup runs only on a
     * change.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        if (this.baseActivity != activity) {
            super.setActivity(activity);
        }
    }

    private void setupListeners() {
        countdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    baseActivity.showToast(baseActivity.getString2(R.string.bind_phone_remainding));
                } else {
                    // The confirm button is enabled once a code has been requested; with no
                    // number, only a reminder toast is shown.
                    confirmButton.setEnabled(true);
                    LoginMessage msg = LoginMessage.create(23);
                    msg.setPhone(phoneNumber);
                    baseActivity.registerProcessMessage(msg);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startLogin checks both values and shows a toast if either is empty.
                String smsCode = verifyCodeInput.getText().toString();
                startLogin(phoneNumber, smsCode);
            }
        });

        backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the normal login screen and finishes this activity so that back does not
                // return here.
                ActivitySwitcher.openLoginActivity(baseActivity);
                baseActivity.finish();
            }
        });
        onlineServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click with code 10253 before opening the fixed address in the in-app
                // browser.
                StatsReporter.report(10253, 0);
                ActivitySwitcher.openWebBrowser(baseActivity, "http://cs.chatapp.example", baseActivity.getString2(R.string.duoyiyun_consult_center), 13, true, false);

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        adjustVerifyHintSize();
    }

    /**
     * Runs after layout via post. It shrinks the text 1px at a time until the hint fits the screen
     * width minus 220sp and 16dp, or the size reaches 1px. Example: 1080px at density 3 gives
     * 1080 - 660 - 48 = 372px. The
     * size is applied only if it changed.
     */
    private void adjustVerifyHintSize() {
        verifyCodeInput.post(new Runnable() {
            @Override
            public void run() {
                float size = verifyCodeInput.getTextSize();
                String hint = baseActivity.getString2(R.string.please_input_verify_code);
                Paint paint = verifyCodeInput.getPaint();
                DisplayMetrics dm = baseActivity.getResources().getDisplayMetrics();
                float width = dm.widthPixels - TextAvatar.spToPx(baseActivity, 220.0F) - TextAvatar.dpToPx(baseActivity, 16.0F);
                boolean useSmallerSize = false;
                while (paint.measureText(hint) > width && size > 1.0f) {
                    size -= 1.0f;
                    paint.setTextSize(size);
                    useSmallerSize = true;
                }
                if (useSmallerSize) {
                    verifyCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        });
    }

    /**
     * Sends sub-command 13 flagged with whether the request comes from the recent view; startLogin
     * always passes true.
     */
    private void requestLoginCheck(boolean isRecentView) {
        LoginMessage msg = LoginMessage.create(13);
        msg.setInRecentView(isRecentView);
        baseActivity.registerProcessMessage(msg);
    }

    /**
     * Order matters here. The login check goes out first, then the keyboard closes, syncing is
     * disabled and sub-command 8 is sent before resetAllData runs, and only then is the login
     * packet registered. The SMS code travels as the packet's password, with verify type 1 when
     * the last code request returned result 0 and 4 otherwise.
     */
    private void startLogin(String account, String smsCode) {
        if (TextUtils.isEmpty(account)) {
            baseActivity.showToast(baseActivity.getString2(R.string.please_enter_account));
        } else if (TextUtils.isEmpty(smsCode)) {
            baseActivity.showToast(baseActivity.getString2(R.string.please_enter_sms_verify_code));
        } else {
            TaltevanLog.info("debug_trace", "PhoneVerifyView:startLogin:130:");
            requestLoginCheck(true);
            baseActivity.closeSoftInput(verifyCodeInput);
            loadingDialog = new LoadingDialog(baseActivity);
            loadingDialog.setMessage(baseActivity.getString2(R.string.signing_on));
            baseActivity.getMainApp().setSyncEnabled(false);
            baseActivity.registerProcessMessage(LoginMessage.create(8));
            baseActivity.getMainApp().resetAllData();
            int loginType = 4;
            if (smsCodeState == BooleanExtended.TRUE) {
                loginType = 1;
            }

            PmLoginPacket msg = PmLoginPacket.create();
            msg.setClassName(baseActivity.getActivityClassName());
            msg.setAccount(account);
            msg.setPassword(smsCode);
            msg.setUserInputPassword(false);
            msg.setLoginMode((byte) 1);
            msg.setVerifyType((byte) loginType);
            msg.setUserId(null);
            msg.setFlagB(true);
            msg.setRelogin(true);
            msg.setPassType(1);
            msg.setModeC((byte) 1);
            msg.setAutoLogin(false);

            baseActivity.registerProcessMessage(msg);
            // Recorded so that sub-command 24 can match the code and handleLoginResult can log in
            // with it.
            pendingPassword = smsCode;
        }
    }

    /**
     * Logs in with the reply's digit id and pendingPassword. The history account is updated only
     * when its digit id matches the reply, copying a non-null username, a non-empty phone and a
     * non-zero login type. The account is then marked for this device and stored as the last
     * username before the dialog closes.
     */
    private void handleLoginResult(LoginMessage msg) {
        String identity = msg.getUsername();
        String digitId = msg.getDigitId();
        String phone = msg.getPhone();

        int loginType = msg.getLoginType();
        boolean needJump = msg.isLoginJumpEnabled();
        msg.isPersonalAccount();
        msg.isCommercialVisitor();
        baseActivity.getMainApp().loginAccount(digitId, pendingPassword, true, true);
        AppInitHelper.updateDigitId(MainApp.getInstance(), digitId);
        AccountObject account = baseActivity.getMainApp().getHistoryUser();
        // A set jump flag turns on auto-login for the stored account, and below it also decides
        // whether to leave this screen.
        if (needJump) {
            account.setAutoLogin(true);
        }
        if (!TextUtils.isEmpty(digitId) && digitId.equals(account.getDigitId())) {
            if (identity != null) {
                account.setUsername(identity);
            }
            if (!TextUtils.isEmpty(phone)) {
                account.setPhone(phone);
            }
            if (loginType != 0) {
                account.setLoginType(loginType);
            }
        }
        TaltevanLog.info("loginInfo", "SimplePM.SUB_NOTIFYLOGIN, 保存历史数据 , username=" + identity + " digitID=" + digitId + " type=" + loginType);
        baseActivity.getMainApp().clearLoginState();
        baseActivity.getMainApp().getPrefsHolder().markDevice(account.getDigitId());
        String mDigitID = account.getDigitId();
        if (!TextUtils.isEmpty(mDigitID)) {
            baseActivity.getMainApp().getPrefsHolder().setLastUsername(mDigitID);
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Navigation happens only when isLoggedIn reports false and the jump flag is set: the
        // advert guide or the main screen opens and this activity finishes.
        if (!baseActivity.getMainApp().isLoggedIn()) {
            if (needJump) {
                if (baseActivity.getMainApp().shouldShowAdvert()) {
                    ActivitySwitcher.openAdvertGuide(baseActivity);
                } else {
                    ActivitySwitcher.openMainActivityDefault(baseActivity);
                }
                baseActivity.finish();
            }
        }
    }

    private void handleLoginError(LoginMessage msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Return code -22 opens a web page formatted from the base URL, the verify code and the
        // username, then goes back. Any other failure shows the server's reason if one was given.
        int retCode = msg.getLoginReturnType();
        String errorMsg = msg.getLoginFailReason();
        if (retCode == -22) {
            String url = String.format(baseActivity.getString2(R.string.register_second_step), UrlConfig.getWebBaseUrl(), msg.getVerifyCode(), msg.getUsername());
            ActivitySwitcher.openWebBrowser(baseActivity, url, baseActivity.getString2(R.string.duoyiyun_inc_reg), 5, true, false);
            baseActivity.onBackPressed();
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                baseActivity.showToast(errorMsg);
            }
        }
    }

    @Override
    protected void registerHandlers() {
        // Type-6 messages are decoded to LoginMessage, and sub-commands not listed fall to default
        // and are ignored.
        registerHandler(6, new MessageHandlers.MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                LoginMessage model = LoginMessage.fromBundle(msg.getData());
                switch (model.getSubCMD()) {
                    case 23: {
                        String phone = model.getPhone();
                        // Replies for a different phone number are only logged, so they cannot
                        // change this screen's state.
                        if (!TextUtils.isEmpty(phone) && phone.equals(phoneNumber)) {
                            String data = model.getVerifyCodeRequest();
                            if (!TextUtils.isEmpty(data)) {
                                String tip = "";
                                int retCode = -1;
                                int remindTime = 0;
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(data);
                                    retCode = object.optInt("result", -1);
                                    tip = object.optString("message", "");
                                    // Results 0 and 4 start the countdown with remind_time and
                                    // focus the input. Any other result resets smsCodeState,
                                    // starts the countdown with 0 and shows the message or a
                                    // generic failure text. Example: {"result":4,"remind_time":60}
                                    // sets FALSE and starts the countdown with 60.
                                    if (retCode == 0 || retCode == 4) {
                                        smsCodeState = retCode == 0 ? BooleanExtended.TRUE : BooleanExtended.FALSE;
                                        remindTime = object.optInt("remind_time", 0);
                                        verifyCodeInput.requestFocus();
                                    } else {
                                        smsCodeState = BooleanExtended.UNDEFINE;
                                        if (TextUtils.isEmpty(tip)) {
                                            tip = baseActivity.getString2(R.string.get_fail);
                                        }
                                    }

                                    if (countdownButton != null) {
                                        countdownButton.start(remindTime);
                                    }
                                    baseActivity.showToast(tip);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            TaltevanLog.info("debug_trace", "PhoneVerifyView:onBackGroundMsg:209:phoneNumber=" + phone);
                        }
                    }
                    break;
                    case 0:
                        handleLoginResult(model);
                        break;
                    case 2:
                        handleLoginError(model);
                        break;
                    case 24: {
                        String code = model.getVerifyCode();
                        String serverPass = model.getPassword();
                        // When the reply's verify code equals the code last submitted, the
                        // returned password replaces it, so handleLoginResult logs in with the
                        // server value; a mismatch is only logged.
                        if (!TextUtils.isEmpty(code) && code.equals(pendingPassword)) {
                            pendingPassword = serverPass;
                        } else {
                            TaltevanLog.info("debug_trace", "PhoneVerifyView:onBackGroundMsg:331:");
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }
}
