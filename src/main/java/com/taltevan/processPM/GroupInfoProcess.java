package com.taltevan.processPM;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.HashKeys;

import java.util.ArrayList;

/**
 * Command-2 message whose fields use the key "N/" plus the index. The slash keeps "1/12" (field 1,
 * index 12) apart from "11/2" (field 11, index 2). Member-level keys add a comma: index 1, member
 * 23 gives "70/1,23", index 12, member 3 gives "70/12,3", and without the comma both would be
 * "70/123". The lint suppression covers the API-level check on the defaulted Bundle getters used
 * below.
 */
@SuppressLint("NewApi")
public class GroupInfoProcess extends SubCmdMessage {

	private GroupInfoProcess(int cmd) {
		super(cmd);
	}

	private GroupInfoProcess(Bundle b) {
		super(b);
	}
	
	public final static GroupInfoProcess create(int sub_cmd) {
		GroupInfoProcess requester = new GroupInfoProcess(2);
		requester.setSubCMD(sub_cmd);
		return requester;
	}

	public final static GroupInfoProcess fromBundle(Bundle b) {
		return new GroupInfoProcess(b);
	}
	
	public final static GroupInfoProcess createWithText(int sub_cmd, String hashKey) {
		return createWithTextFlag(sub_cmd, hashKey, false);
	}
	
	/**
	 * Stores the hash key at index 0, split by setEntryText. create already sets the sub-command,
	 * so the second call only repeats it.
	 */
	public final static GroupInfoProcess createWithTextFlag(int sub_cmd, String hashKey, boolean flag) {
		GroupInfoProcess requester = GroupInfoProcess.create(sub_cmd);
		requester.setSubCMD(sub_cmd);
		requester.setEntryText(0, hashKey);
		requester.setFlag(flag);
		return requester;
	}
	
	public void setFlag(boolean flag) {
		this.m_bundle.putBoolean("68/", flag);
	}
	
	/**
	 * Reads false when the flag was never set.
	 */
	public boolean getFlag() {
		return this.m_bundle.getBoolean("68/", false);
	}
	
	public void setOption(int option) {
		this.m_bundle.putInt("30/", option);
	}
	
	/**
	 * Reads 1, not 0, when no option was set.
	 */
	public int getOption() {
		return this.m_bundle.getInt("30/", 1);
	}
	
	/**
	 * Stores the hash key together with its two numeric parts.
	 */
	public void setEntryText(int idx, String v) {
		
		// parseHashKey must return at least two numbers, or the indexing below throws
		// ArrayIndexOutOfBoundsException. The whole text is kept under "5/" so getEntryText
		// returns it unchanged.
		int ipk[] = HashKeys.parse(v);
		
		this.m_bundle.putInt("1/" + idx, ipk[0]);
		this.m_bundle.putInt("2/" + idx, ipk[1]);
		this.m_bundle.putString("5/" + idx, v);
	}
	
	/**
	 * Flattens the members into per-member keys; a null map stores a count of 0.
	 */
	public void setMemberList(int idx, @Nullable IndexedMap<Integer, EnterpriseInfo> members) {
		int memberNum = 0;
		
		if (members == null) {
		} else {
			memberNum = members.size();
		}
		
		// The count is stored under "69/" plus the index, the key getTabCount reads. For a
		// list written here, that getter returns the member count. A null map gives 0 and the loop
		// below does not run.
		this.setTabCount(idx, memberNum);
		for (int i = 0; i < memberNum; i++) {
			// Members are read by position 0..size-1, so memberIdx in every key equals the
			// position in the map.
			EnterpriseInfo member = members.valueAt(i);
			
			this.setTabId(idx, i, member.getNumber70());
			this.setStaffName(idx, i, member.getText71());
			this.setTabTitle(idx, i, member.getText80());
			this.setNumberA72(idx, i, member.getNumber72());
			this.setStaffJob(idx, i, member.getText73());
			
			this.setWorkPhone(idx, i, member.getText74());
			this.setWorkMail(idx, i, member.getText75());
			// size() is called with no check, so every member must have a non-null vcard map.
			IndexedMap<Integer, String> vcardMap = member.getVcardMap();
			int vcardSize = vcardMap.size();
			this.setTabValueCount(idx, i, vcardSize);
			for (int j = 0; j < vcardSize; j++) {
				// Example: for index 0, member 2, entry 1, "77/0,2,1" holds the entry's key and
				// "78/0,2,1" its value. The entry count is under "76/0,2".
				this.setTabValueKey(idx, i, j, vcardMap.keyAt(j));
				this.setTabValue(idx, i, j, vcardMap.valueAt(j));
			}
		}
	}
	
	public int getFirstNumber(int idx) {
		return this.m_bundle.getInt("1/" + idx);
	}
	
	public int getSecondNumber(int idx) {
		return this.m_bundle.getInt("2/" + idx);
	}
	
	public String getEntryText(int idx) {
		return this.m_bundle.getString("5/" + idx);
	}
	
	/**
	 * Reads the same key as getFirstNumber, so both return the same value.
	 */
	public int getFirstNumberValue(int idx) {
		return this.m_bundle.getInt("1/" + idx);
	}
	
	public int getSecondNumberValue(int idx) {
		return this.m_bundle.getInt("2/" + idx);
	}
	
	public void setThirdText(int idx, String val) {
		this.m_bundle.putString("3/" + idx, val);
	}
	
	public String getThirdText(int idx) {
		return this.m_bundle.getString("3/" + idx);
	}
	
