/*
 * Carries indexed entries about chats, groups and people inside the Android Bundle m_bundle
 * inherited from SubCmdMessage, under command code 2 and a sub-command chosen by the caller. A
 * sender builds a message with create or createWithText and fills entries by index. A receiver
 * wraps the received Bundle with fromBundle and reads the same keys back, so setter and getter
 * must build identical key strings. Most fields are keyed as a number, a slash and the entry
 * index; the nested list from setMemberList adds comma-separated member and value positions, and a
 * second family uses "s/", the field name, a slash and the index. Getters fall back to the
 * Bundle's defaults (0, false, null) for absent keys unless they pass their own.
 */
package com.taltevan.processPM;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.HashKeys;

import java.util.ArrayList;

/**
 * Turns off Android lint's minimum-API-level check for every member of the class, not just one
 * call.
 */
@SuppressLint("NewApi")
public class GroupInfoProcess extends SubCmdMessage {

	/**
	 * Both constructors are private, so instances come only from create, createWithText,
	 * createWithTextFlag and fromBundle.
	 */
	private GroupInfoProcess(int cmd) {
		super(cmd);
	}

	private GroupInfoProcess(Bundle b) {
		super(b);
	}
	
	/**
	 * Passes the fixed command code 2 to the superclass, so every outgoing message of this class
	 * shares that code and differs only by the sub-command set next.
	 */
	public final static GroupInfoProcess create(int sub_cmd) {
		GroupInfoProcess requester = new GroupInfoProcess(2);
		requester.setSubCMD(sub_cmd);
		return requester;
	}

	/**
	 * Used on the receiving side: every getter below reads whatever keys the sender put into this
	 * Bundle, so absent fields come back as defaults rather than errors.
	 */
	public final static GroupInfoProcess fromBundle(Bundle b) {
		return new GroupInfoProcess(b);
	}
	
	/**
	 * Same as createWithTextFlag with the message-level flag false.
	 */
	public final static GroupInfoProcess createWithText(int sub_cmd, String hashKey) {
		return createWithTextFlag(sub_cmd, hashKey, false);
	}
	
	/**
	 * create has already stored the sub-command. Entry 0 then receives the hash key and its two
	 * parsed numbers, and the flag goes under its own key, so a receiver reads them with
	 * getEntryText(0), getFirstNumber(0), getSecondNumber(0) and getFlag.
	 */
	public final static GroupInfoProcess createWithTextFlag(int sub_cmd, String hashKey, boolean flag) {
		GroupInfoProcess requester = GroupInfoProcess.create(sub_cmd);
		requester.setSubCMD(sub_cmd);
		requester.setEntryText(0, hashKey);
		requester.setFlag(flag);
		return requester;
	}
	
	/**
	 * Unlike the indexed setFlagA methods, "68/" carries no index, so a message holds one such
	 * flag and a second call replaces the first.
	 */
	public void setFlag(boolean flag) {
		this.m_bundle.putBoolean("68/", flag);
	}
	
	public boolean getFlag() {
		return this.m_bundle.getBoolean("68/", false);
	}
	
	public void setOption(int option) {
		this.m_bundle.putInt("30/", option);
	}
	
	/**
	 * An absent "30/" key reads as 1, not 0. getUserCount returns this value, so a reply that
	 * never set the option reports one entry.
	 */
	public int getOption() {
		return this.m_bundle.getInt("30/", 1);
	}
	
	/**
	 * Stores the hash key together with its two numeric parts.
	 */
	public void setEntryText(int idx, String hashKey) {
		
		// ipk[1] is read next, so HashKeys.parse must return an array of at least two elements for
		// any key passed here.
		int ipk[] = HashKeys.parse(hashKey);
		
		// Storing the parsed numbers next to the text lets readers get them through getFirstNumber
		// and getSecondNumber without parsing again; getCatalog reads the first one.
		this.m_bundle.putInt("1/" + idx, ipk[0]);
		this.m_bundle.putInt("2/" + idx, ipk[1]);
		this.m_bundle.putString("5/" + idx, hashKey);
	}
	
