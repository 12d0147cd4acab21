/*
 * Shows a group's name, ID, avatar and QR image in the shared QR detail layout. initView binds the
 * views through the base class and looks the group up by its hash key in the app's view data
 * manager. If the group is not there, it sends a group-info request for that key. refreshUI fills
 * the views only once mGroupViewData exists, and the command 2 listener supplies it from the
 * reply, so the screen fills in when the reply arrives.
 */
package com.taltevan.objects.other.QRCode.QRCodeInfo;

import android.graphics.Color;
import android.os.Message;
import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.IndexedViewData;

import im.taltevan.R;

import zxing.c.d;

public class QRCodeGroupInfoItem extends QRCodeInfoBaseItem {
    private String mHashKey;
    private String mGroupUrl;
    /**
     * Null until it is found in the view data manager or created by the reply handler; while it is
     * null, refreshUI leaves the views untouched.
     */
    private transient IndexedViewData mGroupViewData;

    public QRCodeGroupInfoItem(String hashKey, String groupUrl) {
        super(R.string.group_qr_code);
        mHashKey = hashKey;
        mGroupUrl = groupUrl;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mGroupViewData = (IndexedViewData) mAct.getMainApp().getViewDataMgr().findObject(mHashKey);
        if (mGroupViewData == null) {
            mAct.registerProcessMessage(GroupInfoProcess.createWithText(0, mHashKey));
        }
        refreshUI();
    }

    private void refreshUI() {
        if (mGroupViewData != null) {
            mTvName.setText(mGroupViewData.getText());
            // The ID line is formatted from getHeight of the group view data.
            mTvId.setText(String.format(mAct.getString2(R.string.id_str), mGroupViewData.getHeight()));
            mGroupViewData.loadImage(mAct, mIvHead);
            // The third argument is QROCE_WIDTH_AND_HEIGHT * 80 / 600, which is 80 with the
            // constant at 600 and scales with it; the fourth is the full 600.
            mIvQRCode.setImageBitmap(d.a(mGroupUrl, null, QROCE_WIDTH_AND_HEIGHT *
                    80 / 600, QROCE_WIDTH_AND_HEIGHT, Color.WHITE, 0));
        }
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity act) {
        act.registerCmdListener(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess request = GroupInfoProcess.fromBundle(msg.getData());
                // Replies with another subcommand, or for another group's hash key, are ignored.
                if (request.getSubCMD() != 3 || !mHashKey.equals(request.getEntryText(0))) {
                    return;
                }
                // A reply can come before the manager holds the group, so a view data is created
                // here from the hash key alone; only its text is set from the reply.
                if (mGroupViewData == null) {
                    mGroupViewData = new IndexedViewData(mHashKey);
                }
                mGroupViewData.setText(request.getThirdText(0));
                refreshUI();
            }
        });
    }
}
