/*
 * Builds and reads command-15 messages about group and friend membership, keeping every field in
 * the Bundle m_bundle inherited from SubCmdMessage. A sender starts from create or
 * createWithHashKey and sets fields; a receiver rebuilds the message with fromBundle and reads the
 * same keys. Most fields are message-level keys; the member list and friend ids are flattened into
 * a count key plus one key per position. sendMemberList packs a contact list into a sub-command 0
 * message and sends it through CoService.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.core.CoService;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.HashKeys;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupMemberProcess extends SubCmdMessage {

	public final static GroupMemberProcess create(int sub_cmd) {
		// Every message of this class uses command code 15; only the sub-command varies.
		GroupMemberProcess p = new GroupMemberProcess(15);
		p.setSubCMD(sub_cmd);
		return p;
	}
	
	/**
	 * Same as create followed by setHashKey; the hash key is message-level and read by getHashKey.
	 */
	public final static GroupMemberProcess createWithHashKey(int sub_cmd, String hk) {
		GroupMemberProcess p = new GroupMemberProcess(15);
		p.setSubCMD(sub_cmd);
		p.setHashKey(hk);
		return p;
	}

	public final static GroupMemberProcess fromBundle(Bundle b) {
		return new GroupMemberProcess(b);
	}

	private GroupMemberProcess(int cmd) {
		super(cmd);
	}

	private GroupMemberProcess(Bundle b) {
		super(b);
	}

	public void setSearchString(String search_string) {
		this.m_bundle.putString("m_search_string", search_string);
	}

	public String getSearchString() {
		return this.m_bundle.getString("m_search_string");
	}

	public void setHashKey(String st) {
		this.m_bundle.putString("m_hk", st);
	}
	
	public void setUid(int idx, int uid) {
		// The index is appended with no separator, so idx 1 and 11 give "m_uid1" and "m_uid11".
		this.m_bundle.putInt("m_uid" + idx, uid);
	}
	
	public int getUid(int idx) {
		return this.m_bundle.getInt("m_uid" + idx);
	}

	public String getHashKey() {
		return this.m_bundle.getString("m_hk");
	}

	public void setName(String name) {
		this.m_bundle.putString("m_name", name);
	}

	public String getName() {
		return this.m_bundle.getString("m_name");
	}

	private void setMemberNum(int member_num) {
		this.m_bundle.putInt("m_member_num", member_num);
	}

	public int getMemberNum() {
		return this.m_bundle.getInt("m_member_num");
	}

	private void setMember(int idx, String member) {
		this.m_bundle.putString("m_member" + idx, member);
	}

	public String getMember(int idx) {
		return this.m_bundle.getString("m_member" + idx);
	}

	private void setMemberName(int idx, String name) {
		this.m_bundle.putString("m_member_name" + idx, name);
	}

	public String getMemberName(int idx) {
		return this.m_bundle.getString("m_member_name" + idx);
	}

	private void setMemberIdentity(int idx, int identity) {
		this.m_bundle.putInt("member_identity" + idx, identity);
	}

	public int getMemberIdentity(int idx) {
		return this.m_bundle.getInt("member_identity" + idx);
	}

	private void setMemberVerify(int idx, int verified) {
		this.m_bundle.putInt("member_verify" + idx, verified);
	}

	public int getMemberVerify(int idx) {
		return this.m_bundle.getInt("member_verify" + idx);
	}
	
	public void setVerifyMode(int vmod) {
		this.m_bundle.putInt("m_vmod", vmod);
	}
	
	public int getVerifyMode() {
		return this.m_bundle.getInt("m_vmod");
	}
	
	public void setQuestion(String question) {
		this.m_bundle.putString("m_question", question);
	}
	
	public String getQuestion() {
		return this.m_bundle.getString("m_question");
	}
	
	public void setAnswer(String answer) {
		this.m_bundle.putString("m_answer", answer);
	}
	
	public String getAnswer() {
		return this.m_bundle.getString("m_answer");
	}
	
	public void setNeedCheckOut(boolean isNeedCheckOut) {
		this.m_bundle.putBoolean("m_is_need_check_out", isNeedCheckOut);
	}
	
	public boolean isNeedCheckOut() {
		return this.m_bundle.getBoolean("m_is_need_check_out");
	}
	
	public void setAddSpHashKey(String hashKey) {
		this.m_bundle.putString("m_add_sp_hashkey", hashKey);
	}
	
	public String getAddSpHashKey() {
		return this.m_bundle.getString("m_add_sp_hashkey");
	}
	
	public void setFriendIds(List<Integer> fids) {
		// A null list counts as 0, and the loop below is skipped.
		int fidSize = 0;
		if (fids == null) {
			
		} else {
			fidSize = fids.size();
		}
		// The count is written even when it is 0, so getFriendIds reads back an empty list rather
		// than leftovers.
		this.m_bundle.putInt("fid_count", fidSize);
		if (fidSize != 0) {
			for (int i = 0; i < fids.size(); i++) {
				// intValue() throws on a null element, so the list must hold no nulls.
				int fid = fids.get(i).intValue();
				this.m_bundle.putInt("list_fid_"+i, fid);
			}
		}
	}
	
	public void setChangeFriendStateCount(int count) {
		this.m_bundle.putInt("m_change_friend_state_count", count);
	}
	
	public List<Integer> getFriendIds() {
		List<Integer> fids = new LinkedList<Integer>(); 
		// An absent "fid_count" reads as 0, so a message that never called setFriendIds returns an
		// empty, non-null list.
		int fcount = this.m_bundle.getInt("fid_count");
		for (int i = 0; i < fcount; i++) {
			int fid = this.m_bundle.getInt("list_fid_"+i);
			fids.add(fid);
		}
		return fids;
	}
	
	public void setFailCount(int count) {
		this.m_bundle.putInt("fail_count", count);
	}
	
	public void setFailCode(int code) {
		this.m_bundle.putInt("fail_code", code);
	}
	
	public int getFailCode() {
		return this.m_bundle.getInt("fail_code");
	}
	
	private void setServiceAccount(boolean isServiceAccount) {
		this.m_bundle.putBoolean("service_account", isServiceAccount);
	}
	
	public boolean isServiceAccount() {
		return this.m_bundle.getBoolean("service_account");
	}
	
	private void setServiceAccountFlag(int serviceAccountFlag) {
		this.m_bundle.putInt("service_account_flag", serviceAccountFlag);
	}
	
	public int getServiceAccountFlag() {
		return this.m_bundle.getInt("service_account_flag");
	}
	
	public void setFromId(int fid) {
		this.m_bundle.putInt("from_id", fid);
	}
	
	public int getFromId() {
		return this.m_bundle.getInt("from_id");
	}
	
	public void setGroupName(String name) {
		this.m_bundle.putString("group_name", name);
	}
	
	public String getGroupName() {
		return this.m_bundle.getString("group_name");
	}
	
	public void setAddType(int type) {
		this.m_bundle.putInt("add_type", type);
	}
	
	public int getAddType() {
		return this.m_bundle.getInt("add_type");
	}
	
	public void setSwitch(int s) {
		this.m_bundle.putInt("switch", s);
	}
	
	public int getSwitch() {
		return this.m_bundle.getInt("switch");
	}
	
	public void setDescription(String desc) {
		this.m_bundle.putString("description", desc);
	}
	
	public String getDescription() {
		return this.m_bundle.getString("description");
	}
	
	public void setRespCode(int code) {
		this.m_bundle.putInt("resp_code", code);
	}
	
	public int getRespCode() {
		return this.m_bundle.getInt("resp_code");
	}
	
	public void setTypeArray(int[] type_arr) {
		this.m_bundle.putIntArray("type_arr", type_arr);
	}

	public int[] getTypeArray() {
		return this.m_bundle.getIntArray("type_arr");
	}
	
	public void setDigit(int idx, String digit) {
		this.m_bundle.putString("digite" + idx, digit);
	}
	
	public String getDigit(int idx) {
		return this.m_bundle.getString("digite" + idx);
	}
	
	/**
	 * Packs the given contacts into a member list message and sends it.
	 */
	public static void sendMemberList(CoService coService, ArrayList<ContactInfo2> cil) {
		// Replies go out as sub-command 0 with one member per contact, positions 0 to n-1.
		GroupMemberProcess rsp = create(0);
		// cil must be non-null, since size() is called directly; an empty list sends a message
		// with member count 0.
		int n = cil.size();
		rsp.setMemberNum(n);
		for (int i = 0; i < n; i++) {
			ContactInfo2 ci = cil.get(i);
			// The member key is built by HashKeys.makeKey from the contact's type and id and read
			// back with getMember(i).
			rsp.setMember(i, HashKeys.makeKey(ci.getType(), ci.getId()));
			rsp.setMemberName(i, ci.getName());
			rsp.setMemberIdentity(i, ci.getIdentity());
			rsp.setMemberVerify(i, ci.getVerifyMode());
			// These two keys carry no index, so each pass overwrites them and the sent values are
			// the last contact's; with an empty list they stay unset and read false and 0.
			rsp.setServiceAccount(ci.isServiceAccount());
			rsp.setServiceAccountFlag(ci.getServiceAccountFlag());
			rsp.setDigit(i, ci.getDigitId());
		}
		
		coService.sendPM(rsp);
	}

	// ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

	public void setGroupId(int value) {
		// Unlike GroupInfoProcess, these "s/" keys take no index: one value per message.
		m_bundle.putInt("s/groupId", value);
	}

	public void setRemark(String value) {
		m_bundle.putString("s/remark", value);
	}

	public void setVerifyResult(byte value) {
		m_bundle.putByte("s/verifyResult", value);
	}

	public int getFailReason() {
		return m_bundle.getInt("s/failReason");
	}

	/** Sub 3: the hash key of the user the friend request went to. */
	public String getFriendId() {
		// Null when absent.
		return m_bundle.getString("s/friendId");
	}

	public int getRequestResult() {
		return m_bundle.getInt("s/requestResult");
	}

	public int getResultCode() {
		return m_bundle.getInt("s/resultCode");
	}

	public int getResultExtra() {
		return m_bundle.getInt("s/resultExtra");
	}

	public String getResultMsg() {
		return m_bundle.getString("s/resultMsg");
	}
}
