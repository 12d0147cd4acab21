/*
 * Confirms a desktop login from a scanned QR token. The confirm button sends a second-type
 * QrCodeResultPM carrying the token. The command 46 listener reacts only to subcommand 2 replies:
 * when getSixth is true it opens the main activity, otherwise it shows getFifth as a toast.
 */
package com.taltevan.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.QrCodeResultPM;

import im.taltevan.R;

public class QRCodeLoginItem extends QRCodeBaseItem {
    /**
     * Token from the scanned QR code, passed unchanged into the login request.
     */
    private String mToken;

    public QRCodeLoginItem(String token) {
        super(R.string.scan_qrcode_login);
        mToken = token;
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity act) {
        act.registerCmdListener(46, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                QrCodeResultPM info = QrCodeResultPM.fromBundle(msg.getData());
                switch (info.getSubCMD()) {
                    // The reply is not matched against mToken; whichever subcommand 2 reply
                    // arrives while registered decides the result.
                    case 2:
                        if (info.getSixth()) {
                            ActivitySwitcher.openMainActivityDefault(mAct);
                        } else {
                            act.showToast(info.getFifth());
                        }
                        break;
                    // Other subcommands on command 46 fall here and are ignored by this screen.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mTvInfo.setText(R.string.pc_confirm_login);
        mBtnConfirm.setText(R.string.login_pc_inc);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.registerProcessMessage(QrCodeResultPM.createSecondType(mToken));
            }
        });
    }
}
