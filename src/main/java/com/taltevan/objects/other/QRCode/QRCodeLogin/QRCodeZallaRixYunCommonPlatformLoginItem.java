/*
 * Confirms a login to a named platform from a scanned QR code, putting the platform name into the
 * prompt and button texts. While the activity is active, tapping confirm sends a subcommand 6
 * QrCodeResultPM whose seventh field is the platform QR ID. The command 46 listener accepts
 * subcommand 6 replies only when their seventh field equals that ID. It shows any non-empty
 * getFifth text as a toast and then opens the main activity.
 */
package com.taltevan.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.QrCodeResultPM;

import im.taltevan.R;

public class QRCodeZallaRixYunCommonPlatformLoginItem extends QRCodeBaseItem {
    /**
     * Ties replies to this screen: a subcommand 6 reply carrying a different ID is ignored.
     */
    private String mPlatformQrId;
    private String mPlatformName;

    public QRCodeZallaRixYunCommonPlatformLoginItem(String qrId, String name) {
        super(R.string.scan_qrcode_login);
        mPlatformQrId = qrId;
        mPlatformName = name;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Both format strings get the platform name as the value for their placeholder.
        mTvInfo.setText(String.format(mAct.getString2(R.string.platform_login_confirm), mPlatformName));
        mBtnConfirm.setText(String.format(mAct.getString2(R.string.login_platform), mPlatformName));
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only while the activity is active, so taps on an inactive
                // screen send nothing.
                if (mAct.isActive()) {
                    QrCodeResultPM pm = QrCodeResultPM.createWithSubCmd(6);
                    pm.setSeventh(mPlatformQrId);
                    mAct.registerProcessMessage(pm);
                }
            }
        });
    }


    @Override
    protected void registerBackgroundMsgHandler(BaseActivity act) {
        act.registerCmdListener(46, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                QrCodeResultPM info = QrCodeResultPM.fromBundle(msg.getData());
                switch (info.getSubCMD()) {
                    case 6:
                        // With a null or empty ID no reply can match, so this screen never
                        // navigates on its own.
                        if (!TextUtils.isEmpty(mPlatformQrId)) {
                            String qrId = info.getSeventh();
                            if (mPlatformQrId.equals(qrId)) {
                                String error = info.getFifth();
                                // An error text does not stop navigation: the toast is shown and
                                // the main activity is still opened after it.
                                if (!TextUtils.isEmpty(error)) {
                                    mAct.showToast(error);
                                }
                                ActivitySwitcher.openMainActivityDefault(mAct);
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
