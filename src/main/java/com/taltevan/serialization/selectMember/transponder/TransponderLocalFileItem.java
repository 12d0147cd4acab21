/*
 * Forwards local files, given as paths, to each chosen recipient through the file data source.
 * initDialog describes the files in the dialog before transmit runs, and transmit sends at most
 * MAX_FILE_COUNT of them to each member.
 */
package com.taltevan.serialization.selectMember.transponder;

import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.PathUtils;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

public class TransponderLocalFileItem extends TransponderItemBase {
    public static final int MAX_FILE_COUNT = 3;
    private String[] mFilePaths;

    public TransponderLocalFileItem(String[] filePaths) {
        mFilePaths = filePaths;
    }

    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        // Truncation replaces the field, so later calls also see at most 3 paths. Example: with 5
        // paths, only the first 3 are sent to each recipient.
        if (mFilePaths.length > MAX_FILE_COUNT) {
            String[] tmpFiles = new String[MAX_FILE_COUNT];
            System.arraycopy(mFilePaths, 0, tmpFiles, 0, MAX_FILE_COUNT);
            mFilePaths = tmpFiles;
        }
        for (int i = 0; i < members.size(); i++) {
            BaseViewData viewData = members.valueAt(i);
            mAct.getMainApp().getFileDataSource().sendFiles(mAct, mFilePaths, viewData.getKey());
        }
        return true;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // This check runs in initDialog, before transmit truncates the paths, so more than 3 paths
        // turn the success toast into the limit message formatted with 3.
        if (mFilePaths.length > MAX_FILE_COUNT)
            mSuccessToastStr = String.format(mAct.getString2(R.string.max_share_files), MAX_FILE_COUNT);
        if (mFilePaths.length == 1) {
            String fileName = PathUtils.getFileName(mFilePaths[0]);
            mDialogStr = mAct.getString2(R.string.transmit_file) + fileName;
        } else {
            // Uses the count as given; for example, 2 paths show 2 followed by the multi-file
            // suffix.
            mDialogStr = "" + mFilePaths.length + mAct.getString2(R.string.multi_share_file_suffix);
        }
    }
}
