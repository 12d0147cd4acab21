/*
 * Serializable base for one editable text value: it keeps the value before editing, leaves
 * configuring the EditText and submitting the new text to subclasses, and supplies defaults for
 * title, title and hint resources, and whether empty content may be confirmed.
 */
package com.taltevan.serialization.modifyStringData;

import android.widget.EditText;

import com.taltevan.activity.BaseActivity;

import java.io.Serializable;

public abstract class ModifyInfo implements Serializable {
    String mOldContent; // 原来的值
    private boolean mIsAbleSubmitNone = true;

    ModifyInfo(String oldContent) {
        mOldContent = oldContent;
    }

    /**
     * Does nothing here; an override can use it to register handlers on the activity that shows
     * the editor.
     */
    public void registerBackgroundMsgHandler(BaseActivity activity) {
    }

    // 初始化编辑框
    public abstract void initEditText(EditText editText);

    // 对修改的数据进行提交
    public abstract void submit(BaseActivity act, String newContent);

    public String getOldContent() {
        return mOldContent;
    }

    // 标题
    public String getTitle() {
        // Subclasses that show a title override this or getTitleRes, since the base gives an empty
        // string and resource id 0.
        return "";
    }

    // 标题的字符串资源id
    public int getTitleRes() {
        return 0;
    }

    // 提示的字符串资源id
    public int getHintRes() {
        return 0;
    }

    // 是否允许提交空内容
    public boolean isAbleConfirmNone() { return mIsAbleSubmitNone; }
}
