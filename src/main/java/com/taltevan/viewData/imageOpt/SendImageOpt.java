/*
 * Picker options for the ordinary chat send; they work like SafeChatSendImageOpt but use
 * ProcessMessage and switchToChatActivity. Selected items go out as one photo batch registered on
 * the activity, and the upload dialog follows. Back from preview returns to the chat with the
 * title and subtitle from the shared PhotoSelectHolder. A dismissed preview reopens the album with
 * this object.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import java.lang.ref.WeakReference;

public class SendImageOpt extends DefaultImageOpt {

    @Override
    protected ImageSendConfig createUiParams() {
        TaltevanLog.info("picker_dev", "SendImageOpt:initPhotoUIParams:25:");
        return new PhotoSendConfig.PhotoSendBuilder().build();
    }


    @Override
    public void onPreviewBackPressed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.error("picker_dev", "SendImageOpt:onAlbumBackActivity:46:");
            return;
        }
        // getTitleAndSubtitle must return at least two entries: index 0 is used as the title and
        // index 1 as the subtitle.
        String[] titles = MainApp.getInstance().getPhotoSelectHolder().getTitleAndSubtitle();
        ActivitySwitcher.switchToChatActivity(wrBaseActivity.get(), titles[0], titles[1]);
    }

    @Override
    public void onPreviewDismissed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.error("picker_dev", "SendImageOpt:onSelectClickItemFirst:56:");
            return;
        }
        ActivitySwitcher.openPhotoAlbum(wrBaseActivity.get(), this);
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> wrBaseActivity) {
        // The batch takes true, the holder's title, the selected items and the inherited
        // sendOriginal flag; this method does not check whether the activity is still valid.
        ProcessMessage msg = ProcessMessage.createPhotoBatch(true,
                MainApp.getInstance().getPhotoSelectHolder().getTitle(),
                mediaData.getSelectedItems(),
                sendOriginal);
        wrBaseActivity.get().registerProcessMessage(msg);
        showUploadDialog(wrBaseActivity);
    }


    @Override
    public void onPreviewItemRemoved(ImageItem current, WeakReference<BaseActivity> wrBaseActivity) {
        TaltevanLog.info("picker_dev", "SendImageOpt:onPreviewItemFirst:62:");
        // On removal the chat opens with the holder's title and an empty subtitle, unlike the back
        // path. The screen is popped before the base removal handling runs.
        ActivitySwitcher.switchToChatActivity(wrBaseActivity.get(), MainApp.getInstance().getPhotoSelectHolder().getTitle(), "");
        wrBaseActivity.get().onBackPressed();
        super.onPreviewItemRemoved(current, wrBaseActivity);

    }

}
