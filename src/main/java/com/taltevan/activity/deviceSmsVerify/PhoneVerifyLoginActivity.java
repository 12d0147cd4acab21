/*
 * Login verification screen that shows PhoneVerifyLoginView without a toolbar, through
 * BaseActivity.showView, filled with the bound phone number from the intent. Its home, pause and
 * stop hooks do nothing.
 */
package com.taltevan.activity.deviceSmsVerify;

import android.os.Bundle;

import com.taltevan.activity.BaseActivity;
import com.taltevan.view.deviceSmsVerify.PhoneVerifyLoginView;

public class PhoneVerifyLoginActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        PhoneVerifyLoginView view = PhoneVerifyLoginView.create(this);
        Bundle args = this.getIntent().getExtras();
        // Without extras the phone number is never set. With extras but no KEY_BIND_PHONE_NUM,
        // getString passes null.
        if (args != null) {
            //设置绑定的手机号
            view.setPhoneNumber(args.getString("KEY_BIND_PHONE_NUM"));
        }

        showView(view);
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onHomeSelected() {

    }

    @Override
    protected void basePause() {

    }

    @Override
    protected void baseStop() {

    }
}
