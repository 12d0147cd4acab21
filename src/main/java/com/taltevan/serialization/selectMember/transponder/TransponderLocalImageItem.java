/*
 * Forwards picked local images to each chosen recipient as one photo batch per recipient.
 * initDialog shows a single image as a preview, or a count when there are several. transmit queues
 * a ProcessMessage for each member with the same list and original flag, then resets the shared
 * photo selection holder.
 */
package com.taltevan.serialization.selectMember.transponder;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.util.List;

public class TransponderLocalImageItem extends TransponderItemBase {
    private List<ImageItem> mImageItemList;
    private boolean mIsOriginal;

    public TransponderLocalImageItem(List<ImageItem> imageItemList, boolean isOriginal) {
        mImageItemList = imageItemList;
        mIsOriginal = isOriginal;
    }


    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        PhotoSelectHolder selectHolder = mAct.getMainApp().getPhotoSelectHolder();
        for (int i = 0; i < members.size(); i++) {
            String uniqueKey = members.valueAt(i).getKey();
            ProcessMessage pm = ProcessMessage.createPhotoBatch(false, uniqueKey, mImageItemList, mIsOriginal);
            mAct.registerProcessMessage(pm);
        }
        // The reset happens once per transmit, after every batch has been queued.
        selectHolder.reset();
        return true;
    }


    @Override
    protected void initDialog() {
        super.initDialog();
        // One image sets only the path, which displayTransDialog decodes into a scaled preview
        // because no URL is set. Any other size, including 0, shows the count plus the suffix.
        if (mImageItemList.size() == 1) {
            mDialogImagePath = mImageItemList.get(0).getMediaPath();
        } else {
            mDialogStr = "" + mImageItemList.size() + mAct.getString2(R.string.multi_share_image_suffix);
        }
    }

}
