/*
 * Wraps one QR code info item in a view. create stores the item, then setActivity registers the
 * activity with it. onCreateView hands the inflated root to the item's initView, so the item fills
 * in the layout itself.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.QRCodeDetailActivity;
import com.taltevan.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;

import im.taltevan.R;

public class QRCodeDetailView extends BaseView{

    private QRCodeInfoBaseItem detailItem;
    private QRCodeDetailActivity detailActivity;

    public QRCodeDetailView() {
        super();
        setLayoutId(R.layout.activity_qrcode_detail);
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        this.detailActivity = (QRCodeDetailActivity) activity;
        // detailItem must be set before this runs, as create does; on a view built with the bare
        // constructor this line dereferences null.
        this.detailItem.registerActivity(activity);
    }

    public static QRCodeDetailView create(BaseActivity activity, QRCodeInfoBaseItem infoItem) {
        QRCodeDetailView view = new QRCodeDetailView();
        view.detailItem = infoItem;
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base call inflates rootView from the layout id set in the constructor.
        detailItem.initView(rootView);
        return rootView;
    }
}