	public int getFourthNumber(int idx) {
		return this.m_bundle.getInt("4/" + idx);
	}
	
	public void setTextA39(int idx, String val) {
		this.m_bundle.putString("39/" + idx, val);
	}
	
	public String getTextA39(int idx) {
		return this.m_bundle.getString("39/" + idx);
	}
	
	public void setFlagA66(int idx, boolean val) {
		this.m_bundle.putBoolean("66/" + idx, val);
	}
	
	public boolean isFlagA66(int idx) {
		return this.m_bundle.getBoolean("66/" + idx);
	}
	
	public void setLastTime(int idx, int val) {
		this.m_bundle.putInt("6/" + idx, val);
	}
	
	public int getLastTime(int idx) {
		return this.m_bundle.getInt("6/" + idx);
	}
	
	public void setSafeChatLastTime(int idx, int val) {
		this.m_bundle.putInt("89/" + idx, val);
	}
	
	public int getSafeChatLastTime(int idx) {
		return this.m_bundle.getInt("89/" + idx);
	}
	
	public void setLastMessage(int idx, String val) {
		this.m_bundle.putString("7/" + idx, val);
	}
	
	public String getLastMessage(int idx) {
		return this.m_bundle.getString("7/" + idx);
	}
	
	public void setSafeChatLastMessage(int idx, String val) {
		this.m_bundle.putString("90/" + idx, val);
	}
	
	public String getSafeChatLastMessage(int idx) {
		return this.m_bundle.getString("90/" + idx);
	}
	
	// the key carries the index twice
	public void setDigitId(int idx, String val) {
		// Index 3 gives "8/33". These keys do not follow the "8/" plus index form and are
		// unrelated to "88/" used by setNumberA88, so read them only through getDigitId.
		this.m_bundle.putString("8/" + idx + idx, val);
	}
	
	public String getDigitId(int idx) {
		return this.m_bundle.getString("8/" + idx + idx);
	}
	
	public void setTextA9(int idx, String val) {
		this.m_bundle.putString("9/" + idx, val);
	}
	
	public String getTextA9(int idx) {
		return this.m_bundle.getString("9/" + idx);
	}
	
	public void setIconUrl(int idx, String val) {
		this.m_bundle.putString("32/" + idx, val);
	}
	
	public String getIconUrl(int idx) {
		return this.m_bundle.getString("32/" + idx);
	}
	
	public void setTextA46(int idx, String val) {
		this.m_bundle.putString("46/" + idx, val);
	}
	
	public String getTextA46(int idx) {
		return this.m_bundle.getString("46/" + idx);
	}
	
	public void setTextA11(int idx, String val) {
		this.m_bundle.putString("11/" + idx, val);
	}
	
	public String getTextA11(int idx) {
		return this.m_bundle.getString("11/" + idx);
	}
	
	public void setTextA12(int idx, String val) {
		this.m_bundle.putString("12/" + idx, val);
	}
	
	public String getTextA12(int idx) {
		return this.m_bundle.getString("12/" + idx);
	}
	
	public void setChatUnreadCount(int idx, int val) {
		this.m_bundle.putInt("13/" + idx, val);
	}
	
	public int getChatUnreadCount(int idx) {
		return this.m_bundle.getInt("13/" + idx);
	}
	
	public void setSafeChatUnreadCount(int idx, int val) {
		this.m_bundle.putInt("91/" + idx, val);
	}
	
	public int getSafeChatUnreadCount(int idx) {
		return this.m_bundle.getInt("91/" + idx);
	}
	
	public void setNumberA51(int idx, int val) {
		this.m_bundle.putInt("51/" + idx, val);
	}
	
	public int getNumberA51(int idx) {
		return this.m_bundle.getInt("51/" + idx);
	}
	
	public void setNumberA92(int idx, int val) {
		this.m_bundle.putInt("92/" + idx, val);
	}
	
	public int getNumberA92(int idx) {
		return this.m_bundle.getInt("92/" + idx);
	}
	
	public void setNumberA14(int idx, int val) {
		this.m_bundle.putInt("14/" + idx, val);
	}
	
	public int getNumberA14(int idx) {
		return this.m_bundle.getInt("14/" + idx);
	}
	
	public void setTextA16(int idx, String val) {
		this.m_bundle.putString("16/" + idx, val);
	}
	
	public String getTextA16(int idx) {
		return this.m_bundle.getString("16/" + idx);
	}
	
	public void setTextA82(int idx, String val) {
		this.m_bundle.putString("82/" + idx, val);
	}
	
	public String getTextA82(int idx) {
		return this.m_bundle.getString("82/" + idx);
	}
	
	public void setTextListA83(int idx, ArrayList<String> vl) {
		this.m_bundle.putStringArrayList("83/" + idx, vl);
	}
	
	public ArrayList<String> getTextListA83(int idx) {
		return this.m_bundle.getStringArrayList("83/" + idx);
	}
	
	public void setRemindType(int idx, int val) {
		this.m_bundle.putInt("17/" + idx, val);
	}
	
	public int getRemindType(int idx) {
		return this.m_bundle.getInt("17/" + idx);
	}
	
	public boolean isFlagA18(int idx) {
		return this.m_bundle.getBoolean("18/" + idx);
	}
	
	public void setFlagA18(int idx, boolean val) {
		this.m_bundle.putBoolean("18/" + idx, val);
	}
	
	public String getNote(int idx) {
		return this.m_bundle.getString("19/" + idx);
	}
	
	public void setNote(int idx, String val) {
		this.m_bundle.putString("19/" + idx, val);
	}
	
