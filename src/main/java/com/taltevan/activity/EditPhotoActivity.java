/*
 * Opens a photo-editing view built from three intent extras: file path, edit type and jump type.
 * Depending on the system auto-rotate setting, it locks portrait and attaches the view with its
 * title. The toolbar home item is routed to handleBackKey, which asks the view to confirm the
 * exit. Only when the view reference is gone does it fall back to onHomeSelected, which marks the
 * page releasable and returns to the previous activity.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.EditPhotoView;

import im.taltevan.R;

/**
 * 编辑照片界面
 */
public class EditPhotoActivity extends BaseActivityWithToolBar {

    private Intent intent;
    private Bundle extras;

    private EditPhotoView photoView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(EditPhotoActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        intent = getIntent();
        extras = intent.getExtras();
        // Requires the intent to carry extras; with none, extras is null and this call throws
        // before any content is set.
        photoView = EditPhotoView.create(this, extras.getString("file_path"), extras.getInt("photo_edit_type"), extras.getInt("jump_type"));

        try {
            // Auto-rotate values 0 and 1 both lock portrait and attach the view, as does a missing
            // setting. Any other value leaves the page without content or title.
            int flag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            switch (flag){
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setToolbarContent(photoView);
                    setTitle(R.string.edittitle);
                    break;
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setToolbarContent(photoView);
                    setTitle(R.string.edittitle);
                    break;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setToolbarContent(photoView);
            setTitle(R.string.edittitle);
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackKey();
                break;
        }
        // Every item id is reported as handled, not only home, so no selection is passed on by
        // returning false.
        return true;
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {
    }

    @Override
    protected boolean handleBackKey() {
        // photoView is only cleared in onDestroy, so while the page is live the view decides
        // whether and how to leave.
        if(photoView!=null){
            photoView.confirmExit();
        }else{
            onHomeSelected();
        }
        return true;
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void onLayoutReady() {

    }

    /**
     * Empty overrides with no super call, so the base pause and stop handling does not run for
     * this page.
     */
    @Override
    protected void basePause(){

    }

    @Override
    protected void baseStop() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoView = null;
    }
}