	/**
	 * Flattens the members into per-member keys; a null map stores a count of 0.
	 */
	public void setMemberList(int idx, @Nullable IndexedMap<Integer, EnterpriseInfo> members) {
		// Stays 0 for a null map, which both sets the stored count and keeps the loop from
		// touching members.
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
			// Members are visited by position 0 to size minus 1, so member i in the keys below is
			// the map's i-th value, not its integer key.
			EnterpriseInfo member = members.valueAt(i);
			
			// Per-member keys join index and position with a comma, for example "70/1,12" and
			// "70/11,2", which keeps entry 1 member 12 apart from entry 11 member 2.
			this.setTabId(idx, i, member.getNumber70());
			this.setStaffName(idx, i, member.getText71());
			this.setTabTitle(idx, i, member.getText80());
			this.setNumberA72(idx, i, member.getNumber72());
			this.setStaffJob(idx, i, member.getText73());
			
			this.setWorkPhone(idx, i, member.getText74());
			this.setWorkMail(idx, i, member.getText75());
			// size() is called on the returned map directly, so every member must return a
			// non-null vcard map here.
			IndexedMap<Integer, String> vcardMap = member.getVcardMap();
			int vcardSize = vcardMap.size();
			// The value count is stored before the values; readers loop j from 0 to
			// getTabValueCount(idx, i). If the list for this index is written again with fewer
			// members or values, the older higher-position keys stay in the Bundle and only these
			// counts tell readers where to stop.
			this.setTabValueCount(idx, i, vcardSize);
			// Each value gets two keys at the same position: its map key under "77/" and its text
			// under "78/". Entry 0, member 1, value 2 gives "77/0,1,2" and "78/0,1,2".
			for (int j = 0; j < vcardSize; j++) {
				this.setTabValueKey(idx, i, j, vcardMap.keyAt(j));
				this.setTabValue(idx, i, j, vcardMap.valueAt(j));
			}
		}
	}
	
	/**
	 * Reads the same "1/" key as getFirstNumberValue and getCatalog; 0 when setEntryText was not
	 * called for this index.
	 */
	public int getFirstNumber(int idx) {
		return this.m_bundle.getInt("1/" + idx);
	}
	
	/**
	 * Reads the same "2/" key as getSecondNumberValue.
	 */
	public int getSecondNumber(int idx) {
		return this.m_bundle.getInt("2/" + idx);
	}
	
	/**
	 * Null when setEntryText was not called for this index.
	 */
	public String getEntryText(int idx) {
		return this.m_bundle.getString("5/" + idx);
	}
	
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
	
	/**
	 * Reads "4/" with the Bundle default, 0 when absent.
	 */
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
	
	/**
	 * False when absent, through the Bundle default.
	 */
	public boolean isFlagA66(int idx) {
		return this.m_bundle.getBoolean("66/" + idx);
	}
	
	public void setLastTime(int idx, int val) {
		this.m_bundle.putInt("6/" + idx, val);
	}
	
	/**
	 * 0 when absent. The SafeChat last time, message and unread count below use separate keys (89,
	 * 90, 91), so both sets can be filled for one entry.
	 */
	public int getLastTime(int idx) {
		return this.m_bundle.getInt("6/" + idx);
	}
	
	public void setSafeChatLastTime(int idx, int val) {
		this.m_bundle.putInt("89/" + idx, val);
	}
	
	/**
	 * Independent of getLastTime: writing one never changes the other.
	 */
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
	
	/**
	 * Builds the same doubled-index key as setDigitId, so the idx passed must match the one used
	 * when writing; setPersonDetail writes through setDigitId.
	 */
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
	
	/**
	 * 0 when absent; kept apart from getSafeChatUnreadCount and from getUnreadCount, which reads
	 * "s/unreadCount".
	 */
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
	
	/**
	 * The list goes into the Bundle under "83/" plus the index; getTextListA83 returns null when
	 * nothing was stored.
	 */
	public void setTextListA83(int idx, ArrayList<String> list) {
		this.m_bundle.putStringArrayList("83/" + idx, list);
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
	
	/**
	 * The explicit default 0 matches the Bundle's own default, so an absent key and a stored 0
	 * read the same.
	 */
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
		// False when absent.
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
	 * Reads "26/" with no index, so the value is per message, not per entry.
	 */
	public int getNumberA26() {
		return this.m_bundle.getInt("26/");
	}
	
	public boolean isFlagA27(int idx) {
		// isDisabled reads through this method, so both return the same stored value.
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
		// The flags 81, 85, 87, 95 and 96 read false when absent.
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
		// An absent "44/" key reads as 2, not 0, so a caller that needs 0 must write it
		// explicitly.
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
		// An absent "65/" key reads as -1, which keeps it apart from a stored 0.
		return this.m_bundle.getInt("65/" + idx, -1);
	}
	
	/**
	 * Private: only setMemberList writes this count, so it always matches the number of members
	 * whose keys that call just wrote.
	 */
	private void setTabCount(int idx, int val) {
		this.m_bundle.putInt("69/" + idx, val);
	}
	
	/**
	 * A person's enterprises as setMemberList writes them, one tab each on the profile: the count;
	 * per enterprise its id and name, the person's name, job, work phone and e-mail there, and the
	 * departments (the tab values).
	 */
	public int getTabCount(int idx) {
		// 0 when no list was written for this index, which makes a reader's loop over members do
		// nothing.
		return this.m_bundle.getInt("69/" + idx, 0);
	}
	
	private void setTabId(int idx, int memberIdx, int val) {
		this.m_bundle.putInt("70/" + idx + "," + memberIdx, val);
	}
	
	public int getTabId(int idx, int memberIdx) {
		// 0 when the member position is absent.
		return this.m_bundle.getInt("70/" + idx + "," + memberIdx);
	}
	
	private void setStaffName(int idx, int memberIdx, String val) {
		this.m_bundle.putString("71/" + idx + "," + memberIdx, val);
	}
	
	public String getStaffName(int idx, int memberIdx) {
		// Falls back to an empty string, not null, so callers can use the result without a null
		// check.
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
		// Reads "73/" plus the index with no member part; setMemberList writes jobs only in the
		// two-index form read by the overload below.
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
		// 0 when absent, so a reader's loop over values does nothing for an unknown member.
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
		// Falls back to byte 0 when absent.
		return this.m_bundle.getByte("79/" + idx, (byte)0);
	}
	
	public void setSource(int idx, int source) {
		// Key is "source" plus the index with no slash, for example "source2"; it is separate from
		// "s/sourceType/2", which setSourceType and getSourceType use.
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

	public void setHeadUrl(int idx, String url) {
		this.m_bundle.putString("94/" + idx, url);
	}
	
	public String getHeadUrl(int idx) {
		return this.m_bundle.getString("94/" + idx);
	}
	
	public void setGroupHeadRgb(int idx, int[] rgb) {
		// The array is stored under "group_head_rgb" plus the index; its length is not checked
		// here.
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
		// Shares the "97/" key with setNumberA97. A Bundle keeps one value per key, so the later
		// call replaces the earlier one, and after this string put getNumberA97 gets no int and
		// returns 0.
		this.m_bundle.putString("97/" + idx, source);
	}
	
	/**
	 * NO.97
	 */
	public void setNumberA97(int idx, int aid) {
		// Replaces any string stored by setTextA97 for the same index.
		this.m_bundle.putInt("97/" + idx, aid);
	}
	
	public int getNumberA97(int idx) {
		return this.m_bundle.getInt("97/" + idx);
	}
	
	public void setNumberA99(int idx, int num) {
		this.m_bundle.putInt("99/" + idx, num);
	}
	
	public void setGroupId(int idx, int value) {
		// Read back by getGroupId, which gives 0 when absent.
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
		// Key is "group_type" plus the index with no separator, for example "group_type3".
		this.m_bundle.putInt("group_type" + idx, type);
	}
	
	public int getGroupType(int idx) {
		// Separate from getTabCount, which reads the "69/" key.
		return this.m_bundle.getInt("group_type" + idx, 0);
	}
	

	// ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

	public void setAdmin(int idx, boolean value) {
		// Key form for this family: setAdmin(3, true) writes "s/admin/3". Each getter further down
		// builds the string the same way, so a renamed field must change on both sides.
		m_bundle.putBoolean("s/admin" + "/" + idx, value);
	}

	public void setAlias(int idx, String value) {
		m_bundle.putString("s/alias" + "/" + idx, value);
	}

	public void setAllowJoin(int idx, boolean value) {
		m_bundle.putBoolean("s/allowJoin" + "/" + idx, value);
	}

	public void setBlocked(int idx, boolean value) {
		m_bundle.putBoolean("s/blocked" + "/" + idx, value);
	}

	public void setDisplayName(int idx, String value) {
		m_bundle.putString("s/displayName" + "/" + idx, value);
	}

	public void setExtra(int idx, int value) {
		m_bundle.putInt("s/extra" + "/" + idx, value);
	}

	public void setFlagByte(int idx, byte value) {
		m_bundle.putByte("s/flagByte" + "/" + idx, value);
	}

	public void setIntro(int idx, String value) {
		m_bundle.putString("s/intro" + "/" + idx, value);
	}

	public void setKind(int idx, int value) {
		m_bundle.putInt("s/kind" + "/" + idx, value);
	}

	public void setLevel(int idx, int value) {
		m_bundle.putInt("s/level" + "/" + idx, value);
	}

	public void setLocked(int idx, boolean value) {
		m_bundle.putBoolean("s/locked" + "/" + idx, value);
	}

	public void setMaxMembers(int idx, int value) {
		m_bundle.putInt("s/maxMembers" + "/" + idx, value);
	}

	public void setName(int idx, String value) {
		m_bundle.putString("s/name" + "/" + idx, value);
	}

	public void setNicknameText(int idx, String value) {
		m_bundle.putString("s/nicknameText" + "/" + idx, value);
	}

	public void setOrder(int idx, int value) {
		m_bundle.putInt("s/order" + "/" + idx, value);
	}

	public void setOwnerId(int idx, int value) {
		m_bundle.putInt("s/ownerId" + "/" + idx, value);
	}

	public void setPinned(int idx, boolean value) {
		m_bundle.putBoolean("s/pinned" + "/" + idx, value);
	}

	public void setRank(int idx, int value) {
		m_bundle.putInt("s/rank" + "/" + idx, value);
	}

	public void setReadOnly(int idx, boolean value) {
		m_bundle.putBoolean("s/readOnly" + "/" + idx, value);
	}

	public void setRole(int idx, int value) {
		m_bundle.putInt("s/role" + "/" + idx, value);
	}

	public void setSelfNickname(int idx, String value) {
		m_bundle.putString("s/selfNickname" + "/" + idx, value);
	}

	public void setSourceType(int idx, int value) {
		m_bundle.putInt("s/sourceType" + "/" + idx, value);
	}

	public void setVisible(int idx, boolean value) {
		m_bundle.putBoolean("s/visible" + "/" + idx, value);
	}

	public void setWebsite(int idx, String value) {
		m_bundle.putString("s/website" + "/" + idx, value);
	}

	public int getAccountType(int idx) {
		return m_bundle.getInt("s/accountType" + "/" + idx);
	}

	public int getAddType(int idx) {
		return m_bundle.getInt("s/addType" + "/" + idx);
	}

	public String getAlias(int idx) {
		return m_bundle.getString("s/alias" + "/" + idx);
	}

	public int getAppType(int idx) {
		return m_bundle.getInt("s/appType" + "/" + idx);
	}

	public int getAtCount(int idx) {
		return m_bundle.getInt("s/atCount" + "/" + idx);
	}

	public String getAtFingerPrint(int idx) {
		return m_bundle.getString("s/atFingerPrint" + "/" + idx);
	}

	public int getAtNum(int idx) {
		return m_bundle.getInt("s/atNum" + "/" + idx);
	}

	public int getAtUser(int idx, int atIdx) {
		// Two indices: getAtUser(2, 5) reads "s/atUser/2/5"; the count of positions per entry is
		// not stored under this key.
		return m_bundle.getInt("s/atUser" + "/" + idx + "/" + atIdx);
	}

	public int getAuthState(int idx) {
		return m_bundle.getInt("s/authState" + "/" + idx);
	}

	public String getAvatar(int idx) {
		return m_bundle.getString("s/avatar" + "/" + idx);
	}

	public int getAvatarId(int idx) {
		return m_bundle.getInt("s/avatarId" + "/" + idx);
	}

	public int getBanState(int idx) {
		return m_bundle.getInt("s/banState" + "/" + idx);
	}

	public String getBigHeadUrl(int idx) {
		return m_bundle.getString("s/bigHeadUrl" + "/" + idx);
	}

	public String getCallKey(int idx) {
		return m_bundle.getString("s/callKey" + "/" + idx);
	}

	/** The entry's object type (0 person, 1 group, 8 channel): the same field as getFirstNumber. */
	public int getCatalog(int idx) {
		return getFirstNumber(idx);
	}

	public int getCategoryAt(int idx) {
		return m_bundle.getInt("s/category" + "/" + idx);
	}

	public int getChatType(int idx) {
		return m_bundle.getInt("s/chatType" + "/" + idx);
	}

	public int getCompanyState(int idx) {
		return m_bundle.getInt("s/companyState" + "/" + idx);
	}

	public int getCondition(int idx) {
		return m_bundle.getInt("s/condition" + "/" + idx);
	}

	public int getContactType(int idx) {
		return m_bundle.getInt("s/contactType" + "/" + idx);
	}

	public int getCreator(int idx) {
		return m_bundle.getInt("s/creator" + "/" + idx);
	}

	public int getCreatorId(int idx) {
		return m_bundle.getInt("s/creatorId" + "/" + idx);
	}

	public String getCustomAvatar(int idx) {
		return m_bundle.getString("s/customAvatar" + "/" + idx);
	}

	public int getDepartment(int idx) {
		return m_bundle.getInt("s/department" + "/" + idx);
	}

	public int getDescriptionAt(int idx) {
		return m_bundle.getInt("s/description" + "/" + idx);
	}

	public int getDynamicTime(int idx) {
		return m_bundle.getInt("s/dynamicTime" + "/" + idx);
	}

	public int getEnterpriseFreezeState(int idx) {
		return m_bundle.getInt("s/enterpriseFreezeState" + "/" + idx);
	}

	public int getEnterpriseId(int idx) {
		return m_bundle.getInt("s/enterpriseId" + "/" + idx);
	}

	public int getExtraFlags(int idx) {
		return m_bundle.getInt("s/extraFlags" + "/" + idx);
	}

	public String getExtraInfoAt(int idx) {
		return m_bundle.getString("s/extraInfo" + "/" + idx);
	}

	public int getFlagAt(int idx) {
		return m_bundle.getInt("s/flag" + "/" + idx);
	}

	public int getFlagExtAt(int idx) {
		return m_bundle.getInt("s/flagExt" + "/" + idx);
	}

	public int getFriendState(int idx) {
		return m_bundle.getInt("s/friendState" + "/" + idx);
	}

	public String getFullPinyin(int idx) {
		return m_bundle.getString("s/fullPinyin" + "/" + idx);
	}

	public int getGender(int idx) {
		return m_bundle.getInt("s/gender" + "/" + idx);
	}

	public String getGroupAvatar(int idx) {
		return m_bundle.getString("s/groupAvatar" + "/" + idx);
	}

	public int getGroupCategoryAt(int idx) {
		return m_bundle.getInt("s/groupCategory" + "/" + idx);
	}

	public int getGroupFlag(int idx) {
		return m_bundle.getInt("s/groupFlag" + "/" + idx);
	}

	public int getGroupListId(int idx) {
		return m_bundle.getInt("s/groupListId" + "/" + idx);
	}

	public int getGroupTypeCount(int idx) {
		return m_bundle.getInt("s/groupTypeCount" + "/" + idx);
	}

	/** Entry idx's group type typeIdx: its id (key) and its name (value). */
	public int getGroupTypeKey(int idx, int typeIdx) {
		return m_bundle.getInt("s/groupTypeKey" + "/" + idx + "/" + typeIdx);
	}

	/**
	 * Pairs with getGroupTypeKey at the same typeIdx; callers bound typeIdx by
	 * getGroupTypeCount(idx), which is 0 when absent.
	 */
	public String getGroupTypeValue(int idx, int typeIdx) {
		return m_bundle.getString("s/groupTypeValue" + "/" + idx + "/" + typeIdx);
	}

	public String getGroupUrl(int idx) {
		return m_bundle.getString("s/groupUrl" + "/" + idx);
	}

	public String getHint(int idx) {
		return m_bundle.getString("s/hint" + "/" + idx);
	}

	public int getIconAt(int idx) {
		return m_bundle.getInt("s/icon" + "/" + idx);
	}

	public int getIdentity(int idx) {
		return m_bundle.getInt("s/identity" + "/" + idx);
	}

	public int getItemCount(int idx) {
		return m_bundle.getInt("s/itemCount" + "/" + idx);
	}

	public int getItemId(int idx, int itemIdx) {
		// Bounded by getItemCount(idx); an absent position reads 0.
		return m_bundle.getInt("s/itemId" + "/" + idx + "/" + itemIdx);
	}

	public int getJobState(int idx) {
		return m_bundle.getInt("s/jobState" + "/" + idx);
	}

	public int getJobType(int idx) {
		return m_bundle.getInt("s/jobType" + "/" + idx);
	}

	public int getLevelAt(int idx) {
		// Reads the key setLevel writes.
		return m_bundle.getInt("s/level" + "/" + idx);
	}

	public String getLevelDescAt(int idx) {
		return m_bundle.getString("s/levelDesc" + "/" + idx);
	}

	public int getManageType(int idx) {
		return m_bundle.getInt("s/manageType" + "/" + idx);
	}

	public String getMaterial(int idx) {
		return m_bundle.getString("s/material" + "/" + idx);
	}

	public int getMemberCount(int idx) {
		return m_bundle.getInt("s/memberCount" + "/" + idx);
	}

	public String getMemberRemark(int idx, int memberIdx) {
		// getMemberRemark and getMemberUid share the "s/" prefix with two indices, for example
		// "s/memberUid/1/4".
		return m_bundle.getString("s/memberRemark" + "/" + idx + "/" + memberIdx);
	}

	public int getMemberUid(int idx, int memberIdx) {
		return m_bundle.getInt("s/memberUid" + "/" + idx + "/" + memberIdx);
	}

	public int getMsgType(int idx) {
		return m_bundle.getInt("s/msgType" + "/" + idx);
	}

	public int getMyMemberType(int idx) {
		return m_bundle.getInt("s/myMemberType" + "/" + idx);
	}

	public String getMyRemark(int idx) {
		return m_bundle.getString("s/myRemark" + "/" + idx);
	}

	public String getName(int idx) {
		// Reads the key setName writes; unlike getNameAt it does not read the third text.
		return m_bundle.getString("s/name" + "/" + idx);
	}

	/** The entry's name, as HashKeys.writeTo writes it. */
	public String getNameAt(int idx) {
		return getThirdText(idx);
	}

	public String getNickName(int idx) {
		// Reads "s/nickName", which is neither the third text read by getNickname nor the
		// "s/nicknameText" key written by setNicknameText.
		return m_bundle.getString("s/nickName" + "/" + idx);
	}

	/** The entry's name, which HashKeys.writeTo puts in the third text. */
	public String getNickname(int idx) {
		return getThirdText(idx);
	}

	public int getNotReadNum(int idx) {
		return m_bundle.getInt("s/notReadNum" + "/" + idx);
	}

	public void setNotReadNum(int idx, int value) {
		// Writes "s/notReadNum/" plus the index, the same string getNotReadNum builds from its
		// parts.
		m_bundle.putInt("s/notReadNum/" + idx, value);
	}

	public int getNotice(int idx) {
		return m_bundle.getInt("s/notice" + "/" + idx);
	}

	public int getNumber(int idx) {
		return m_bundle.getInt("s/number" + "/" + idx);
	}

	public int getObjectCategory(int idx) {
		return m_bundle.getInt("s/objectCategory" + "/" + idx);
	}

	public int getOrderAt(int idx) {
		// Reads the key setOrder writes.
		return m_bundle.getInt("s/order" + "/" + idx);
	}

	public int getPendingCount(int idx) {
		return m_bundle.getInt("s/pendingCount" + "/" + idx);
	}

	public String getPhone(int idx) {
		return m_bundle.getString("s/phone" + "/" + idx);
	}

	public String getPinyin(int idx) {
		return m_bundle.getString("s/pinyin" + "/" + idx);
	}

	public String getRealName(int idx) {
		return m_bundle.getString("s/realName" + "/" + idx);
	}

	/** A person's profile as the detail screens read it (getUserId, getRealName, ... getSex, isBlocked). */
	public void setPersonDetail(int idx, String userId, String realName, String remarkName, String digitId,
			String signature, int friendState, int sex, boolean blocked) {
		// Each key here is the one its getter builds: getUserId, getRealName, getRemarkName,
		// getSignature, getFriendState, getSex and isBlocked. The "s/blocked" key is also the one
		// setBlocked writes, so the later call wins.
		m_bundle.putString("s/userId/" + idx, userId);
		m_bundle.putString("s/realName/" + idx, realName);
		m_bundle.putString("s/remarkName/" + idx, remarkName);
		// Goes through setDigitId so getDigitId, with its doubled-index key, reads it back.
		setDigitId(idx, digitId);
		m_bundle.putString("s/signature/" + idx, signature);
		m_bundle.putInt("s/friendState/" + idx, friendState);
		m_bundle.putInt("s/sex/" + idx, sex);
		m_bundle.putBoolean("s/blocked/" + idx, blocked);
	}

	public int getRecordState(int idx) {
		return m_bundle.getInt("s/recordState" + "/" + idx);
	}

	public int getRefreshReason(int idx) {
		return m_bundle.getInt("s/refreshReason" + "/" + idx);
	}

	public int getRelation(int idx) {
		return m_bundle.getInt("s/relation" + "/" + idx);
	}

	public String getRemark(int idx) {
		return m_bundle.getString("s/remark" + "/" + idx);
	}

	public String getRemarkDetail(int idx) {
		return m_bundle.getString("s/remarkDetail" + "/" + idx);
	}

	public ArrayList<String> getRemarkImageUrls(int idx) {
		return m_bundle.getStringArrayList("s/remarkImageUrls" + "/" + idx);
	}

	public String getRemarkName(int idx) {
		return m_bundle.getString("s/remarkName" + "/" + idx);
	}

	public String getSecondText(int idx) {
		return m_bundle.getString("s/secondText" + "/" + idx);
	}

	public int getSendLimitType(int idx) {
		return m_bundle.getInt("s/sendLimitType" + "/" + idx);
	}

	public int getSendLimitValue(int idx) {
		return m_bundle.getInt("s/sendLimitValue" + "/" + idx);
	}

	public int getSenderType(int idx) {
		return m_bundle.getInt("s/senderType" + "/" + idx);
	}

	/** 0 and 5 mark special senders (ChatView); an ordinary person is sent as -1. */
	public void setSenderType(int idx, int value) {
		m_bundle.putInt("s/senderType/" + idx, value);
	}

	public int getServiceFlag(int idx) {
		return m_bundle.getInt("s/serviceFlag" + "/" + idx);
	}

	public String getServiceMessage(int idx) {
		return m_bundle.getString("s/serviceMessage" + "/" + idx);
	}

	public int getSex(int idx) {
		return m_bundle.getInt("s/sex" + "/" + idx);
	}

	public String getSignature(int idx) {
		return m_bundle.getString("s/signature" + "/" + idx);
	}

	public String getSignatureText(int idx) {
		return m_bundle.getString("s/signatureText" + "/" + idx);
	}

	public int getSizeType(int idx) {
		return m_bundle.getInt("s/sizeType" + "/" + idx);
	}

	public String getSmallHeadUrl(int idx) {
		return m_bundle.getString("s/smallHeadUrl" + "/" + idx);
	}

	public int getSourceType(int idx) {
		// Reads the key setSourceType writes, not the "source" key of setSource.
		return m_bundle.getInt("s/sourceType" + "/" + idx);
	}

	public int getStateFlag(int idx) {
		return m_bundle.getInt("s/stateFlag" + "/" + idx);
	}

	public int getStatus(int idx) {
		return m_bundle.getInt("s/status" + "/" + idx);
	}

	public String getSubtitle(int idx) {
		return m_bundle.getString("s/subtitle" + "/" + idx);
	}

	public String getTagDesc(int idx) {
		return m_bundle.getString("s/tagDesc" + "/" + idx);
	}

	/** The entry's name, which HashKeys.writeTo puts in the third text. */
	public String getText(int idx) {
		return getThirdText(idx);
	}

	public int getTimeAt(int idx) {
		return m_bundle.getInt("s/time" + "/" + idx);
	}

	public String getTitle(int idx) {
		return m_bundle.getString("s/title" + "/" + idx);
	}

	public int getUnreadCount(int idx) {
		return m_bundle.getInt("s/unreadCount" + "/" + idx);
	}

	/** The number of entries in a reply, which it writes as its option. */
	public int getUserCount() {
		// Inherits the option's default, so a message without "30/" reports 1 entry.
		return getOption();
	}

	public String getUserId(int idx) {
		return m_bundle.getString("s/userId" + "/" + idx);
	}

	public int getUserRank(int idx) {
		return m_bundle.getInt("s/userRank" + "/" + idx);
	}

	public int getUserStatus(int idx) {
		return m_bundle.getInt("s/userStatus" + "/" + idx);
	}

	public int getValue() {
		// Message-level: "s/value" has no index.
		return m_bundle.getInt("s/value");
	}

	public String getVerifyInfo(int idx) {
		return m_bundle.getString("s/verifyInfo" + "/" + idx);
	}

	public void setEnterpriseInfo(boolean value) {
		// Message-level flag with no index; hasEnterpriseInfo reads it, false when absent.
		m_bundle.putBoolean("s/enterpriseInfo", value);
	}

	public boolean hasEnterpriseInfo() {
		return m_bundle.getBoolean("s/enterpriseInfo");
	}

	public boolean hasMemberList() {
		// setMemberList does not write this key, so it is false unless the sender put
		// "s/memberList" itself.
		return m_bundle.getBoolean("s/memberList");
	}

	public boolean isBanned(int idx) {
		return m_bundle.getBoolean("s/banned" + "/" + idx);
	}

	public boolean isBannedByAdmin(int idx) {
		return m_bundle.getBoolean("s/bannedByAdmin" + "/" + idx);
	}

	public boolean isBlocked(int idx) {
		return m_bundle.getBoolean("s/blocked" + "/" + idx);
	}

	/** The same field as isFlagA27. */
	public boolean isDisabled(int idx) {
		return isFlagA27(idx);
	}

	public boolean isForwarded() {
		return m_bundle.getBoolean("s/forwarded");
	}

	public boolean isFrozen(int idx) {
		return m_bundle.getBoolean("s/frozen" + "/" + idx);
	}

	public boolean isIdentityExempt(int idx) {
		return m_bundle.getBoolean("s/identityExempt" + "/" + idx);
	}

	public boolean isMemberRemarkAllowed(int idx) {
		return m_bundle.getBoolean("s/memberRemarkAllowed" + "/" + idx);
	}

	public boolean isMuted(int idx) {
		return m_bundle.getBoolean("s/muted" + "/" + idx);
	}

	public boolean isRestricted(int idx) {
		return m_bundle.getBoolean("s/restricted" + "/" + idx);
	}

	public boolean isSelected(int idx) {
		// Reads "s/visible", the key setVisible writes.
		return m_bundle.getBoolean("s/visible" + "/" + idx);
	}

	public boolean isServiceAccount(int idx) {
		return m_bundle.getBoolean("s/serviceAccount" + "/" + idx);
	}

	public boolean isShowMemberInfo(int idx) {
		return m_bundle.getBoolean("s/showMemberInfo" + "/" + idx);
	}

	public boolean isSilent(int idx) {
		return m_bundle.getBoolean("s/silent" + "/" + idx);
	}

	public boolean isSpecial(int idx) {
		return m_bundle.getBoolean("s/special" + "/" + idx);
	}

	public boolean isSpecialAccount(int idx) {
		return m_bundle.getBoolean("s/specialAccount" + "/" + idx);
	}

	public boolean isVirtualGroup(int idx) {
		return m_bundle.getBoolean("s/virtualGroup" + "/" + idx);
	}

	// ---- a group's entry as its info page reads it (written by Group.writeTo)

	public void setMyMemberType(int idx, int value) {
		// Each setter in this group writes exactly the key its getter above reads, for example
		// setMyMemberType(0, 2) puts 2 under "s/myMemberType/0".
		m_bundle.putInt("s/myMemberType/" + idx, value);
	}

	public void setGroupUrl(int idx, String value) {
		m_bundle.putString("s/groupUrl/" + idx, value);
	}

	public void setMyRemark(int idx, String value) {
		m_bundle.putString("s/myRemark/" + idx, value);
	}

	public void setMemberRemarkAllowed(int idx, boolean value) {
		m_bundle.putBoolean("s/memberRemarkAllowed/" + idx, value);
	}

	public void setMaterial(int idx, String value) {
		m_bundle.putString("s/material/" + idx, value);
	}

	public void setMsgType(int idx, int value) {
		m_bundle.putInt("s/msgType/" + idx, value);
	}

	public void setStateFlag(int idx, int value) {
		m_bundle.putInt("s/stateFlag/" + idx, value);
	}

	public void setRestricted(int idx, boolean value) {
		// Read back by isRestricted; setShowMemberInfo below pairs with isShowMemberInfo the same
		// way.
		m_bundle.putBoolean("s/restricted/" + idx, value);
	}

	public void setShowMemberInfo(int idx, boolean value) {
		m_bundle.putBoolean("s/showMemberInfo/" + idx, value);
	}
}