	public int getPermission(int idx) {
		return this.m_bundle.getInt("25/" + idx, 0);
	}
	
	public void setPermission(int idx, int val) {
		this.m_bundle.putInt("25/" + idx, val);
	}
	
	public void setNumberA21(int idx, int val) {
		this.m_bundle.putInt("21/" + idx, val);
	}
	
	public int getHostId(int idx) {
		return this.m_bundle.getInt("56/" + idx);
	}
	
	public void setHostId(int idx, int val) {
		this.m_bundle.putInt("56/" + idx, val);
	}
	
	public int getPubType(int idx) {
		return this.m_bundle.getInt("57/" + idx);
	}
	
	public void setPubType(int idx, int val) {
		this.m_bundle.putInt("57/" + idx, val);
	}
	
	public boolean isFlagA22(int idx) {
		return this.m_bundle.getBoolean("22/" + idx, false);
	}
	
	public void setFlagA22(int idx, boolean val) {
		this.m_bundle.putBoolean("22/" + idx, val);
	}
	
	public int getNumberA33(int idx) {
		return this.m_bundle.getInt("33/" + idx, 0);
	}
	
	public void setNumberA33(int idx, int val) {
		this.m_bundle.putInt("33/" + idx, val);
	}
	
	public int getNumberA41(int idx) {
		return this.m_bundle.getInt("41/" + idx);
	}
	
	public void setNumberA41(int idx, int val) {
		this.m_bundle.putInt("41/" + idx, val);
	}
	
	/**
	 * Takes no index: one value for the whole message.
	 */
	public int getNumberA26() {
		return this.m_bundle.getInt("26/");
	}
	
	public boolean isFlagA27(int idx) {
		return this.m_bundle.getBoolean("27/" + idx, false);
	}
	
	public void setFlagA27(int idx, boolean val) {
		this.m_bundle.putBoolean("27/" + idx, val);
	}
	
	public boolean isFlagA23(int idx) {
		return this.m_bundle.getBoolean("23/" + idx, false);
	}
	
	public void setFlagA23(int idx, boolean val) {
		this.m_bundle.putBoolean("23/" + idx, val);
	}
	
	public boolean isFlagA81(int idx) {
		return this.m_bundle.getBoolean("81/" + idx);
	}
	
	public void setFlagA81(int idx, boolean val) {
		this.m_bundle.putBoolean("81/" + idx, val);
	}
	
	public boolean isFlagA85(int idx) {
		return this.m_bundle.getBoolean("85/" + idx);
	}
	
	public void setFlagA85(int idx, boolean val) {
		this.m_bundle.putBoolean("85/" + idx, val);
	}
	
	public void setNumberA28(int idx, int val) {
		this.m_bundle.putInt("28/" + idx, val);
	}
	
	public int getNumberA28(int idx) {
		return this.m_bundle.getInt("28/" + idx);
	}
	
	public void setFlagA29(int idx, boolean val) {
		this.m_bundle.putBoolean("29/" + idx, val);
	}
	
	public void setNumberA34(int idx, int val) {
		this.m_bundle.putInt("34/" + idx, val);
	}
	
	public int getNumberA34(int idx) {
		return this.m_bundle.getInt("34/" + idx);
	}
	
	public void setTextA49(int idx, String val) {
		this.m_bundle.putString("49/" + idx, val);
	}
	
	public String getTextA49(int idx) {
		return this.m_bundle.getString("49/" + idx);
	}
	
	public void setNumberA38(int idx, int val) {
		this.m_bundle.putInt("38/" + idx, val);
	}
	
	public int getNumberA38(int idx) {
		return this.m_bundle.getInt("38/" + idx);
	}
	
	public void setNumberA88(int idx, int val) {
		this.m_bundle.putInt("88/" + idx, val);
	}
	
	public int getNumberA88(int idx) {
		return this.m_bundle.getInt("88/" + idx);
	}
	
	public void setNumberA40(int idx, int val) {
		this.m_bundle.putInt("40/" + idx, val);
	}
	
	public int getNumberA40(int idx) {
		return this.m_bundle.getInt("40/" + idx);
	}
	
	public void setNumberA44(int idx, int val) {
		this.m_bundle.putInt("44/" + idx, val);
	}
	
	public int getNumberA44(int idx) {
		// Reads 2 when unset.
		return this.m_bundle.getInt("44/" + idx, 2);
	}
	
	public void setNumberA47(int idx, int val) {
		this.m_bundle.putInt("47/" + idx, val);
	}
	
	public int getNumberA47(int idx) {
		return this.m_bundle.getInt("47/" + idx);
	}
	
	public void setNumberA59(int idx, int val) {
		this.m_bundle.putInt("59/" + idx, val);
	}
	
	public void setFlagA64(int idx, boolean flag) {
		this.m_bundle.putBoolean("64/" + idx, flag);
	}
	
	public boolean isFlagA64(int idx) {
		return this.m_bundle.getBoolean("64/" + idx);
	}
	
	public void setNumberA65(int idx, int number) {
		this.m_bundle.putInt("65/" + idx, number);
	}
	
	public int getNumberA65(int idx) {
		// Reads -1 when unset, so a missing value can be told apart from a stored 0.
		return this.m_bundle.getInt("65/" + idx, -1);
	}
	
	private void setTabCount(int idx, int val) {
		this.m_bundle.putInt("69/" + idx, val);
	}
	
