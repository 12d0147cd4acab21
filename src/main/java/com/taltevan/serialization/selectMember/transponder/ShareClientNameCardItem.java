/*
 * Shares a client name card by turning the chosen recipients into a JSON summary and handing it to
 * the chat message helper's share call. The base class's confirm step first calls initDialog to
 * fill the dialog text, then shows the dialog; pressing send calls transmit, which builds the JSON
 * through getJsonStr. Device entries are removed from both the recent and search lists, and
 * onBackActivity returns the activity stack to the hosting activity.
 */
package com.taltevan.serialization.selectMember.transponder;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.viewData.SelectMemberViewData;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareClientNameCardItem extends TransponderItemBase {
    public ShareClientNameCardItem() {
        mTitleRes = R.string.select_share_object;
    }

    @Override
    protected void initGetMemberFilter() {
        // super must run first, because the base replaces mRecentFilter and mSearchFilter with new
        // transponder filter objects, so setting the flag earlier would be lost.
        super.initGetMemberFilter();
        mRecentFilter.mIsAcceptMyDevice = false;
        mSearchFilter.mIsAcceptMyDevice = false;
    }

    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        mAct.getMainApp().getChatMsgHelper().share(getJsonStr(members));
        // Success is reported whatever share does, so the dialog handler shows the success toast
        // and moves to the next activity.
        return true;
    }

    @Override
    public void onBackActivity() {
        mAct.getMainApp().getActivityStack().backTo(mAct.getActivityClassName());
    }

    @Override
    protected void initDialog() {
        mDialogStr = mAct.getString2(R.string.transmit_crmnamecard);
        mSuccessToastStr = mAct.getString2(R.string.errcode_success);
    }

    private String getJsonStr(IndexedMap<String, BaseViewData> members) {
        String s = "";
        if (members != null) {
            // A null or empty selection returns the empty string without building any JSON.
            if (members.size() != 0) {
                JSONObject shareJObj = new JSONObject();
                try {
                    JSONArray frdJArray = new JSONArray();
                    JSONArray disJArray = new JSONArray();
                    JSONArray egJArray = new JSONArray();
                    JSONArray ngJArray = new JSONArray();
                    for (BaseViewData viewData : members.values()) {
                        String key = viewData.getKey();
                        int id = HashKeys.getId(key);
                        // Entries are routed by width: 1 adds the id parsed from the key to ng, 0
                        // adds the view data's own id to frd, and any other width is dropped.
                        // Example: a width-0 member with id 7 and a width-1 member whose key
                        // yields 9 give {"frd":[7],"dis":[],"eg":[],"ng":[9]}.
                        switch (viewData.getWidth()) {
                            case 1:

                                ngJArray.put(id);
                                break;
                            case 0:
                                if (viewData instanceof SelectMemberViewData) {
                                    SelectMemberViewData selectMemberViewData = (SelectMemberViewData) viewData;
                                    frdJArray.put(selectMemberViewData.getId());
                                } else {
                                    TaltevanLog.error("selectMember",
                                            "ShareClientNameCardItem CastException");
                                }


                                break;
                        }


                    }
                    shareJObj.put("frd", frdJArray);
                    shareJObj.put("dis", disJArray);
                    shareJObj.put("eg", egJArray);
                    shareJObj.put("ng", ngJArray);
                } catch (Exception e) {
                }
                s = shareJObj.toString();
            }
        }
        return s;
    }

}
