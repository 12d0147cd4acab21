/*
 * Wraps one QR login item in a view. create stores the item, then setActivity registers the
 * activity with it. onCreateView passes the inflated root to the item's initView, which fills the
 * layout.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.QRCodeLoginActivity;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;

import im.taltevan.R;

public class QRCodeLoginView extends BaseView {

    private QRCodeBaseItem loginItem;
    private QRCodeLoginActivity loginActivity;

    public QRCodeLoginView() {
        super();
        setLayoutId(R.layout.activity_qrcode_login);
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        this.loginActivity = (QRCodeLoginActivity) activity;
        // loginItem must be assigned first, as create does; calling this on a view from the bare
        // constructor dereferences null.
        this.loginItem.registerActivity(activity);
    }

    public static QRCodeLoginView create(BaseActivity activity, QRCodeBaseItem loginItem) {
        QRCodeLoginView view = new QRCodeLoginView();
        view.loginItem = loginItem;
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs only after the base call has inflated rootView.
        loginItem.initView(rootView);
        return rootView;
    }
}
