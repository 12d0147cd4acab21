/*
 * Device confirmation page whose toolbar title and view mode depend on the FROM_WAY extra. It has
 * no head menu, and pressing home returns to the previous activity.
 */
package com.taltevan.activity.deviceSmsVerify;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.deviceSmsVerify.DeviceConfirmView;

import im.taltevan.R;

public class DeviceConfirmActivity extends BaseActivityWithToolBar {
    //入口标志
    public int fromWay;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        DeviceConfirmView view = DeviceConfirmView.create(this);
        setToolbarContent(view);
        // A missing extra reads as 0. Only 0 and 1 choose a title, so a value such as 2 keeps the
        // empty title set in setupToolbar while still reaching setEntryType.
        fromWay = getIntent().getIntExtra("FROM_WAY", 0);

        // 入口标志为0(默认值)时 toolbar 的名字是“安全等级”
        //                 为1时 toolbar名字是设备确认
        if (fromWay == 0) {
            setTitle(R.string.setting_security_grade);
        } else if (fromWay == 1) {
            setTitle(R.string.device_confirm);
        }

        //fromway 设置页面
        view.setEntryType(fromWay);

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
