/*
 * Single-select picker for opening a private chat with one friend: realConfirmSingle opens the
 * chat for the chosen view data and finishes this activity, while the multi-select realConfirm
 * does nothing and returns false.
 */
package com.taltevan.serialization.selectMember;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.viewData.BaseViewData;

/**
 * 创建私密聊天
 */
public class CreateSafeChatItem extends SelectMemberItemBase {

    public CreateSafeChatItem() {
        mIsSingleSelect = true;
        mIsAbleSelectGroup = false;
        isExpandFirstFriendGroup = true;
    }

    @Override
    protected boolean realConfirm(IndexedMap<String, BaseViewData> selected) {
        return false;
    }

    @Override
    protected void initGetMemberFilter() {
        // Only a search filter is set here; no recent filter is assigned.
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    // 实现单选后对单选内容的处理
    @Override
    protected boolean realConfirmSingle(BaseViewData viewData) {
        ActivitySwitcher.openSafeChat(mAct, viewData);
        mAct.getMainApp().getActivityStack().finishActivity(mAct.getActivityClassName());
        return false;
    }
}
