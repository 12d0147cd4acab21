/*
 * Holds the settings and callbacks for a member-selection screen: which kinds of entry can be
 * picked, the size limit, the title and the filters for the recent, channel and search lists. The
 * object is Serializable, but the activity and filters are transient, so after it is restored they
 * stay null until registerActivity and initSelectMemberFG run again. registerActivity must come
 * first, because almost every other method dereferences mAct. Confirming runs an optional network
 * check, then checkDataValid, then the subclass's realConfirm, and navigates back only if all
 * three pass.
 */
package com.taltevan.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.io.Serializable;

/** 用于选择群成员后的回调
 */
public abstract class SelectMemberItemBase implements Serializable {
    /**
     * The default of Integer.MAX_VALUE puts no practical limit on the count checked in
     * checkDataValid.
     */
    public int mMaxSelectSize = Integer.MAX_VALUE;
    public int mCompanyIdForSelect = -1;
    /**
     * This text is filled from a resource in initSelectMemberFG and shown when the selection is
     * over mMaxSelectSize; before that call it is null.
     */
    public String mMaxCountToast = null;
    @StringRes
    int mUnableSelectedStringRes = R.string.prefix_selected_items_hint;
    protected String mTitle = null;//string的标题
    @StringRes
    protected int mTitleRes = R.string.select_contacts;//res的标题

    public boolean mIsAbleSelectGroup = true;
    public boolean mIsAbleSelectChannel = false;
    public boolean mIsAbleSelectFriend = true;
    public boolean mIsAbleSelectNorGroup = true;

    protected boolean mIsAbleConfirmNone = false;

    // 单选
    public boolean mIsSingleSelect = false;
    public boolean mIsAbleSelectMySelf = false;
    // 是否需要检查网络
    protected boolean isNeedCheckNetWork = true;
    /**
     * These transient filters are built in initGetMemberFilter and returned by getMemberFilter or
     * used by search.
     */
    protected transient SearchFilter mRecentFilter;//专用于获取recent列表
    protected transient SearchFilter mSearchFilter;//专用于search
    private transient SearchFilter mChannelFilter;//专用于获取全部频道
    protected transient BaseActivity mAct;
    // 是否第一次进入页面的时候展开第一个好友列表
    public boolean isExpandFirstFriendGroup = false;
    public int[] displayButForbidden() {
        return new int[0];
    }
    public int[] defaultSelectedMember() {
        return new int[0];
    }
    public void confirm(@NonNull IndexedMap<String, BaseViewData> bvdMap) {
        // Short-circuit order matters here: the network is checked only when isNeedCheckNetWork is
        // set, and realConfirm runs only after validation passes. Its return value decides whether
        // switchToNextActivity is called.
        if ((!isNeedCheckNetWork || mAct.checkNetwork(true)) && checkDataValid(bvdMap) && realConfirm(bvdMap) ) {
            switchToNextActivity();
        }
    }

    /**
     * 如果返回true,则继续调用切换activity。返回false则什么都不做直接返回。
     */
    protected boolean realConfirmSingle(BaseViewData bvd) {
        return true;
    }

    protected void switchToNextActivity() {
        mAct.switchToLastActivity();
    }

    abstract protected boolean realConfirm(IndexedMap<String, BaseViewData> bvdMap);

    public void confirmSingle(BaseViewData bvd) {
        // This is the single-entry counterpart of confirm, with the same network, validation and
        // navigation order but using the per-entry check and realConfirmSingle.
        if ((!isNeedCheckNetWork || mAct.checkNetwork(true)) && checkDataValid(bvd)
                && realConfirmSingle(bvd)) {
            switchToNextActivity();
        }
    }

    protected void registerBackgroundMsgHandler(BaseActivity act) {

    }
    public void initSelectMemberFG(@NonNull SelectMemberFG smFG) {
       mMaxCountToast = mAct.getString2(R.string.greater_than_max_size);
       initGetMemberFilter();
    }

    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetAllRecent();
        mChannelFilter = SearchFilter.getFilterGetAllChannel();
    }

    /**
     * The method is final so mAct is always set before the subclass hook runs.
     */
    public final void registerActivity(BaseActivity act) {
        mAct = act;
        registerBackgroundMsgHandler(act);
    }

    /**
     * Example: with mMaxSelectSize 2, a map of 3 shows the count toast and fails. With single
     * select on, a map of 0 or 2 fails without any toast.
     */
    boolean checkDataValid(IndexedMap<String, BaseViewData> bvdMap) {
        if (bvdMap.size() > mMaxSelectSize) {
            mAct.showToast(mMaxCountToast);
            return false;
        } else if (mIsSingleSelect && bvdMap.size() != 1) {
            return false;
        }
        return true;
    }
    
    public boolean checkDataValid(BaseViewData bvd) {
        return true;
    }

    /**
     * When no search filter has been set, the search is silently dropped. Otherwise the request is
     * handed to the activity to process.
     */
    public void search(String strKey) {
        if (mSearchFilter != null) {
            SearchRequest sq = SearchRequest.createSearch(mSearchFilter, strKey);
            mAct.registerProcessMessage(sq);
        }
    }

    public void onBackActivity() {
        mAct.switchToLastActivity();
    }

    public String getSelectMemberTitle() {
        // A non-empty mTitle wins; otherwise mTitleRes is resolved. If there is no activity yet,
        // mTitle is returned as is, possibly null.
        if(TextUtils.isEmpty(mTitle) && mAct != null) {
            return mAct.getString2(mTitleRes);
        }
        return mTitle;
    }

    public boolean isSingleSelect() {
        return mIsSingleSelect;
    }

    public boolean isAbleSelectMyself() {
        return mIsAbleSelectMySelf;
    }

    public int getMaxSelectSize() {
        return mMaxSelectSize;
    }

    public int getCompanyIdForSelect() {
        return mCompanyIdForSelect;
    }

    public @StringRes int getUnableSelectedStringRes() {
        return mUnableSelectedStringRes;
    }

    public boolean isAbleSelectGroup() {
        return mIsAbleSelectGroup;
    }

    public boolean isAbleSelectChannel() {
        return mIsAbleSelectChannel;
    }

    public boolean isAbleSelectFriend() {
        return mIsAbleSelectFriend;
    }

    public boolean isAbleSelectNorGroup() {
        return mIsAbleSelectNorGroup;
    }

    public boolean isAbleConfirmNone() {
        return mIsAbleConfirmNone;
    }

    /**
     * Type 1 maps to the recent filter and type 10 to the channel filter; any other type gets
     * null.
     */
    public SearchFilter getMemberFilter(int type) {
        switch (type) {
            case 1:
                return mRecentFilter;
            case 10:
                return mChannelFilter;
            default:
                return null;
        }
    }
}