	/**
	 * A person's enterprises as setMemberList writes them, one tab each on the profile: the count;
	 * per enterprise its id and name, the person's name, job, work phone and e-mail there, and the
	 * departments (the tab values).
	 */
	public int getTabCount(int idx) {
		return this.m_bundle.getInt("69/" + idx, 0);
	}
	
	private void setTabId(int idx, int memberIdx, int val) {
		this.m_bundle.putInt("70/" + idx + "," + memberIdx, val);
	}
	
	public int getTabId(int idx, int memberIdx) {
		return this.m_bundle.getInt("70/" + idx + "," + memberIdx);
	}
	
	private void setStaffName(int idx, int memberIdx, String val) {
		this.m_bundle.putString("71/" + idx + "," + memberIdx, val);
	}
	
	public String getStaffName(int idx, int memberIdx) {
		// Returns an empty string instead of null when the member has no value.
		return this.m_bundle.getString("71/" + idx + "," + memberIdx, "");
	}
	
	private void setNumberA72(int idx, int memberIdx, int val) {
		this.m_bundle.putInt("72/" + idx + "," + memberIdx, val);
	}
	
	private void setTabTitle(int idx, int memberIdx, String val) {
		this.m_bundle.putString("80/" + idx + "," + memberIdx, val);
	}
	
	public String getTabTitle(int idx, int memberIdx) {
		return this.m_bundle.getString("80/" + idx + "," + memberIdx);
	}
	
	private void setStaffJob(int idx, int memberIdx, String val) {
		this.m_bundle.putString("73/" + idx + "," + memberIdx, val);
	}
	
	public String getStaffJob(int idx) {
		return this.m_bundle.getString("73/" + idx);
	}
	
	public String getStaffJob(int idx, int memberIdx) {
		return this.m_bundle.getString("73/" + idx + "," + memberIdx);
	}
	
	private void setWorkPhone(int idx, int memberIdx, String val) {
		this.m_bundle.putString("74/" + idx + "," + memberIdx, val);
	}
	
	public String getWorkPhone(int idx, int memberIdx) {
		return this.m_bundle.getString("74/" + idx + "," + memberIdx);
	}
	
	private void setWorkMail(int idx, int memberIdx, String val) {
		this.m_bundle.putString("75/" + idx + "," + memberIdx, val);
	}
	
	public String getWorkMail(int idx, int memberIdx) {
		return this.m_bundle.getString("75/" + idx + "," + memberIdx);
	}
	
	private void setTabValueCount(int idx, int memberIdx, int val) {
		this.m_bundle.putInt("76/" + idx + "," + memberIdx, val);
	}
	
	public int getTabValueCount(int idx, int memberIdx) {
		return this.m_bundle.getInt("76/" + idx + "," + memberIdx);
	}
	
	private void setTabValueKey(int idx, int memberIdx, int vcardIdx, int number) {
		this.m_bundle.putInt("77/" + idx + "," + memberIdx + "," + vcardIdx, number);
	}
	
	private void setTabValue(int idx, int memberIdx, int vcardIdx, String val) {
		this.m_bundle.putString("78/" + idx + "," + memberIdx + "," + vcardIdx, val);
	}
	
	public String getTabValue(int idx, int memberIdx, int vcardIdx) {
		return this.m_bundle.getString("78/" + idx + "," + memberIdx + "," + vcardIdx);
	}
	
	public void setByteA79(int idx, byte flag) {
		this.m_bundle.putByte("79/" + idx, flag);
	}
	
	public byte getByteA79(int idx) {
		// Reads 0 when unset.
		return this.m_bundle.getByte("79/" + idx, (byte)0);
	}
	
	public void setSource(int idx, int source) {
		this.m_bundle.putInt("source" + idx, source);
	}
	
	public int getSource(int idx) {
		return this.m_bundle.getInt("source" + idx);
	}
	
	public void setTextA84(int idx, String url) {
		this.m_bundle.putString("84/" + idx, url);
	}
	
	public String getTextA84(int idx) {
		return this.m_bundle.getString("84/" + idx);
	}
	
	public void setFlagA87(int idx, boolean flag) {
		this.m_bundle.putBoolean("87/" + idx, flag);
	}
	
	public boolean isFlagA87(int idx) {
		return this.m_bundle.getBoolean("87/" + idx);
	}
	
	public void setLink(int idx, String url) {
		this.m_bundle.putString("93/" + idx, url);
	}
	
	public String getLink(int idx) {
		return this.m_bundle.getString("93/" + idx);
	}
	
	public void setNumberA98(int idx, int num) {
		this.m_bundle.putInt("98/" + idx, num);
	}
	
	public int getNumberA98(int idx) {
		return this.m_bundle.getInt("98/" + idx);
	}

	public void setHeadUrl(int idx, String st) {
		this.m_bundle.putString("94/" + idx, st);
	}
	
	public String getHeadUrl(int idx) {
		return this.m_bundle.getString("94/" + idx);
	}
	
	public void setGroupHeadRgb(int idx, int[] rgb) {
		this.m_bundle.putIntArray("group_head_rgb" + idx, rgb);
	}
	
	public void setGroupHeadWord(int idx, String word) {
		this.m_bundle.putString("group_head_word" + idx, word);
	}
	
	public void setFlagA95(int idx, boolean flag) {
		this.m_bundle.putBoolean("95/" + idx, flag);
	}
	
	public boolean isFlagA95(int idx) {
		return this.m_bundle.getBoolean("95/" + idx);
	}
	
	public void setFlagA96(int idx, boolean flag) {
		this.m_bundle.putBoolean("96/" + idx, flag);
	}
	
