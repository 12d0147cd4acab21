/*
 * Edits one text value whose hint, old content, field setup and submission all come from a
 * ModifyInfo. setModifyInfo and onCreateView may run in either order: each calls bindInput only
 * when the other half, the ModifyInfo or the EditText, is already there. The confirm item trims
 * the input, then closes the screen, refuses an empty value or hands the text to
 * ModifyInfo.submit.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.serialization.modifyStringData.ModifyInfo;

import im.taltevan.R;

/**
 * Edits one text value described by a ModifyInfo: it sets up the input, registers its reply
 * handlers and submits the new text; an unchanged text just closes the screen.
 */
@ViewLayoutId(R.layout.modify_string_data_view)
public class ModifyStringDataView extends BaseView {

    private ModifyInfo modifyInfo = null;
    private EditText input = null;

    public static ModifyStringDataView newInstance(BaseActivity activity) {
        ModifyStringDataView view = new ModifyStringDataView();
        view.setActivity(activity);
        return view;
    }

    public void setModifyInfo(ModifyInfo modifyInfo) {
        this.modifyInfo = modifyInfo;
        // Uses baseActivity, so setActivity must have run first, as it does in newInstance.
        modifyInfo.registerBackgroundMsgHandler(baseActivity);
        if (input != null) {
            bindInput();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        input = (EditText) rootView.findViewById(R.id.et_content);
        if (modifyInfo != null) {
            bindInput();
        }
        return rootView;
    }

    private void bindInput() {
        // A hint resource of 0 or below leaves the layout's own hint in place.
        if (modifyInfo.getHintRes() > 0) {
            input.setHint(modifyInfo.getHintRes());
        }
        input.setText(modifyInfo.getOldContent());
        // Runs after setText, so the ModifyInfo sets up the field with the old content already
        // loaded; the cursor is then moved to the end.
        modifyInfo.initEditText(input);
        input.setSelection(input.length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                baseActivity.onHomeSelected();
                break;
            case R.id.item_first:
                String text = input.getText().toString().trim();
                // Without a ModifyInfo, or when the trimmed text equals the old content, nothing
                // is submitted and the screen just closes.
                if (modifyInfo == null || text.equals(modifyInfo.getOldContent())) {
                    baseActivity.onHomeSelected();
                } else if (TextUtils.isEmpty(text) && !modifyInfo.isAbleConfirmNone()) {
                    baseActivity.showToast(baseActivity.getString2(R.string.modify_fail));
                } else {
                    // The soft keyboard is closed before the text is handed on.
                    baseActivity.closeSoftInput(input);
                    modifyInfo.submit(baseActivity, text);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
