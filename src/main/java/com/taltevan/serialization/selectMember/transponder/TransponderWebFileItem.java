/*
 * Forwards a file already known to the file data source, identified by key id, to every chosen
 * recipient in a single sendWebFiles call.
 */
package com.taltevan.serialization.selectMember.transponder;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.util.LinkedList;

public class TransponderWebFileItem extends TransponderItemBase {
    private int mKeyId;

    public TransponderWebFileItem(int keyId) {
        mKeyId = keyId;
    }

    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        LinkedList<String> conversationList = new LinkedList<>();
        for (int i = 0; i < members.size(); i++) {
            // Uses the map keys, in map order; realConfirmSingle sets each key to the member's own
            // key.
            String uniqueKey = members.keyAt(i);
            conversationList.add(uniqueKey);
        }
        mAct.getMainApp().getFileDataSource().sendWebFiles(mAct, mKeyId, conversationList);
        return true;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        FileDataSource.FileInfo info = mAct.getMainApp().getFileDataSource().getFileInfo(mKeyId);
        // An unknown key id leaves the dialog text unchanged, which is empty by default.
        if (info != null) {
            mDialogStr = mAct.getString2(R.string.transmit_file) + info.getName();
        }
    }
}
