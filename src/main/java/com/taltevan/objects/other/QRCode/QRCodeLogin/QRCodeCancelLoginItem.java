/*
 * Screen shown while a desktop session is logged in, letting the user end it. When the activity is
 * active, the confirm button asks for confirmation in a dialog, and the dialog's exit button sends
 * an empty LoginMessage. The command 6 listener watches subcommand 34 replies and leaves the
 * screen with backWithRelease once isPcOnline is false.
 */
package com.taltevan.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class QRCodeCancelLoginItem extends QRCodeBaseItem {
    public QRCodeCancelLoginItem() {
        super(R.string.title_pc_already_login);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mTvInfo.setText(R.string.pc_already_login);
        mBtnConfirm.setText(R.string.quit_pc_inc);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only while the activity is active, so a tap on an inactive
                // screen does nothing.
                if (mAct.isActive()) {
                    new Dialog.DialogBuilder(mAct).setMessage(R.string.sure_quit_pc_inc).setPositiveButton(R.string.exit, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            mAct.registerProcessMessage(LoginMessage.createEmpty());
                            return true;
                        }
                    }).setNegativeButton(R.string.cancel).show();
                }
            }
        });
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity act) {
        act.registerCmdListener(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                LoginMessage info = LoginMessage.fromBundle(msg.getData());
                switch (info.getSubCMD()) {
                    case 34:
                        // If the desktop is still online, control falls through to the empty
                        // default and the screen stays open.
                        if (!info.isPcOnline()) {
                            mAct.backWithRelease();
                            return;
                        }
                    default:
                }
            }
        });
    }
}
