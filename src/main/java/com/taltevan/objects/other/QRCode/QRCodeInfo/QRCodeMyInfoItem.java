/*
 * Shows the signed-in user's own name, ID, avatar and QR image in the shared QR layout, with the
 * QR content built from the user ID. Nothing is filled if the app has no user view data.
 */
package com.taltevan.objects.other.QRCode.QRCodeInfo;

import android.graphics.Color;
import android.view.View;

import com.taltevan.objects.other.QRCode.QRCodeData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import zxing.c.d;

public class QRCodeMyInfoItem extends QRCodeInfoBaseItem {

    public QRCodeMyInfoItem() {
        super(R.string.my_qr_code);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        UserViewData myInfoData = mAct.getMainApp().getUserViewData();
        if (myInfoData != null) {
            mTvName.setText(myInfoData.getText());
            mTvId.setText(String.format(mAct.getString2(R.string.id_str), myInfoData.getUserId()));
            myInfoData.loadImage(mAct, mIvHead);
            // The user ID is turned into a URL by QRCodeData.toSingleUrl before it is passed in;
            // the last argument is 1 here, where the group item passes 0.
            mIvQRCode.setImageBitmap(d.a(QRCodeData.toSingleUrl(String.valueOf(myInfoData.getUserId())),
                    null, QROCE_WIDTH_AND_HEIGHT * 80 / 600,
                    QROCE_WIDTH_AND_HEIGHT, Color.WHITE, 1));
        }
    }
}
