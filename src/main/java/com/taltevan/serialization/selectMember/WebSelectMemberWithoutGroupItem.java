/*
 * Lets a web page pick people only, sending back friends or organization members. Group and friend
 * selection are turned off at construction. Members passed in are added as preselected rather than
 * selected. Each entry is checked the same way as in the group-capable web picker. A multi-select
 * confirm sends a JSON array built from toWebSelectJson, and a single confirm sends one object's
 * JSON. Both open the web app with WebShowSelectMemberWithoutGroup, back out, and return false so
 * the base confirm does not navigate again.
 */
package com.taltevan.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.serialization.webShowCallback.WebShowSelectMemberWithoutGroup;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.NorGroupViewData;
import com.taltevan.viewData.SelectMemberViewData;

import im.taltevan.R;

import java.util.List;

import org.json.JSONArray;

/**
 * 用于网页选择好友、组织架构
 */
public class WebSelectMemberWithoutGroupItem extends SelectMemberItemBase {
    private List<String> mExistMembers;
    private int mEnterpriseId;
    private String mHashKey = null;

    public WebSelectMemberWithoutGroupItem(String hashKey, @Nullable List<String> exists, int enterpriseId) {
        mHashKey = hashKey;
        mExistMembers = exists;
        mEnterpriseId = enterpriseId;
        mIsAbleSelectGroup = false;
        mIsAbleSelectFriend = false;
    }

    @Override
    public boolean checkDataValid(IndexedMap<String, BaseViewData> bvdMap) {

        // Size and single-select rules from the base run first, then every entry must pass the
        // per-entry check.
        if (super.checkDataValid(bvdMap)){
            for (BaseViewData bvd: bvdMap.values()) {
                if (!checkDataValid(bvd))
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean checkDataValid(BaseViewData bvd) {
        if (mAct.checkNetwork(true)) {
            switch (bvd.getType()) {
                // Member types 0 and 99 need a non-empty remark before they can be sent to the
                // page.
                case 0:
                case 99:
                    SelectMemberViewData smd = (SelectMemberViewData) bvd;
                    if (TextUtils.isEmpty(smd.getRemark())) {
                        mAct.showToastRes(R.string.data_is_initing);
                        return false;
                    }
                    break;
                case 1: {
                    NorGroupViewData ngvd = (NorGroupViewData) bvd;
                    // A type-1 group fails if showing its freeze warning was needed.
                    if (ngvd.showFreezeWarningIfNeeded(mAct)) {
                        return false;
                    }
                }
                break;
            }
            return true;
        }
        return false;
    }

    public void initSelectMemberFG(@NonNull SelectMemberFG smFG) {
        super.initSelectMemberFG(smFG);
        if (mExistMembers != null) {
            smFG.addPreselectedMembers(mExistMembers);
        }
    }

    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        // The base recent filter is replaced with the recent-friend filter. Search is limited to
        // mCompanyIdForSelect and accepts the current user only when self-selection is allowed.
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
        mSearchFilter.mEnterpriseIdForSearch = mCompanyIdForSelect;
    }

    @Override
    public boolean realConfirm(IndexedMap<String, BaseViewData> bvdMap) {
        JSONArray retJsonArray = new JSONArray();
        for (BaseViewData bvd: bvdMap.values()) {
            // Every selected entry is cast to SelectMemberViewData, so the map is expected to hold
            // only member entries.
            SelectMemberViewData smd = (SelectMemberViewData) bvd;
            retJsonArray.put(smd.toWebSelectJson(mEnterpriseId));
        }
        ActivitySwitcher.openWebApp(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithoutGroup(retJsonArray.toString()));
        mAct.onBackPressed();
        return false;
    }

    @Override
    public boolean realConfirmSingle(BaseViewData bvd){
        // The payload here is a single JSON object's string, not an array as in realConfirm.
        ActivitySwitcher.openWebApp(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithoutGroup(((SelectMemberViewData) bvd).toWebSelectJson(mEnterpriseId).toString()));
        mAct.onBackPressed();
        // Returning false leaves navigation to the back press above rather than to
        // switchToNextActivity.
        return false;
    }
}