	public boolean isFlagA96(int idx) {
		return this.m_bundle.getBoolean("96/" + idx);
	}
	
	/**
	 * NO.97
	 */
	public void setTextA97(int idx, String source) {
		// Shares the "97/" key with setNumberA97, so whichever is called last replaces the other.
		this.m_bundle.putString("97/" + idx, source);
	}
	
	/**
	 * NO.97
	 */
	public void setNumberA97(int idx, int aid) {
		// After setTextA97 on the same index, getNumberA97 yields 0, because Bundle returns the
		// default when the stored type differs.
		this.m_bundle.putInt("97/" + idx, aid);
	}
	
	public int getNumberA97(int idx) {
		return this.m_bundle.getInt("97/" + idx);
	}
	
	public void setNumberA99(int idx, int num) {
		this.m_bundle.putInt("99/" + idx, num);
	}
	
	public void setGroupId(int idx, int value) {
		this.m_bundle.putInt("100/" + idx, value);
	}
	
	public int getGroupId(int idx) {
		return this.m_bundle.getInt("100/" + idx, 0);
	}
	
	public void setGroupName(int idx, String val) {
		this.m_bundle.putString("101/" + idx, val);
	}
	
	public String getGroupName(int idx) {
		return this.m_bundle.getString("101/" + idx);
	}
	
	public void setGroupType(int idx, int type) {
		this.m_bundle.putInt("group_type" + idx, type);
	}
	
	public int getGroupType(int idx) {
		// Separate from getTabCount, which reads the "69/" key.
		return this.m_bundle.getInt("group_type" + idx, 0);
	}
	

	// ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

	public void setAdmin(int i0, boolean value) {
		m_bundle.putBoolean("s/admin" + "/" + i0, value);
	}

	public void setAlias(int i0, String value) {
		m_bundle.putString("s/alias" + "/" + i0, value);
	}

	public void setAllowJoin(int i0, boolean value) {
		m_bundle.putBoolean("s/allowJoin" + "/" + i0, value);
	}

	public void setBlocked(int i0, boolean value) {
		m_bundle.putBoolean("s/blocked" + "/" + i0, value);
	}

	public void setDisplayName(int i0, String value) {
		m_bundle.putString("s/displayName" + "/" + i0, value);
	}

	public void setExtra(int i0, int value) {
		m_bundle.putInt("s/extra" + "/" + i0, value);
	}

	public void setFlagByte(int i0, byte value) {
		m_bundle.putByte("s/flagByte" + "/" + i0, value);
	}

	public void setIntro(int i0, String value) {
		m_bundle.putString("s/intro" + "/" + i0, value);
	}

	public void setKind(int i0, int value) {
		m_bundle.putInt("s/kind" + "/" + i0, value);
	}

	public void setLevel(int i0, int value) {
		m_bundle.putInt("s/level" + "/" + i0, value);
	}

	public void setLocked(int i0, boolean value) {
		m_bundle.putBoolean("s/locked" + "/" + i0, value);
	}

	public void setMaxMembers(int i0, int value) {
		m_bundle.putInt("s/maxMembers" + "/" + i0, value);
	}

	public void setName(int i0, String value) {
		m_bundle.putString("s/name" + "/" + i0, value);
	}

	public void setNicknameText(int i0, String value) {
		m_bundle.putString("s/nicknameText" + "/" + i0, value);
	}

	public void setOrder(int i0, int value) {
		m_bundle.putInt("s/order" + "/" + i0, value);
	}

	public void setOwnerId(int i0, int value) {
		m_bundle.putInt("s/ownerId" + "/" + i0, value);
	}

	public void setPinned(int i0, boolean value) {
		m_bundle.putBoolean("s/pinned" + "/" + i0, value);
	}

	public void setRank(int i0, int value) {
		m_bundle.putInt("s/rank" + "/" + i0, value);
	}

	public void setReadOnly(int i0, boolean value) {
		m_bundle.putBoolean("s/readOnly" + "/" + i0, value);
	}

	public void setRole(int i0, int value) {
		m_bundle.putInt("s/role" + "/" + i0, value);
	}

	public void setSelfNickname(int i0, String value) {
		m_bundle.putString("s/selfNickname" + "/" + i0, value);
	}

	public void setSourceType(int i0, int value) {
		m_bundle.putInt("s/sourceType" + "/" + i0, value);
	}

	public void setVisible(int i0, boolean value) {
		m_bundle.putBoolean("s/visible" + "/" + i0, value);
	}

	public void setWebsite(int i0, String value) {
		m_bundle.putString("s/website" + "/" + i0, value);
	}

	public int getAccountType(int i0) {
		return m_bundle.getInt("s/accountType" + "/" + i0);
	}

	public int getAddType(int i0) {
		return m_bundle.getInt("s/addType" + "/" + i0);
	}

	public String getAlias(int i0) {
		return m_bundle.getString("s/alias" + "/" + i0);
	}

	public int getAppType(int i0) {
		return m_bundle.getInt("s/appType" + "/" + i0);
	}

	public int getAtCount(int i0) {
		return m_bundle.getInt("s/atCount" + "/" + i0);
	}

	public String getAtFingerPrint(int i0) {
		return m_bundle.getString("s/atFingerPrint" + "/" + i0);
	}

	public int getAtNum(int i0) {
		return m_bundle.getInt("s/atNum" + "/" + i0);
	}

	public int getAtUser(int i0, int i1) {
		return m_bundle.getInt("s/atUser" + "/" + i0 + "/" + i1);
	}

