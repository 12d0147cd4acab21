/*
 * Sets the picker up for forwarding local images: multi-select with the original option already
 * checked. Sending opens the member picker with the selected items and the current send-original
 * flag instead of uploading.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ActivityUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import java.lang.ref.WeakReference;

/**
 * 转发本地图片时所使用的数据管理器
 * 
 */
public class LocalFilePreviewOpt extends DefaultImageOpt{

    @Override
    protected ImageSendConfig createUiParams() {
        TaltevanLog.info("mirror_zh", "LocalFilePreviewImageOpt:initPhotoUIParams:22:");
        // Runs from the base constructor and reads no field of this class; build dispatches to
        // PhotoSendBuilder, so the result is a PhotoSendConfig.
        ImageSendConfig photoSendConfig = new PhotoSendConfig.PhotoSendBuilder()
                .withOriginalChecked(true)
                .withAllowMultiSelect(true)
                .build();
        return photoSendConfig;
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> actRef) {
        if(ActivityUtils.isInvalid(actRef)){
            TaltevanLog.info("mirror_zh", "LocalFilePreviewImageOpt:handleSendSelectedData:32:");
        }else{
            // sendOriginal is read at click time, so the latest setOriginal value travels with the
            // items.
            ActivitySwitcher.openSelectMember(actRef.get(), new TransponderLocalImageItem(this.mediaData.getSelectedItems(), this.sendOriginal));
        }
    }
}
