/*
 * Picker options for adding pictures to a memo, with a cap of 50 pictures in total. The caller
 * passes the number already in the memo through setCount. createUiParams turns that number into
 * the remaining room, and release sets it back to 0. Back and bottom actions from preview are
 * switched on an operation code and mostly lead to the memorandum rich edit screen, with -1, 2 or
 * 3 as its second argument. Every routing method returns at once if the weakly held activity is no
 * longer valid.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.viewData.mediadata.MediaItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import im.taltevan.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MemoAddPicOpt extends DefaultImageOpt {
    /**
     * Number of pictures already in the memo; it stays 0 until setCount is called and returns to 0
     * on release.
     */
    int count = 0;

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected ImageSendConfig createUiParams() {
        // Remaining room under the fixed cap of 50, read at the moment the config is built, so
        // setCount must come first. With count 12 the picker allows 38 more. There is no clamping:
        // count 50 gives 0 and count 55 gives -5.
        int maxCount = 50 - count;
        // The message always quotes the total cap of 50, not the remaining maxCount.
        String maxAddPicMessage = String.format(MainApp.getInstance().getResString(R.string.metion_memo_max_add_pic_size), 50);
        String title = MainApp.getInstance().getResString(R.string.add);
        return new PhotoSendConfig.PhotoSendBuilder()
                .withShowSelectCount(true)
                .withShowSendButton(false)
                .withSendText(title)
                .withMaxUploadMessage(maxAddPicMessage)
                .withMaxCount(maxCount)
                .build();
    }

    @Override
    public void onPreviewBackAction(int operation, WeakReference<BaseActivity> wrBaseActivity) {

        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Code 0 reopens the album with this same object as its options, codes 2 and 3 leave for
        // the memo editor, and any other code goes to photo select.
        switch (operation) {
            case 0: {
                ActivitySwitcher.openPhotoAlbum(wrBaseActivity.get(), this);
                break;
            }
            case 2:
            case 3: {
                // The shared PhotoSelectHolder is reset both before and after the switch to the
                // memo editor.
                MainApp.getInstance().getPhotoSelectHolder().reset();
                ActivitySwitcher.openMemorandumRichEdit(wrBaseActivity.get(), -1);
                MainApp.getInstance().getPhotoSelectHolder().reset();
                break;
            }
            default: {
                ActivitySwitcher.openPhotoSelect(wrBaseActivity.get());
            }
            break;
        }
    }

    @Override
    public void onPreviewSendBtnClick(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // The send button opens the memo editor with 2 and does nothing else.
        ActivitySwitcher.openMemorandumRichEdit(wrBaseActivity.get(), 2);

    }

    @Override
    public void onPreviewBottomAction(int operation, String path, WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Codes 0 and 3 open the memo editor and then pop this screen with onBackPressed. Code 2
        // does the same after running scanFirstMedia. Any other code does nothing.
        switch (operation) {
            case 0:
            case 3: {
                ActivitySwitcher.openMemorandumRichEdit(wrBaseActivity.get(), -1);
                wrBaseActivity.get().onBackPressed();
                break;
            }
            case 2: {
                scanFirstMedia();
                ActivitySwitcher.openMemorandumRichEdit(wrBaseActivity.get(), -1);
                wrBaseActivity.get().onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Notifies the media scanner about the first item of mediaData, and only when image backup is
     * on. A null or empty list, or a null first item, skips the scan, and items after the first
     * are never scanned.
     */
    private void scanFirstMedia() {
        if (MainApp.getInstance().isImageBackupEnabled()) {
            List<MediaItem> list = mediaData.getList();
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                String path = list.get(0).getMediaPath();
                File f = new File(path);
                FileIntentUtil.notifyMediaScanner(MainApp.getInstance(), f);
            }

        }
    }


    @Override
    public void onOpenAlbum(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        ActivitySwitcher.openMemorandumRichEdit(wrBaseActivity.get(), 3);
    }


    @Override
    public void onSendFromPreview(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Sending from preview and opening the album both lead to the memo editor with the same
        // argument 3.
        ActivitySwitcher.openMemorandumRichEdit(wrBaseActivity.get(), 3);
    }

    @Override
    public void release() {
        // The base release runs first and count is reset afterwards, so a reused object offers the
        // full 50 unless setCount is called again before the next createUiParams.
        super.release();
        count = 0;
    }
}
