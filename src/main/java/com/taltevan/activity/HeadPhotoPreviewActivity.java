/*
 * Previews a head image for a person, group or channel. initContent takes the selected view data
 * from the app's view-data manager and needs both it and the intent. Otherwise it returns false
 * and sets no content. In edit mode ("is_edit") the head menu shows a more button. Otherwise the
 * toolbar is hidden and the status bar turns black.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.PhotoPreviewViewForHead;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

/**
 * 头像预览界面
 */
public class HeadPhotoPreviewActivity extends BaseActivityWithToolBar {

    private int titleType;
    private boolean isEdit;

    private PhotoPreviewViewForHead photoPreview = null;

    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        setReleaseOnSwitchOut(false);
        BaseViewData viewData = getMainApp().getViewDataMgr().getSelectedViewData();
        Intent data = getIntent();
        if (viewData != null && data != null) {

            isEdit = data.getBooleanExtra("is_edit", false);

            // The view data's width is read as the title type and must be set before initHeadMenu
            // switches on it: 1 gives the group title, 8 the channel title, anything else the
            // head-icon title.
            titleType = viewData.getWidth();
            photoPreview = PhotoPreviewViewForHead.create(this);
            photoPreview.setViewData(viewData);
            setToolbarContent(photoPreview);
            initHeadMenu();
            if(!isEdit){
                setStatusBarColor(R.color.black);
            }
            return true;
        }

        return false;
    }

    private void initHeadMenu() {
        int title;
        // 1 为群，8 为频道
        switch (titleType) {
            case 1:
                title = R.string.group_head;
                break;
            case 8:
                title = R.string.channel_head;
                break;
            default:
                title = R.string.head_icon;
                break;
        }
        setTitle(title);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        if (isEdit) {
            headMenu.setItem(0, true, R.drawable.bar_btn_more);
        } else {
            setToolbarVisible(false);
        }
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoPreview = null;
    }

    @Override
    protected void onLayoutReady() {

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