	public int getAuthState(int i0) {
		return m_bundle.getInt("s/authState" + "/" + i0);
	}

	public String getAvatar(int i0) {
		return m_bundle.getString("s/avatar" + "/" + i0);
	}

	public int getAvatarId(int i0) {
		return m_bundle.getInt("s/avatarId" + "/" + i0);
	}

	public int getBanState(int i0) {
		return m_bundle.getInt("s/banState" + "/" + i0);
	}

	public String getBigHeadUrl(int i0) {
		return m_bundle.getString("s/bigHeadUrl" + "/" + i0);
	}

	public String getCallKey(int i0) {
		return m_bundle.getString("s/callKey" + "/" + i0);
	}

	/** The entry's object type (0 person, 1 group, 8 channel): the same field as getFirstNumber. */
	public int getCatalog(int i0) {
		return getFirstNumber(i0);
	}

	public int getCategoryAt(int i0) {
		return m_bundle.getInt("s/category" + "/" + i0);
	}

	public int getChatType(int i0) {
		return m_bundle.getInt("s/chatType" + "/" + i0);
	}

	public int getCompanyState(int i0) {
		return m_bundle.getInt("s/companyState" + "/" + i0);
	}

	public int getCondition(int i0) {
		return m_bundle.getInt("s/condition" + "/" + i0);
	}

	public int getContactType(int i0) {
		return m_bundle.getInt("s/contactType" + "/" + i0);
	}

	public int getCreator(int i0) {
		return m_bundle.getInt("s/creator" + "/" + i0);
	}

	public int getCreatorId(int i0) {
		return m_bundle.getInt("s/creatorId" + "/" + i0);
	}

	public String getCustomAvatar(int i0) {
		return m_bundle.getString("s/customAvatar" + "/" + i0);
	}

	public int getDepartment(int i0) {
		return m_bundle.getInt("s/department" + "/" + i0);
	}

	public int getDescriptionAt(int i0) {
		return m_bundle.getInt("s/description" + "/" + i0);
	}

	public int getDynamicTime(int i0) {
		return m_bundle.getInt("s/dynamicTime" + "/" + i0);
	}

	public int getEnterpriseFreezeState(int i0) {
		return m_bundle.getInt("s/enterpriseFreezeState" + "/" + i0);
	}

	public int getEnterpriseId(int i0) {
		return m_bundle.getInt("s/enterpriseId" + "/" + i0);
	}

	public int getExtraFlags(int i0) {
		return m_bundle.getInt("s/extraFlags" + "/" + i0);
	}

	public String getExtraInfoAt(int i0) {
		return m_bundle.getString("s/extraInfo" + "/" + i0);
	}

	public int getFlagAt(int i0) {
		return m_bundle.getInt("s/flag" + "/" + i0);
	}

	public int getFlagExtAt(int i0) {
		return m_bundle.getInt("s/flagExt" + "/" + i0);
	}

	public int getFriendState(int i0) {
		return m_bundle.getInt("s/friendState" + "/" + i0);
	}

	public String getFullPinyin(int i0) {
		return m_bundle.getString("s/fullPinyin" + "/" + i0);
	}

	public int getGender(int i0) {
		return m_bundle.getInt("s/gender" + "/" + i0);
	}

	public String getGroupAvatar(int i0) {
		return m_bundle.getString("s/groupAvatar" + "/" + i0);
	}

	public int getGroupCategoryAt(int i0) {
		return m_bundle.getInt("s/groupCategory" + "/" + i0);
	}

	public int getGroupFlag(int i0) {
		return m_bundle.getInt("s/groupFlag" + "/" + i0);
	}

	public int getGroupListId(int i0) {
		return m_bundle.getInt("s/groupListId" + "/" + i0);
	}

	public int getGroupTypeCount(int i0) {
		return m_bundle.getInt("s/groupTypeCount" + "/" + i0);
	}

	/** Entry i0's group type j: its id (key) and its name (value). */
	public int getGroupTypeKey(int i0, int i1) {
		return m_bundle.getInt("s/groupTypeKey" + "/" + i0 + "/" + i1);
	}

	public String getGroupTypeValue(int i0, int i1) {
		return m_bundle.getString("s/groupTypeValue" + "/" + i0 + "/" + i1);
	}

	public String getGroupUrl(int i0) {
		return m_bundle.getString("s/groupUrl" + "/" + i0);
	}

	public String getHint(int i0) {
		return m_bundle.getString("s/hint" + "/" + i0);
	}

	public int getIconAt(int i0) {
		return m_bundle.getInt("s/icon" + "/" + i0);
	}

	public int getIdentity(int i0) {
		return m_bundle.getInt("s/identity" + "/" + i0);
	}

	public int getItemCount(int i0) {
		return m_bundle.getInt("s/itemCount" + "/" + i0);
	}

	public int getItemId(int i0, int i1) {
		return m_bundle.getInt("s/itemId" + "/" + i0 + "/" + i1);
	}

	public int getJobState(int i0) {
		return m_bundle.getInt("s/jobState" + "/" + i0);
	}

	public int getJobType(int i0) {
		return m_bundle.getInt("s/jobType" + "/" + i0);
	}

	public int getLevelAt(int i0) {
		return m_bundle.getInt("s/level" + "/" + i0);
	}

	public String getLevelDescAt(int i0) {
		return m_bundle.getString("s/levelDesc" + "/" + i0);
	}

	public int getManageType(int i0) {
		return m_bundle.getInt("s/manageType" + "/" + i0);
	}

