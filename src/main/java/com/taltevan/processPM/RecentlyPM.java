/*
 * Builds and reads a recent-list message with command type PM_REC and a sub-command number.
 * "m_size" gives the entry count, and each entry's fields are keyed by a field prefix followed by
 * the entry index. It carries the same keys and factories as RecentlyListPM, so code written for
 * one reads the other's bundle identically apart from the command type.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.misc.TaltevanLog;

public class RecentlyPM extends SubCmdMessage{



	public static RecentlyPM createWithSubCmd(int subCmd) {
		RecentlyPM cmd = new RecentlyPM(PM_REC);
		cmd.setSubCMD(subCmd);
		return cmd;
	}
    public static RecentlyPM fromBundle(Bundle bundle) {
        return new RecentlyPM(bundle);
    }
    
	private RecentlyPM(int cmdType) {
		super(cmdType);
	}
    private RecentlyPM(Bundle bundle) {
        super(bundle);
    }
    public void setSize(int size) {
    	m_bundle.putInt("m_size", size);
    }
    public int getSize() {
    	return m_bundle.getInt("m_size");
    }
    public void setObjHashKey(int index, String hash) {
    	m_bundle.putString("m_objhk"+index, hash);
    }
    public String getObjHashKey(int index) {
    	return m_bundle.getString("m_objhk"+index);
    }
    public void setLastTime(int index, int lastTime) {
    	m_bundle.putInt("m_ltime"+index, lastTime);
    }
    public int getLastTime(int index) {
    	return m_bundle.getInt("m_ltime"+index);
    }
    /**
     * The key is "1/" plus the index, so index 0 reads "1/0". Reading an unwritten index yields 0.
     */
    public int getSlotValue(int index) {
    	return m_bundle.getInt(""+1+"/"+index);
    }
    private void setSlotValue(int index, int value) {
    	m_bundle.putInt(""+1+"/"+index, value);
    }

	public void setToppingIndex(int slot, int toppingIndex) {
		m_bundle.putInt("topping_index" + slot, toppingIndex);
	}
	public int getToppingIndex(int slot) {
		// Yields 0 when the slot has no stored topping index.
		return m_bundle.getInt("topping_index" + slot, 0);
	}


	public void setNeedFGLoadMore(boolean needFGLoadMore) {
		m_bundle.putBoolean("m_isNeedFGLoadMore", needFGLoadMore);
	}
	public boolean getNeedFGLoadMore() {
		return m_bundle.getBoolean("m_isNeedFGLoadMore");
	}
	/**
	 * Private, so only createWithApplyFlag writes "apply_flag", always alongside sub-command 12.
	 */
	private void setApplyFlag(int value) {
		m_bundle.putInt("apply_flag", value);
	}
	public int getApplyFlag() {
		return m_bundle.getInt("apply_flag");
	}



	public void setDraftPureText(int index, String pureText) {
		m_bundle.putString("draft_pure_text"+index, pureText);
	}

	public String getDraftPureText(int index) {
		return m_bundle.getString("draft_pure_text"+index);
	}

	public void setDraftOriginalText(int index, String originalText) {
		m_bundle.putString("draft_original_text"+index, originalText);
	}

	public void setDraftEditTime(int index, int editTime) {
		m_bundle.putInt("draft_edit_time"+index, editTime);
	}

	public int getDraftEditTime(int index) {
		return m_bundle.getInt("draft_edit_time"+index);
	}


	public static RecentlyPM createWithApplyFlag(int applyFlag) {
		RecentlyPM cmd = RecentlyPM.createWithSubCmd(12);
		cmd.setApplyFlag(applyFlag);
		return cmd;
	}

    /**
     * Builds a one-entry sub-command 13 message. The last time lands under "1/0" rather than
     * "m_ltime0", so getSlotValue(0) returns it and getLastTime(0) returns 0.
     */
    public static RecentlyPM createRefreshAtMsg(String tag, int lastTime) {
        TaltevanLog.wtf("atMsg", "KTR RecentlyPM(genRefreshAtMsg) : hashKey=" + tag);
        RecentlyPM cmd = RecentlyPM.createWithSubCmd(13);
        cmd.setSize(1);
        cmd.setSlotValue(0, lastTime);
        cmd.setObjHashKey(0, tag);
        return cmd;
    }
}
