/*
 * Lets a web page pick friends, members and ordinary groups, and sends the choice back to it.
 * Members passed in at construction start out selected. Each entry is checked for network and data
 * readiness. On confirm, the selection is written into a JSON array that is handed to the web app
 * through WebShowSelectMemberWithGroup, and the picker is closed with a back press. realConfirm
 * returns false, so the base confirm does not navigate a second time.
 */
package com.taltevan.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.misc.UrlEncoder;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.serialization.webShowCallback.WebShowSelectMemberWithGroup;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.NorGroupViewData;
import com.taltevan.viewData.SelectMemberViewData;

import im.taltevan.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于网页选择传来的群
 */
public class WebSelectMemberContainGroupItem extends SelectMemberItemBase {

    private List<String> mExistMembers;
    private int mEnterpriseId;
    private String mHashKey = null;

    public WebSelectMemberContainGroupItem(String hashKey, @Nullable List<String> exists, int  enterpriseId) {
        mTitleRes = R.string.select_object;
        mHashKey = hashKey;
        mExistMembers = exists;
        mEnterpriseId = enterpriseId;
    }

    @Override
    public boolean checkDataValid(IndexedMap<String, BaseViewData> bvdMap) {

        // The base size rules run first, then each entry is checked in order, and the first bad
        // entry stops the loop.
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
        // The network is checked again for each entry, on top of the check in confirm when
        // isNeedCheckNetWork is set.
        if (mAct.checkNetwork(true)) {
            switch (bvd.getType()) {
                // Types 0 and 99 are treated as SelectMemberViewData. An empty remark means the
                // data is not loaded yet, so the entry is rejected with a toast.
                case 0:
                case 99:
                    SelectMemberViewData smd = (SelectMemberViewData) bvd;
                    if (TextUtils.isEmpty(smd.getRemark())) {
                        mAct.showToastRes(R.string.data_is_initing);
                        return false;
                    }
                    break;
                // A type-1 group is rejected when its freeze warning is shown; any other type
                // passes.
                case 1: {
                    NorGroupViewData ngvd = (NorGroupViewData) bvd;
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
            smFG.addSelectedMembers(mExistMembers);
        }
    }

    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        AppLog.verbose("dbg WebSelectMemberContainGroupItem initGetMemberFilter " + " mCompanyIdForSelect=" + mCompanyIdForSelect);
        // These filters replace the recent filter built by super and read the selection flags and
        // company id as they stand now, so those fields must be set before initSelectMemberFG.
        mRecentFilter = SearchFilter.getFilterGetWebSelectRecent(mIsAbleSelectFriend, mIsAbleSelectNorGroup, mCompanyIdForSelect);
        mSearchFilter = SearchFilter.getSearchFilterWebSelect(mIsAbleSelectFriend, mIsAbleSelectNorGroup, mCompanyIdForSelect);
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(IndexedMap<String, BaseViewData> bvdMap) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (BaseViewData bvd: bvdMap.values()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", bvd.getType());
                jsonObject.put("uid", bvd.getId());
                // Member entries get name, version, digitId, avatar id and an encoded avatar URL;
                // every other type gets only type, uid and display text.
                if (ArrayUtil.contains(bvd.getType(), new int []{0, 99})){
                    SelectMemberViewData smd = (SelectMemberViewData) bvd;
                    jsonObject.put("name", smd.getEncodedName(mEnterpriseId));
                    jsonObject.put("version", 1);
                    // The remark used as digitId is non-empty here, because checkDataValid rejects
                    // entries with an empty remark.
                    jsonObject.put("digitId", smd.getRemark());
                    jsonObject.put("avatarId", getIntId(smd.getSubtitle()));
                    String strUrl = smd.getTitle();
                    // An empty title becomes an empty avatarUrl instead of being passed to the
                    // encoder.
                    jsonObject.put("avatarUrl", TextUtils.isEmpty(strUrl) ? "" : UrlEncoder.encodeUrl(strUrl));
                } else
                    jsonObject.put("name", bvd.getText());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
        }
        ActivitySwitcher.openWebApp(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithGroup(jsonArray.toString()));
        mAct.onBackPressed();
        return false;
    }

    /**
     * Parses an "a/b.ext" string into (a + 1) * 256 + b. For example, "3/7.png" has the slash at 1
     * and the dot at 3, giving (3 + 1) * 256 + 7 = 1031.
     */
    private int getIntId(String str) {
        int imageId = 0;
        if (!TextUtils.isEmpty(str)){
            int begin = str.indexOf("/");
            int end = str.indexOf(".");
            // An empty string, a missing slash or dot, or a first dot that does not come at least
            // two characters after the slash gives 0. Non-numeric parts make Integer.valueOf
            // throw.
            if (begin != -1 && end != -1 && begin + 1< end) {
                String str1 = str.substring(0, begin);
                String str2 = str.substring(begin + 1, end);
                imageId = (Integer.valueOf(str1) + 1) * 256 + Integer.valueOf(str2);
            }
        }
        return imageId;
    }
}