	public String getMaterial(int i0) {
		return m_bundle.getString("s/material" + "/" + i0);
	}

	public int getMemberCount(int i0) {
		return m_bundle.getInt("s/memberCount" + "/" + i0);
	}

	public String getMemberRemark(int i0, int i1) {
		return m_bundle.getString("s/memberRemark" + "/" + i0 + "/" + i1);
	}

	public int getMemberUid(int i0, int i1) {
		return m_bundle.getInt("s/memberUid" + "/" + i0 + "/" + i1);
	}

	public int getMsgType(int i0) {
		return m_bundle.getInt("s/msgType" + "/" + i0);
	}

	public int getMyMemberType(int i0) {
		return m_bundle.getInt("s/myMemberType" + "/" + i0);
	}

	public String getMyRemark(int i0) {
		return m_bundle.getString("s/myRemark" + "/" + i0);
	}

	public String getName(int i0) {
		return m_bundle.getString("s/name" + "/" + i0);
	}

	/** The entry's name, as HashKeys.writeTo writes it. */
	public String getNameAt(int i0) {
		return getThirdText(i0);
	}

	public String getNickName(int i0) {
		return m_bundle.getString("s/nickName" + "/" + i0);
	}

	/** The entry's name, which HashKeys.writeTo puts in the third text. */
	public String getNickname(int i0) {
		return getThirdText(i0);
	}

	public int getNotReadNum(int i0) {
		return m_bundle.getInt("s/notReadNum" + "/" + i0);
	}

	public void setNotReadNum(int i0, int value) {
		m_bundle.putInt("s/notReadNum/" + i0, value);
	}

	public int getNotice(int i0) {
		return m_bundle.getInt("s/notice" + "/" + i0);
	}

	public int getNumber(int i0) {
		return m_bundle.getInt("s/number" + "/" + i0);
	}

	public int getObjectCategory(int i0) {
		return m_bundle.getInt("s/objectCategory" + "/" + i0);
	}

	public int getOrderAt(int i0) {
		return m_bundle.getInt("s/order" + "/" + i0);
	}

	public int getPendingCount(int i0) {
		return m_bundle.getInt("s/pendingCount" + "/" + i0);
	}

	public String getPhone(int i0) {
		return m_bundle.getString("s/phone" + "/" + i0);
	}

	public String getPinyin(int i0) {
		return m_bundle.getString("s/pinyin" + "/" + i0);
	}

	public String getRealName(int i0) {
		return m_bundle.getString("s/realName" + "/" + i0);
	}

	/** A person's profile as the detail screens read it (getUserId, getRealName, ... getSex, isBlocked). */
	public void setPersonDetail(int i0, String userId, String realName, String remarkName, String digitId,
			String signature, int friendState, int sex, boolean blocked) {
		m_bundle.putString("s/userId/" + i0, userId);
		m_bundle.putString("s/realName/" + i0, realName);
		m_bundle.putString("s/remarkName/" + i0, remarkName);
		setDigitId(i0, digitId);
		m_bundle.putString("s/signature/" + i0, signature);
		m_bundle.putInt("s/friendState/" + i0, friendState);
		m_bundle.putInt("s/sex/" + i0, sex);
		m_bundle.putBoolean("s/blocked/" + i0, blocked);
	}

	public int getRecordState(int i0) {
		return m_bundle.getInt("s/recordState" + "/" + i0);
	}

	public int getRefreshReason(int i0) {
		return m_bundle.getInt("s/refreshReason" + "/" + i0);
	}

	public int getRelation(int i0) {
		return m_bundle.getInt("s/relation" + "/" + i0);
	}

	public String getRemark(int i0) {
		return m_bundle.getString("s/remark" + "/" + i0);
	}

	public String getRemarkDetail(int i0) {
		return m_bundle.getString("s/remarkDetail" + "/" + i0);
	}

	public ArrayList<String> getRemarkImageUrls(int i0) {
		return m_bundle.getStringArrayList("s/remarkImageUrls" + "/" + i0);
	}

	public String getRemarkName(int i0) {
		return m_bundle.getString("s/remarkName" + "/" + i0);
	}

	public String getSecondText(int i0) {
		return m_bundle.getString("s/secondText" + "/" + i0);
	}

	public int getSendLimitType(int i0) {
		return m_bundle.getInt("s/sendLimitType" + "/" + i0);
	}

	public int getSendLimitValue(int i0) {
		return m_bundle.getInt("s/sendLimitValue" + "/" + i0);
	}

	public int getSenderType(int i0) {
		return m_bundle.getInt("s/senderType" + "/" + i0);
	}

	/** 0 and 5 mark special senders (ChatView); an ordinary person is sent as -1. */
	public void setSenderType(int i0, int value) {
		m_bundle.putInt("s/senderType/" + i0, value);
	}

	public int getServiceFlag(int i0) {
		return m_bundle.getInt("s/serviceFlag" + "/" + i0);
	}

	public String getServiceMessage(int i0) {
		return m_bundle.getString("s/serviceMessage" + "/" + i0);
	}

	public int getSex(int i0) {
		return m_bundle.getInt("s/sex" + "/" + i0);
	}

	public String getSignature(int i0) {
		return m_bundle.getString("s/signature" + "/" + i0);
	}

	public String getSignatureText(int i0) {
		return m_bundle.getString("s/signatureText" + "/" + i0);
	}

	public int getSizeType(int i0) {
		return m_bundle.getInt("s/sizeType" + "/" + i0);
	}

