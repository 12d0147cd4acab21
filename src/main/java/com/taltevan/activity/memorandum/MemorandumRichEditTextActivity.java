package com.taltevan.activity.memorandum;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.BaseView;

import im.taltevan.R;

/**
 * Writes a memo ("from_type"). The first commit holds no view for this page, so it shows its title over an empty page.
 */
public class MemorandumRichEditTextActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        BaseView content = new BaseView();
        content.setActivity(this);
        content.setLayoutId(R.layout.blank_page);
        setToolbarContent(content);
        setTitle(R.string.add_memo);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
