/*
 * Phone verification page that sets up PhoneVerifyView from the FUNCTION_SWITCH and FROM_WAY
 * intent extras. It has no head menu, and pressing home returns to the previous activity.
 */
package com.taltevan.activity.deviceSmsVerify;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.deviceSmsVerify.PhoneVerifyView;

import im.taltevan.R;

public class PhoneVerifyActivity extends BaseActivityWithToolBar {

    private PhoneVerifyView phoneVerifyView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        phoneVerifyView = PhoneVerifyView.create(this);
        setToolbarContent(phoneVerifyView);

        // With no extras at all, the view keeps its own defaults. With extras but a missing key,
        // getBoolean gives false and getInt gives 0.
        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            //设置是否打开功能开关
            phoneVerifyView.setSwitchState(args.getBoolean("FUNCTION_SWITCH"));
            //设置入口
            phoneVerifyView.onIntEvent(args.getInt("FROM_WAY"));
        }

        setTitle(R.string.phone_verify);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the setup from onCreate each time the activity returns to the foreground. On
        // first start it therefore runs twice, once in onCreate and once here.
        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            //设置是否打开功能开关
            phoneVerifyView.setSwitchState(args.getBoolean("FUNCTION_SWITCH"));
            //设置入口
            phoneVerifyView.onIntEvent(args.getInt("FROM_WAY"));
        }
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {

    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
