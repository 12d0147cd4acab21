/*
 * Full-screen image viewer with the toolbar hidden and a black status bar. Extras give the start
 * index, whether images come from a chat, the attachment file id list and a source type, and they
 * are read before the view is built from them. Back clears the shared adapter cache and leaves
 * like home. Chat images reopen the chat image page with the chat image loader's keyword. Other
 * images return to the previous activity, and back handling follows. The view is released on
 * destroy.
 */
package com.taltevan.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.adapter.ImagePagerFromAllImgAdapter;
import com.taltevan.view.ImagePreviewView;

import im.taltevan.R;

import java.util.ArrayList;

/**
 * 图片预览界面
 */
public class ImagePreviewActivity extends BaseActivityWithToolBar {

    private int imageIndex;
    private ArrayList<String> attachFileIds;

    private ImagePreviewView imagePreviewView = null;
    /**
     * Starts at 4, and isChatImg at true, but initHeadMenu overwrites both from extras, where
     * missing keys give 0 and false.
     */
    private int fromType = 4;

    private boolean isChatImg = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setActivityClass(ImagePreviewActivity.class);
        setReleaseOnSwitchOut(false);

        super.onCreate(savedInstanceState);

        initHeadMenu();
        imagePreviewView = ImagePreviewView.create(this, imageIndex, isChatImg, attachFileIds,fromType);

        checkScreenOrientation();

        setToolbarContent(imagePreviewView);
        setStatusBarColor(R.color.black);
        setTitle(R.string.album);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initHeadMenu() {
        Bundle data = getIntent().getExtras();
        this.imageIndex = data.getInt("image_index");
        this.isChatImg = data.getBoolean("is_chat_img");
        this.attachFileIds = data.getStringArrayList("attach_fileIDs");
        this.fromType = data.getInt("from_type");
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    protected boolean handleBackKey() {
        ImagePagerFromAllImgAdapter.clearCache();
        onHomeSelected();
        return true;
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        if(isChatImg){
            ActivitySwitcher.openChatImage(this, getMainApp().getChatImageLoader().getKeyword());
        }else{
            switchToLastActivity();
        }
        onBackPressed();
    }


    @Override
    public void onDestroy() {
        if (imagePreviewView != null){
            imagePreviewView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {

        setToolbarVisible(false);
    }
}
