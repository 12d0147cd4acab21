/*
 * Base for the forward and share flows of the member picker, where confirming a selection opens a
 * send dialog instead of sending at once. realConfirm and realConfirmSingle call the subclass's
 * initDialog to fill the dialog text, the image path or URL and the success toast, then
 * displayTransDialog shows the recipients, that text and an optional note field. The positive
 * button calls transmit, or transmitSingle in single-select mode, and sends any typed note as a
 * separate text ProcessMessage. On success it shows the toast and moves to the next activity.
 * Subclasses replace the recent and search filters through initGetMemberFilter and may set dialog
 * fields through the package setters.
 */
package com.taltevan.serialization.selectMember.transponder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.taltevan.misc.SearchFilter;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.serialization.selectMember.SelectMemberItemBase;
import com.taltevan.viewData.NorGroupViewData;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public abstract class TransponderItemBase extends SelectMemberItemBase {
    /**
     * Notes longer than this many characters are cut before sending.
     */
    private static final int MAX_SHARE_TEXT_COUNT = 4000;
    protected String mDialogStr;
    protected String mDialogImagePath;
    protected String mDialogImageUrl;
    protected String mSuccessToastStr = "";

    /**
     * Subclass constructors run after this one and may override mTitleRes.
     */
    protected TransponderItemBase() {
        mDialogStr = "";
        mTitleRes = R.string.select_transponder;
        isNeedCheckNetWork = false;
        mIsAbleSelectChannel = true;
    }

    @Override
    public final boolean realConfirm(final IndexedMap<String, BaseViewData> members) {
        // initDialog must run before the dialog is built, because displayTransDialog reads
        // mDialogStr, the image fields and mSuccessToastStr. Returning false leaves the actual
        // sending to the dialog's positive button.
        initDialog();
        displayTransDialog(members);
        return false;
    }

    @Override
    public final boolean realConfirmSingle(BaseViewData member) {
        initDialog();
        // Wraps the single member in a one-entry map keyed by its key, so single and multiple
        // selections go through the same dialog and transmit path.
        IndexedMap<String, BaseViewData> members = new IndexedMap<>();
        members.put(member.getKey(), member);
        displayTransDialog(members);
        return false;
    }

    @Override
    public boolean checkDataValid(BaseViewData member) {
        boolean ret = true;
        // Only width 1 entries are checked, and they are cast to NorGroupViewData. If
        // showFreezeWarningIfNeeded returns true, isAllowed is not called and the entry is
        // rejected; a true result from isAllowed also rejects it. All other widths are accepted.
        switch (member.getWidth()) {
            case 1: {
                NorGroupViewData groupViewData = (NorGroupViewData) member;
                if (groupViewData.showFreezeWarningIfNeeded(mAct) || groupViewData.isAllowed(mAct)) {
                    ret = false;
                }
            }
            break;
        }
        return ret;
    }

    private void displayTransDialog(final IndexedMap<String, BaseViewData> members) {
        Bitmap scaledBmp = null;
        // A URL takes precedence: the local file is decoded into a screen-scaled bitmap only when
        // no URL is set.
        if (TextUtils.isEmpty(mDialogImageUrl) && !TextUtils.isEmpty(mDialogImagePath)) {
            float picScale = ScreenInfo.getPicScale();
            scaledBmp = mAct.getMainApp().getScaledImage(mDialogImagePath, picScale);
        }
        // The title wording depends on whether exactly one recipient was chosen.
        new Dialog.DialogBuilder(mAct).setStyle(1)
                .setTitle(members.size() == 1 ? R.string.send_to_1 : R.string.send_to_2)
                .setRecipients(members.values())
                .setSubMessage(mDialogStr, R.color.text_background_gray, 2)
                .setImage(scaledBmp)
                .setImageUrl(mDialogImageUrl)
                .setInput(R.string.add_brief, (TextWatcher) null)
                .setPositiveListener(new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        boolean isSuccess = false;
                        if (isSingleSelect()) {
                            isSuccess = transmitSingle(members.first());
                        } else {
                            isSuccess = transmit(members);
                        }
                        // 执行转发后，仍需要发送普通文字给后台
                        String text = dialog.getInputText();
                        // The note is sent even when transmit returned false; blank or
                        // whitespace-only notes are skipped.
                        if (!TextUtils.isEmpty(text.trim())) {
                            notifyBGSendTextMsg(members, text);
                        }
                        // Only success shows the toast (when it is non-empty) and switches
                        // activity, so a failed transmit leaves the user on the picker.
                        if (isSuccess) {
                            if (!TextUtils.isEmpty(mSuccessToastStr)) {
                                mAct.showToast(mSuccessToastStr);
                            }
                            switchToNextActivity();
                        }
                        return true;
                    }
                }).setNegativeListener(new Dialog.ButtonClickListener() {
            @Override
            public boolean onClick(Dialog dialog) {
                return true;
            }
        }).show();
    }

    protected abstract boolean transmit(IndexedMap<String, BaseViewData> members);

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        // These replace whatever super set, so subclasses that change filter flags must do it
        // after calling this method.
        mRecentFilter = SearchFilter.getFilterRecentForTransponder();
        mSearchFilter = SearchFilter.getSearchFilterTransponder();
    }

    boolean transmitSingle(BaseViewData member) {
        return true;
    }

    protected void initDialog() {
        // Default toast text; subclasses either call this first and then adjust it, or overwrite
        // it.
        mSuccessToastStr = mAct.getString2(R.string.transmit_success);
    }

    protected void notifyBGSendTextMsg(IndexedMap<String, BaseViewData> members, String input) {
        ProcessMessage pm = ProcessMessage.create(55);
        // Example: a 4500-character note shows the limit toast and sends only its first 4000
        // characters.
        if (input.length() > MAX_SHARE_TEXT_COUNT) {
            mAct.showToast(String.format(mAct.getString2(R.string.max_share_words), MAX_SHARE_TEXT_COUNT));
            input = input.substring(0, MAX_SHARE_TEXT_COUNT);
        }
        pm.setText(input);
        // One message carries the text and every recipient's key, in map order.
        pm.setCount(members.size());
        for (int i = 0; i < members.size(); i++) {
            pm.setHashKeyAt(i, members.valueAt(i).getKey());
        }
        mAct.registerProcessMessage(pm);
    }

    void setDialogStr(String mDialogStr) {
        this.mDialogStr = mDialogStr;
    }

    void setDialogImagePath(String mDialogImagePath) {
        this.mDialogImagePath = mDialogImagePath;
    }

    void setDialogImageUrl(String mDialogImageUrl) {
        this.mDialogImageUrl = mDialogImageUrl;
    }

}