	public String getSmallHeadUrl(int i0) {
		return m_bundle.getString("s/smallHeadUrl" + "/" + i0);
	}

	public int getSourceType(int i0) {
		return m_bundle.getInt("s/sourceType" + "/" + i0);
	}

	public int getStateFlag(int i0) {
		return m_bundle.getInt("s/stateFlag" + "/" + i0);
	}

	public int getStatus(int i0) {
		return m_bundle.getInt("s/status" + "/" + i0);
	}

	public String getSubtitle(int i0) {
		return m_bundle.getString("s/subtitle" + "/" + i0);
	}

	public String getTagDesc(int i0) {
		return m_bundle.getString("s/tagDesc" + "/" + i0);
	}

	/** The entry's name, which HashKeys.writeTo puts in the third text. */
	public String getText(int i0) {
		return getThirdText(i0);
	}

	public int getTimeAt(int i0) {
		return m_bundle.getInt("s/time" + "/" + i0);
	}

	public String getTitle(int i0) {
		return m_bundle.getString("s/title" + "/" + i0);
	}

	public int getUnreadCount(int i0) {
		return m_bundle.getInt("s/unreadCount" + "/" + i0);
	}

	/** The number of entries in a reply, which it writes as its option. */
	public int getUserCount() {
		return getOption();
	}

	public String getUserId(int i0) {
		return m_bundle.getString("s/userId" + "/" + i0);
	}

	public int getUserRank(int i0) {
		return m_bundle.getInt("s/userRank" + "/" + i0);
	}

	public int getUserStatus(int i0) {
		return m_bundle.getInt("s/userStatus" + "/" + i0);
	}

	public int getValue() {
		return m_bundle.getInt("s/value");
	}

	public String getVerifyInfo(int i0) {
		return m_bundle.getString("s/verifyInfo" + "/" + i0);
	}

	public void setEnterpriseInfo(boolean value) {
		m_bundle.putBoolean("s/enterpriseInfo", value);
	}

	public boolean hasEnterpriseInfo() {
		return m_bundle.getBoolean("s/enterpriseInfo");
	}

	public boolean hasMemberList() {
		return m_bundle.getBoolean("s/memberList");
	}

	public boolean isBanned(int i0) {
		return m_bundle.getBoolean("s/banned" + "/" + i0);
	}

	public boolean isBannedByAdmin(int i0) {
		return m_bundle.getBoolean("s/bannedByAdmin" + "/" + i0);
	}

	public boolean isBlocked(int i0) {
		return m_bundle.getBoolean("s/blocked" + "/" + i0);
	}

	/** The same field as isFlagA27. */
	public boolean isDisabled(int i0) {
		return isFlagA27(i0);
	}

	public boolean isForwarded() {
		return m_bundle.getBoolean("s/forwarded");
	}

	public boolean isFrozen(int i0) {
		return m_bundle.getBoolean("s/frozen" + "/" + i0);
	}

	public boolean isIdentityExempt(int i0) {
		return m_bundle.getBoolean("s/identityExempt" + "/" + i0);
	}

	public boolean isMemberRemarkAllowed(int i0) {
		return m_bundle.getBoolean("s/memberRemarkAllowed" + "/" + i0);
	}

	public boolean isMuted(int i0) {
		return m_bundle.getBoolean("s/muted" + "/" + i0);
	}

	public boolean isRestricted(int i0) {
		return m_bundle.getBoolean("s/restricted" + "/" + i0);
	}

	public boolean isSelected(int i0) {
		return m_bundle.getBoolean("s/visible" + "/" + i0);
	}

	public boolean isServiceAccount(int i0) {
		return m_bundle.getBoolean("s/serviceAccount" + "/" + i0);
	}

	public boolean isShowMemberInfo(int i0) {
		return m_bundle.getBoolean("s/showMemberInfo" + "/" + i0);
	}

	public boolean isSilent(int i0) {
		return m_bundle.getBoolean("s/silent" + "/" + i0);
	}

	public boolean isSpecial(int i0) {
		return m_bundle.getBoolean("s/special" + "/" + i0);
	}

	public boolean isSpecialAccount(int i0) {
		return m_bundle.getBoolean("s/specialAccount" + "/" + i0);
	}

	public boolean isVirtualGroup(int i0) {
		return m_bundle.getBoolean("s/virtualGroup" + "/" + i0);
	}

	// ---- a group's entry as its info page reads it (written by Group.writeTo)

	public void setMyMemberType(int i0, int v) {
		m_bundle.putInt("s/myMemberType/" + i0, v);
	}

	public void setGroupUrl(int i0, String v) {
		m_bundle.putString("s/groupUrl/" + i0, v);
	}

	public void setMyRemark(int i0, String v) {
		m_bundle.putString("s/myRemark/" + i0, v);
	}

	public void setMemberRemarkAllowed(int i0, boolean v) {
		m_bundle.putBoolean("s/memberRemarkAllowed/" + i0, v);
	}

	public void setMaterial(int i0, String v) {
		m_bundle.putString("s/material/" + i0, v);
	}

	public void setMsgType(int i0, int v) {
		m_bundle.putInt("s/msgType/" + i0, v);
	}

	public void setStateFlag(int i0, int v) {
		m_bundle.putInt("s/stateFlag/" + i0, v);
	}

	public void setRestricted(int i0, boolean v) {
		m_bundle.putBoolean("s/restricted/" + i0, v);
	}

	public void setShowMemberInfo(int i0, boolean v) {
		m_bundle.putBoolean("s/showMemberInfo/" + i0, v);
	}
}
