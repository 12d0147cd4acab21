/*
 * Single-select picking whose actions forward the selection straight to the current chat as files.
 * The bottom bar and the send button both call forwardSelected, release the media data and switch
 * to the chat whose hash key the chat manager holds, with an empty id. Removing an item returns to
 * the chat named by the holder and then runs the default removal handling.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ActivityUtils;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import java.lang.ref.WeakReference;

public class SingleSendOpt extends DefaultImageOpt {


    @Override
    protected ImageSendConfig createUiParams() {
        return new PhotoSendConfig.PhotoSendBuilder()
                .withShowSendButton(false)
                .withShowSelectCount(true)
                .withAllowMultiSelect(false)
                .build();
    }

    @Override
    public void onPreviewBottomAction(int nBottomType, String strFilePath, WeakReference<BaseActivity> activity) {
        // Every bottom type is handled the same way, no file-existence check runs first, and
        // navigation goes ahead even when forwardSelected finds nothing selected.
        if(!ActivityUtils.isInvalid(activity)) {
            // 转发所选图片后回到目标聊天界面
            forwardSelected(activity.get());
            MainApp.getInstance().getActivityStack().finishPhotoActivities();
            // forwardSelected reads its paths from mediaData, so it has to run before this
            // release.
            mediaData.release();
            String name = MainApp.getInstance().getChatMsgManager().getHashKey();
            ActivitySwitcher.switchToChatActivity(activity.get(), name, "");
            activity.get().finish();
        }
    }

    @Override
    public void onPreviewSendBtnClick(WeakReference<BaseActivity> actRef) {
        // Unlike the bottom action, this path neither closes the photo screens nor finishes the
        // current activity.
        if(!ActivityUtils.isInvalid(actRef)){
            forwardSelected(actRef.get());
            String name = MainApp.getInstance().getChatMsgManager().getHashKey();
            mediaData.release();
            ActivitySwitcher.switchToChatActivity(actRef.get(), name, "");
        }
    }

    @Override
    public void onPreviewItemRemoved(ImageItem imageSelectedInfo, WeakReference<BaseActivity> activity) {
        // The title is read before super resets the holder. super acts only if the activity is
        // still valid, but the two calls here use activity.get() directly, so the activity must
        // still exist.
        String name = MainApp.getInstance().getPhotoSelectHolder().getTitle();
        ActivitySwitcher.switchToChatActivity(activity.get(), name, "");
        activity.get().onBackPressed();
        super.onPreviewItemRemoved(imageSelectedInfo, activity);
    }
}
