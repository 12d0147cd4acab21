/*
 * Holds the views and the save action shared by the group and personal QR screens, which open in
 * QRCodeDetailActivity. Subclasses call initView first to bind the name, ID, avatar and QR views,
 * then fill them. Tapping the save area reports a stats event, renders the content area to a
 * bitmap, saves it and shows a toast for the outcome.
 */
package com.taltevan.objects.other.QRCode.QRCodeInfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.misc.BitmapUtil;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objects.other.BaseItem;

import im.taltevan.R;

public class QRCodeInfoBaseItem extends BaseItem {
    /**
     * Side length passed for the QR image; subclasses also derive 80 from it as 600 * 80 / 600.
     */
    static final int QROCE_WIDTH_AND_HEIGHT = 600;
    /**
     * Transient, so Java serialization skips these views; they are null until initView binds them.
     */
    transient TextView mTvName;
    transient TextView mTvId;
    transient ImageView mIvHead;
    transient ImageView mIvQRCode;

    QRCodeInfoBaseItem(int titleId) {
        super(titleId);
    }

    public void initView(View view) {
        mTvName = view.findViewById(R.id.nameTv);
        mTvId = view.findViewById(R.id.idTv);
        mIvHead = view.findViewById(R.id.headIv);
        mIvQRCode = view.findViewById(R.id.qrCodeIv);

        View saveView = view.findViewById(R.id.saveRl);
        View contentView = view.findViewById(R.id.contentRl);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10033, 0);
                // The bitmap is taken from the content area at tap time, so it holds whatever the
                // subclass has drawn there by then.
                boolean result=FileIntentUtil.saveBitmap(mAct, BitmapUtil.fromView(contentView));
                // A true save result shows copy_success2, otherwise save_fail_unknown.
                mAct.showToastRes(result ? R.string.copy_success2 : R.string.save_fail_unknown);
            }
        });
    }

    @Override
    protected Class<? extends com.taltevan.activity.BaseActivity> getActivityClass() {
        return com.taltevan.activity.QRCodeDetailActivity.class;
    }
}
