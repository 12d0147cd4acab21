/*
 * Shows the first-run guide view directly through showView, without a toolbar, and lets the page
 * be released when switched out.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.view.GuidePageView;

/**
 * 首次安装，第一次登陆，打开第一次操作的引导界面
 */
public class GuidePageActivity extends BaseActivity {

    private GuidePageView guidePageView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(GuidePageActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        guidePageView = GuidePageView.create(this);
        showView(guidePageView);
    }

    @Override
    protected void onLayoutReady() {

    }
}
