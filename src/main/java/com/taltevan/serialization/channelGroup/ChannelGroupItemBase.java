/*
 * Serializable descriptor of one item that links a group and a channel: its id, related id and
 * name, verification type and view mode. Subclass constructors pick the title resource and the
 * mode. A caller then calls registerActivity so that getSelectMemberTitle can resolve the resource
 * when no explicit title is set.
 */
package com.taltevan.serialization.channelGroup;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.SearchFilter;

import im.taltevan.R;

import java.io.Serializable;

public class ChannelGroupItemBase implements Serializable {
    public  ViewMode mViewMode = ViewMode.GROUP;
    protected String mTitle = null;
    @StringRes
    protected int mTitleRes = R.string.relate_group;
    private int mId;
    private int mRelateID;
    private String mRelateName;
    public int mVerifyType;
    /**
     * Set only by registerActivity. Until then, a null or empty mTitle makes getSelectMemberTitle
     * return that value unchanged.
     */
    private BaseActivity mAct;
    private SearchFilter mSearchFilter;

    public ChannelGroupItemBase(int id, int relateId, String relateName, int verifyType){
        mId = id;
        mRelateID = relateId;
        mRelateName = relateName;
        mVerifyType = verifyType;
    }

    public int getId() {
        return mId;
    }

    public int getRelateID() {
        return mRelateID;
    }

    public String getRelateName() {
        return mRelateName;
    }

    public String getSelectMemberTitle() {
        String title = mTitle;
        if(TextUtils.isEmpty(title) && mAct != null) {
            title = mAct.getString2(mTitleRes);
        }
        return title;
    }

    public void registerActivity(BaseActivity act){
        mAct = act;
        registerBackgroundMsgHandler(act);
    }

    /**
     * Empty hook that runs at the end of registerActivity, after mAct is set, so subclasses can
     * attach handlers.
     */
    protected void registerBackgroundMsgHandler(BaseActivity act){

    }

    public void search(String keyString) {

    }

    public enum ViewMode {
        GROUP,
        CHANNEL
    }
}
