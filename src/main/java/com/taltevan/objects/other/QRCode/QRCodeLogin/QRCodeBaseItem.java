/*
 * Base for the QR login confirmation screens, which open in QRCodeLoginActivity. It binds the info
 * text and confirm button that each subclass labels and wires.
 */
package com.taltevan.objects.other.QRCode.QRCodeLogin;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltevan.objects.other.BaseItem;

import im.taltevan.R;

public abstract class QRCodeBaseItem extends BaseItem {
    /**
     * Transient and bound only in initView, so subclasses must call super.initView before touching
     * them.
     */
    transient TextView mTvInfo;
    transient Button mBtnConfirm;

    QRCodeBaseItem(int titleId) {
        super(titleId);
    }

    public void initView(View view) {
        mTvInfo = view.findViewById(R.id.infoTv);
        mBtnConfirm = view.findViewById(R.id.confirmBtn);
    }

    @Override
    protected Class<? extends com.taltevan.activity.BaseActivity> getActivityClass() {
        return com.taltevan.activity.QRCodeLoginActivity.class;
    }
}
