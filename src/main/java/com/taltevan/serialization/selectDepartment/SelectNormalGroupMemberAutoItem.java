/*
 * Department-picker item whose done action builds a NorGroupPacket with sub-command 6 for the
 * group set through setNorGroupId, writes every selected uid into it, registers it with the
 * activity and returns to the previous activity.
 */
package com.taltevan.serialization.selectDepartment;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.readstate.holder.DepartmentHolder;
import com.taltevan.processPM.NorGroupPacket;

import java.util.List;

public class SelectNormalGroupMemberAutoItem extends SelectDepartmentItemBase {
    /**
     * Stays 0 unless setNorGroupId is called before clickDone.
     */
    private int mNorGroupId;

    public SelectNormalGroupMemberAutoItem(int enterpriseId, List<Integer> currentSelectedIds) {
        super(enterpriseId, currentSelectedIds);
    }

    public void setNorGroupId(int norGroupId) {
        mNorGroupId = norGroupId;
    }

    @Override
    public void clickDone(BaseActivity activity, DepartmentHolder holder) {
        NorGroupPacket packet = NorGroupPacket.create(6);
        packet.setGroupId(mNorGroupId);
        // Uids are written at slots 0, 1, 2 in list order and the final index becomes the count;
        // three selected ids fill slots 0 to 2 and give a count of 3.
        int i = 0;
        for (int uid : mCurrentSelectedIds) {
            packet.setUid(i, uid);
            i++;
        }
        packet.setCount(i);
        activity.registerProcessMessage(packet);
        activity.switchToLastActivity();
    }
}
