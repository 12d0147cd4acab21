/*
 * Serializable base for a department or member picker. It holds the enterprise id and its own list
 * of ids already selected, and leaves the done action to subclasses, which receive the activity
 * and a DepartmentHolder.
 */
package com.taltevan.serialization.selectDepartment;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.readstate.holder.DepartmentHolder;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class SelectDepartmentItemBase implements Serializable {
    public static final int SELECT_WITH_PARENT = -1;
    protected LinkedList<Integer> mCurrentSelectedIds = null; //当前已经选择了的userId或depId
    int mEnterpriseId = -1;

    SelectDepartmentItemBase(int enterpriseId, List<Integer> currentSelectedIds) {
        mEnterpriseId = enterpriseId;
        // A new list is always created and filled by copying, so a null argument gives an empty
        // selection rather than a null field.
        mCurrentSelectedIds = new LinkedList<>();
        if (currentSelectedIds != null)
            mCurrentSelectedIds.addAll(currentSelectedIds);
    }

    protected SelectDepartmentItemBase(int enterpriseId) {
        // Delegates with null, so this constructor always starts with an empty selection.
        this(enterpriseId, null);
    }

    public int getEnterpriseId() {
        return mEnterpriseId;
    }

    /**
     * 设置最大选择条数
     */
    public void setMaxSelectMode(int maxSelectMode) {
    }

    /**
     * 是否允许不选择
     */
    public void setAllowSelectNone(boolean allowSelectNone) {
    }

    // 点击了完成按钮
    public abstract void clickDone(BaseActivity activity, DepartmentHolder holder);

    // 注册后台的handler
    public void registerBackGroundMsgHandlers(BaseActivity activity) {
    }
}
