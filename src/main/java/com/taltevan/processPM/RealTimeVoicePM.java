/*
 * Carries real-time voice commands as a Bundle-backed message with command type PM_RTV and a
 * sub-command number. Single values sit under numbered keys such as "28/". Per-slot values append
 * the slot, so slot 3 gives "28/3". Two-index values put the row in front, so row 1, column 2
 * gives "139/2". Several accessor names share one key: setMute, setMuted, getMuted and isMuted all
 * use "5/", and setMicEnabled, setEnabled and isEnabled all use "4/". A value written under one
 * name is therefore read under the others. Conference data uses separate "s/" keys built from the
 * field name, the conference index and the member index.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.viewData.RTVRecordItemData;

import java.util.ArrayList;

public class RealTimeVoicePM extends SubCmdMessage {
    /**
     * Every factory in this class goes through here or the bundle constructor, so a new message
     * always has command type PM_RTV.
     */
    public static RealTimeVoicePM createWithSubCmd(int subCmd) {
        RealTimeVoicePM pm = new RealTimeVoicePM(PM_RTV);
        pm.setSubCMD(subCmd);
        return pm;

    }
    
    /**
     * Writes both ints and their HashKeys.makeKey key, so a reader can use either form. Keep the
     * three keys "1/", "2/" and "3/" written together.
     */
    public void setIntPair(int first, int second) {
    	// All three values are written on each call, so a reader that prefers the string key and a
    	// reader that prefers the two ints see the same pair.
    	String key = HashKeys.makeKey(first, second);
    	m_bundle.putInt("1/", first);
    	m_bundle.putInt("2/", second);
    	m_bundle.putString("3/", key);
    }
    public void setPairFromString(String key) {
    	// Inverse of setIntPair. The array from HashKeys.parse must have at least two elements,
    	// or this throws.
    	int[] keys = HashKeys.parse(key);
    	m_bundle.putInt("1/", keys[0]);
    	m_bundle.putInt("2/", keys[1]);
    	m_bundle.putString("3/", key);
    }

    public void setStringList(ArrayList<String> list) {
    	m_bundle.putStringArrayList("9/", list);
    }
    public ArrayList<String> getStringList() {
    	return m_bundle.getStringArrayList("9/");
    }
    public void setByteAt(int slot, byte value) {
    	// The slot is appended to the key, so slot 2 is stored under "11/2". Each slot is
    	// independent, and reading an unwritten slot yields 0.
    	m_bundle.putByte("11/"+slot, value);
    }
    public byte getByteAt(int slot) {
    	return m_bundle.getByte("11/"+slot);
    }
    public void setCount(int count) {
    	m_bundle.putInt("12/", count);
    }
    public int getCount() {
    	return m_bundle.getInt("12/");
    }
    public void setNameAt(int slot, String name) {
    	m_bundle.putString("10/"+slot, name);
    }
    public String getNameAt(int slot) {
    	return m_bundle.getString("10/"+slot);
    }
    /**
     * Returns the string written under "3/" by setIntPair or setPairFromString, or null if neither
     * was called.
     */
    public String getPositionString() {
    	return m_bundle.getString("3/");
    }
    public void setEnabled(boolean enabled) {
    	m_bundle.putBoolean("4/", enabled);
    }
    public boolean getEnabled() {
    	return m_bundle.getBoolean("4/");
    }
    public void setMuted(boolean muted) {
    	m_bundle.putBoolean("5/", muted);
    }
    public boolean getMuted() {
    	return m_bundle.getBoolean("5/");
    }
    public void setVolume(int volume) {
    	m_bundle.putInt("6/", volume);
    }
    public int getVolume() {
    	return m_bundle.getInt("6/");
    }
    public void setTimeout(int timeout) {
    	m_bundle.putInt("14/", timeout);
    }
	/**
	 * 1500 default
	 */
    public int getTimeout() {
    	// The 1500 applies only when "14/" is absent. A timeout explicitly set to 0 reads back as
    	// 0.
    	return m_bundle.getInt("14/", 1500);
    }
	public void setTitle(String title) {
		m_bundle.putString("7/", title);
	}
	public String getTitle() {
		return m_bundle.getString("7/");
	}

	public int getThirtySix() {
		return m_bundle.getInt("36/");
	}

	public void setSlot(int slot) {
		m_bundle.putInt("8/", slot);
	}
	public int getSlot() {
		// -1 when "8/" is absent, so an unset slot is distinguishable from slot 0.
		return m_bundle.getInt("8/", -1);
	}
	public void setMode(byte mode) {
		m_bundle.putByte("15/", mode);
	}
	public byte getMode() {
		return m_bundle.getByte("15/");
	}
	public void setLevel(int level) {
		m_bundle.putInt("27/", level);
	}
	public int getLevel() {
		return m_bundle.getInt("27/");
	}
	public void setValueAt(int slot, int value) {
		m_bundle.putInt("28/"+slot, value);
	}
	public int getValueAt(int slot) {
		return m_bundle.getInt("28/"+slot);
	}
	public void setValue(int value) {
		// Uses the bare key "28/", which differs from setValueAt's "28/" + slot ("28/0" for slot
		// 0), so the single value and slot 0 never overwrite each other.
		m_bundle.putInt("28/", value);
	}
	public int getValue() {
		return m_bundle.getInt("28/");
	}
	public void setGainAt(int slot, int gain) {
		m_bundle.putInt("29/"+slot, gain);
	}
	public int getGainAt(int slot) {
		return m_bundle.getInt("29/"+slot);
	}
	public void setOffsetAt(int slot, int offset) {
		m_bundle.putInt("30/"+slot, offset);
	}

	public void setSpanAt(int slot, int value) {
		m_bundle.putInt("31/"+slot, value);
	}
	public int getSpanAt(int slot) {
		return m_bundle.getInt("31/"+slot);
	}
	public void setWidthAt(int slot, int value) {
		m_bundle.putInt("32/"+slot, value);
	}
	public int getWidthAt(int slot) {
		return m_bundle.getInt("32/"+slot);
	}
	public void setHeightAt(int slot, int value) {
		m_bundle.putInt("33/"+slot, value);
	}
	public int getHeightAt(int slot) {
		return m_bundle.getInt("33/"+slot);
	}
	public void setExtraAt(int slot, int value) {
		m_bundle.putInt("37/"+slot, value);
	}
	public int getExtraAt(int slot) {
		return m_bundle.getInt("37/"+slot);
	}
	public void setAltAt(int slot, int value) {
		m_bundle.putInt("38/"+slot, value);
	}
	public int getAltAt(int slot) {
		return m_bundle.getInt("38/"+slot);
	}
	public void setPairValue(int row, int col, int value) {
		// The row goes in front of the tag, so row 1, column 2 is stored under "139/2".
		m_bundle.putInt(row+"39/"+col, value);
	}
	public int getPairValue(int row, int col) {
		return m_bundle.getInt(row+"39/"+col);
	}
	public void setPairAlt(int row, int col, int value) {
		m_bundle.putInt(row+"40/"+col, value);
	}
	public int getPairAlt(int row, int col) {
		return m_bundle.getInt(row+"40/"+col);
	}
	public void setSlotAt(int index, int slot) {
		m_bundle.putInt("41/"+index, slot);
	}
	public int getSlotAt(int index) {
		return m_bundle.getInt("41/"+index);
	}

	public void setCursor(int value) {
		m_bundle.putInt("24/", value);
	}

	public int getCursor() {
		return m_bundle.getInt("24/");
	}

	public void setFlagByte(byte value) {
		m_bundle.putByte("25/", value);
	}

	public byte getFlagByte() {
		return m_bundle.getByte("25/");
	}

	public void setOtherByte(byte value) {
		m_bundle.putByte("26/", value);
	}

	public byte getOtherByte() {
		return m_bundle.getByte("26/");
	}
	public int getScoreAt(int i) { return m_bundle.getInt("34/" + i); }
	public void setScoreAt(int i, int score) { m_bundle.putInt("34/" + i, score); }
	public int getRankAt(int i) { return m_bundle.getInt("35/" + i); }
	public void setRankAt(int i, int ele) { m_bundle.putInt("35/" + i, ele); }
	/**
	 * The leading index keeps these keys apart from getRankAt's: getRankPair(0, 3) reads "035/3",
	 * while getRankAt(3) reads "35/3".
	 */
	public int getRankPair(int i, int j) { return m_bundle.getInt(i + "35/" + j); }
	public void setRankPair(int i, int j, int ele) { m_bundle.putInt(i + "35/" + j, ele); }

	/**
	 * Private, so "17/" is written only through createVoiceOption.
	 */
	private void setKind(byte timeLine) {
		m_bundle.putByte("17/", timeLine);
	}
	public byte getKind() {
		return m_bundle.getByte("17/");
	}
    public void setTag(String tag) {
    	m_bundle.putString("22/", tag);
    }
    public String getTag() {
    	return m_bundle.getString("22/");
    }
    
    public void setPriority(byte priority) {
    	m_bundle.putByte("16/", priority);
    }

    public void setActive(boolean active) {
    	m_bundle.putBoolean("42/", active);
    }
    public boolean getActive() {
    	return m_bundle.getBoolean("42/");
    }

	public void setLabel(String label) {
		m_bundle.putString("43/", label);
	}

	public String getLabel() {
		return m_bundle.getString("43/");
	}

	public String getCaption() {

		return m_bundle.getString("44/");
	}

	public void setCaption(String caption) {
		m_bundle.putString("44/", caption);
	}

	public RTVRecordItemData getRecordAt(int i) {
		// Returns null when "45/" + i was never set. The cast throws ClassCastException if some
		// other Serializable was stored under that key.
		return (RTVRecordItemData)m_bundle.getSerializable("45/" + i);
	}
	public void setRecordAt(int i,  RTVRecordItemData record) {
		m_bundle.putSerializable("45/" + i, record);
	}
	public void setLimit(int limit) {
		m_bundle.putInt("46/", limit);
	}
	public int getLimit() {
		return m_bundle.getInt("46/");
	}
	public void setOffset(int offset) {
		m_bundle.putInt("47/", offset);
	}
	public int getOffset() {
		return m_bundle.getInt("47/");
	}
	public void setLocked(boolean locked) {
		m_bundle.putBoolean("48/", locked);
	}
	public boolean getLocked() {
		return m_bundle.getBoolean("48/");
	}

    public static RealTimeVoicePM fromBundle(Bundle bundle) {
        return new RealTimeVoicePM(bundle);
    }
    
	private RealTimeVoicePM(int cmdType) {
		super(cmdType);
	}
    private RealTimeVoicePM(Bundle bundle) {
        super(bundle);
    }

	/**
	 * Logs the kind, then builds sub-command 28 with the kind stored under "17/".
	 */
	public static RealTimeVoicePM createVoiceOption(byte kind) {
        TaltevanLog.info("debugTest", "RealTimeVoicePM(genRealTimeVoiceOption) : " +
				kind);
        RealTimeVoicePM cmd = RealTimeVoicePM.createWithSubCmd(28);
		cmd.setKind(kind);
        return cmd;
	}

	// ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

	public void setConfCount(int value) {
		m_bundle.putInt("s/confCount", value);
	}

	public void setConfId(int index, int value) {
		// The index follows a slash, so conference 2 is stored under "s/confId/2".
		m_bundle.putInt("s/confId" + "/" + index, value);
	}

	public void setMemberCount(int index, int value) {
		m_bundle.putInt("s/memberCount" + "/" + index, value);
	}

	public void setMemberId(int confIndex, int memberIndex, int value) {
		// Conference 1, member 3 gives "s/memberId/1/3". The name and status setters below use the
		// same index layout with their own field names.
		m_bundle.putInt("s/memberId" + "/" + confIndex + "/" + memberIndex, value);
	}

	public void setMemberName(int confIndex, int memberIndex, String value) {
		m_bundle.putString("s/memberName" + "/" + confIndex + "/" + memberIndex, value);
	}

	public void setMemberStatus(int confIndex, int memberIndex, byte value) {
		m_bundle.putByte("s/memberStatus" + "/" + confIndex + "/" + memberIndex, value);
	}

	// the one-to-one call screen's names: the keys the service reads (setMuted, setEnabled, setMode, setActive, setLabel)

	public void setMicEnabled(boolean value) {
		m_bundle.putBoolean("4/", value);
	}

	public void setMute(boolean value) {
		m_bundle.putBoolean("5/", value);
	}

	public void setOperation(byte value) {
		m_bundle.putByte("15/", value);
	}

	public void setRecordFile(boolean value) {
		m_bundle.putBoolean("42/", value);
	}

	public void setRecordName(String value) {
		m_bundle.putString("43/", value);
	}

	// the conference screen's names: the keys the service writes (setTitle, setMuted, setEnabled)

	public String getMessageText() {
		// Reads "7/", the same key that setTitle writes.
		return m_bundle.getString("7/");
	}

	public boolean isMuted() {
		return m_bundle.getBoolean("5/");
	}

	public boolean isEnabled() {
		return m_bundle.getBoolean("4/");
	}

	public int getConfCount() {
		return m_bundle.getInt("s/confCount");
	}

	public int getConfId(int index) {
		return m_bundle.getInt("s/confId" + "/" + index);
	}

	/**
	 * Reads "s/dataFlag", yielding 0 when the key is absent.
	 */
	public int getDataFlag() {
		return m_bundle.getInt("s/dataFlag");
	}

	public int getMemberCount(int index) {
		return m_bundle.getInt("s/memberCount" + "/" + index);
	}

	public int getMemberId(int confIndex, int memberIndex) {
		return m_bundle.getInt("s/memberId" + "/" + confIndex + "/" + memberIndex);
	}

	public String getMemberName(int confIndex, int memberIndex) {
		return m_bundle.getString("s/memberName" + "/" + confIndex + "/" + memberIndex);
	}

	public byte getMemberStatus(int confIndex, int memberIndex) {
		return m_bundle.getByte("s/memberStatus" + "/" + confIndex + "/" + memberIndex);
	}

}
