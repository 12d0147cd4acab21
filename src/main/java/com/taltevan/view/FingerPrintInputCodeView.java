package com.taltevan.view;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;

import im.taltevan.R;

/**
 * Content of the fingerprint dialog of the lock-code screen: asks for a fingerprint. create
 * hands the dialog the finished view.
 */
@ViewLayoutId(R.layout.finger_print_input_code_view)
public class FingerPrintInputCodeView extends BaseView {

    public static View create(BaseActivity activity) {
        FingerPrintInputCodeView view = new FingerPrintInputCodeView();
        view.setActivity(activity);
        view.initView();
        return view.getView();
    }
}
