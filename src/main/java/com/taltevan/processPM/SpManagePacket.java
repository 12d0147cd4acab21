/*
 * Carries member, id-list and ordering data in an SpIdMessage subclass. create passes 3 to the
 * superclass and sets a sub-command, and fromBundle rewraps a received Bundle. Member names and
 * types are stored per slot. Member ids are filtered or copied from ContactRecord or ContactInfo2
 * sources into int lists or arrays, and batch and reorder data go under their own keys. Several
 * array setters write nothing when given empty input, so their getters return null then;
 * getPositions instead returns an empty array.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objmgr.background.SpFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class SpManagePacket extends SpIdMessage {
    public static SpManagePacket create(int subCMD) {
        SpManagePacket spManagePacket = new SpManagePacket(3);
        spManagePacket.setSubCMD(subCMD);
        return spManagePacket;
    }

    public static SpManagePacket fromBundle(final Bundle bundle) {
        return new SpManagePacket(bundle);
    }

    private SpManagePacket(int subCMD) {
        super(subCMD);
    }

    private SpManagePacket(Bundle bundle) {
        super(bundle);
    }

    public void setMemberName(int i, String memname) {
        // Per-slot keys append the index with no separator, as in m_name3, and are read back with
        // the same index.
        m_bundle.putString("m_name" + i, memname);
    }

    public String getMemberName(int i) {
        return m_bundle.getString("m_name" + i);
    }

    public void setMemberSpType(int i, int sptype) {
        m_bundle.putInt("m_spType" + i, sptype);
    }

    public int getMemberSpType(int i) {
        return m_bundle.getInt("m_spType" + i);
    }

    public void saveMemberIds(SpFilter sf, int i, ContactRecord cr) {
        int nCount = cr.getMemberCount();
        // A record with no members writes nothing, leaving getMemberIds(i) null.
        if (nCount == 0)
            return;
        ArrayList<Integer> ids = new ArrayList<>();
        for (int j = 0; j < nCount; ++j) {
            int id = cr.getMemberId(j);
            // Ids that the SpFilter marks are dropped; with members 5, 7 and 9 and 7 filtered,
            // slot i holds [5, 9].
            if (sf.isFiltered(id))
                continue;
            ids.add(id);
        }
        // If every id was filtered, the key stays unwritten and getMemberIds(i) is null, the same
        // result as for an empty record.
        if (ids.size() != 0)
            m_bundle.putIntegerArrayList("m_memberIDs" + i, ids);
    }

    public ArrayList<Integer> getMemberIds(int i) {
        return m_bundle.getIntegerArrayList("m_memberIDs" + i);
    }

    public void setMemberIdsInOneSp(ContactRecord cr) {
        int nSize = cr.getMemberCount();
        int ids[] = new int[nSize];
        // Ids are copied in record order, from index 0 to getMemberCount() - 1.
        for (int i = 0; i != nSize; ++i) {
            ids[i] = cr.getMemberId(i);
        }
        // Unlike setMemberIdsFromList, this writes even for zero members and stores an empty
        // array; both methods share m_memberIDsInOneSp, so the later call wins.
        m_bundle.putIntArray("m_memberIDsInOneSp", ids);
    }

    public void setMemberIdsFromList(ArrayList<ContactInfo2> ciList) {
        int nSize = ciList.size();
        // An empty list returns early, so any array stored earlier under the same key remains.
        if (nSize == 0)
            return;
        int ids[] = new int[nSize];
        for (int i = 0; i != nSize; ++i) {
            ids[i] = ciList.get(i).getId();
        }
        m_bundle.putIntArray("m_memberIDsInOneSp", ids);
    }

    public int[] getMemberIdsInOneSp() {
        return m_bundle.getIntArray("m_memberIDsInOneSp");
    }

    public void setSpHashKey(String hashKey) {
        m_bundle.putString("m_sp_hashkey", hashKey);
    }

    public String getSpHashKey() {
        return m_bundle.getString("m_sp_hashkey");
    }

    public void setFriId(int fid) {
        m_bundle.putInt("m_friId", fid);
    }

    public int getFriId() {
        return m_bundle.getInt("m_friId");
    }

    public void setOneSpName(String name) {
        m_bundle.putString("m_one_sp_name", name);
    }

    public String getOneSpName() {
        return m_bundle.getString("m_one_sp_name");
    }

    public void setFoundSp(boolean foundSp) {
        m_bundle.putBoolean("m_found_sp", foundSp);
    }

    public boolean isFoundSp() {
        return m_bundle.getBoolean("m_found_sp");
    }

    public void setFriendChangeSpSuccess(boolean isSuccess) {
        m_bundle.putBoolean("m_is_friend_change_sp_success", isSuccess);
    }

    public boolean isFriendChangeSpSuccess() {
        return m_bundle.getBoolean("m_is_friend_change_sp_success");
    }

    public void setFriNewPosition(int position) {
        m_bundle.putInt("m_friNewPosition", position);
    }

    public int getFriNewPosition() {
        return m_bundle.getInt("m_friNewPosition");
    }

    public boolean isFriendIsPush() {
        // No method here writes m_friendIsPush, so it reads false unless the received bundle has
        // it.
        return m_bundle.getBoolean("m_friendIsPush");
    }

    public void setBatchChangeSpFailCount(int count) {
        m_bundle.putInt("batchChangeSpFailCount", count);
    }

    public int getBatchChangeSpFailCount() {
        return m_bundle.getInt("batchChangeSpFailCount");
    }

    public void setBatchChangeSpFids(List<Integer> fids) {
        // The count is stored first and bounds the reads in getBatchChangeSpFids. Rewriting with a
        // shorter list leaves the old higher-index keys in the bundle, but they are never read.
        m_bundle.putInt("batchChangeSpFidCount", fids.size());
        for (int i = 0; i < fids.size(); i++) {
            m_bundle.putInt("batchChangeSpFid" + i, fids.get(i));
        }
    }

    public List<Integer> getBatchChangeSpFids() {
        List<Integer> fids = new LinkedList<>();
        // An absent count reads 0, so this returns an empty list rather than null.
        int batchChangeSpFidCount = m_bundle.getInt("batchChangeSpFidCount");
        for (int i = 0; i < batchChangeSpFidCount; i++) {
            fids.add(m_bundle.getInt("batchChangeSpFid" + i));
        }

        return fids;
    }

    public void setModifyOneSpId(int id) {
        m_bundle.putInt("modify_one_sp_id", id);
    }

    public int getModifyOneSpId() {
        return m_bundle.getInt("modify_one_sp_id");
    }

    public void setModifyOneSpName(String name) {
        m_bundle.putString("modify_one_sp_name", name);
    }

    public String getModifyOneSpName() {
        return m_bundle.getString("modify_one_sp_name");
    }


    public void setFriendSpOrderIds(ArrayList<Integer> spIds) {
        int nSize = spIds.size();
        // An empty list writes nothing, so getFriendSpOrderIds returns null, or an earlier array
        // if one was stored.
        if (nSize == 0)
            return;
        int ids[] = new int[nSize];
        for (int i = 0; i != nSize; ++i) {
            // Each Integer is unboxed, so a null element throws NullPointerException.
            ids[i] = spIds.get(i);
        }
        m_bundle.putIntArray("m_friendSpOrderIds", ids);
    }

    public int[] getFriendSpOrderIds() {
        return m_bundle.getIntArray("m_friendSpOrderIds");
    }

    public void setFriendSpOrderPositions(ArrayList<Integer> spPositions) {
        int nSize = spPositions.size();
        // Same rule as setFriendSpOrderIds: an empty list leaves the key untouched.
        if (nSize == 0)
            return;
        int ids[] = new int[nSize];
        for (int i = 0; i != nSize; ++i) {
            ids[i] = spPositions.get(i);
        }
        m_bundle.putIntArray("m_friendSpOrderPositions", ids);
    }

    public int[] getFriendSpOrderPositions() {
        return m_bundle.getIntArray("m_friendSpOrderPositions");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public String getEmployeePhone() {
        // Most s/ getters below read keys that no method here writes; only s/spCount, s/spId and
        // s/spRank have setters. Unset ints read 0 and unset strings read null.
        return m_bundle.getString("s/employeePhone");
    }

    public int getEntryId() {
        return m_bundle.getInt("s/entryId");
    }

    public int getFlag() {
        return m_bundle.getInt("s/flag");
    }

    public String getGroupKey() {
        return m_bundle.getString("s/groupKey");
    }

    public int getIndex() {
        return m_bundle.getInt("s/index");
    }

    public int getInsertEntryId() {
        return m_bundle.getInt("s/insertEntryId");
    }

    public String getJudgedPhone() {
        return m_bundle.getString("s/judgedPhone");
    }

    public int getNoiseOper() {
        return m_bundle.getInt("s/noiseOper");
    }

    public int[] getPositions() {
        int[] positions = m_bundle.getIntArray("s/positions");
        // Unlike the other array getters here, a missing entry yields a zero-length array, never
        // null.
        return positions == null ? new int[0] : positions;
    }

    public int getRank() {
        return m_bundle.getInt("s/rank");
    }

    public int getRemoveEntryId() {
        return m_bundle.getInt("s/removeEntryId");
    }

    public int getRemoveSpId() {
        return m_bundle.getInt("s/removeSpId");
    }

    public int getSpCount() {
        return m_bundle.getInt("s/spCount");
    }

    public int getSpIconAt(int index) {
        return m_bundle.getInt("s/spIcon" + "/" + index);
    }

    public int getSpIdAt(int index) {
        return m_bundle.getInt("s/spId" + "/" + index);
    }

    public int getSpIdToAdd() {
        return m_bundle.getInt("s/spIdToAdd");
    }

    public int getSpIdToRemove() {
        return m_bundle.getInt("s/spIdToRemove");
    }

    public int getSpRankAt(int index) {
        return m_bundle.getInt("s/spRank" + "/" + index);
    }

    public int getSpStatusAt(int index) {
        return m_bundle.getInt("s/spStatus" + "/" + index);
    }

    public void setSpCount(int value) {
        m_bundle.putInt("s/spCount", value);
    }

    public void setSpIdAt(int index, int value) {
        // Keys join prefix and index with a slash, so setSpIdAt(2, x) writes s/spId/2, which
        // getSpIdAt(2) reads.
        m_bundle.putInt("s/spId" + "/" + index, value);
    }

    public void setSpRankAt(int index, int value) {
        m_bundle.putInt("s/spRank" + "/" + index, value);
    }
}
