/*
 * Drives command 1106 for friend verification and recommended-friend batches. The static helpers
 * set fields on the handler-held instance and call send with a sub-command. Sub 0 writes the
 * account id and record id. Sub 1 also adds a nickname, a verify type byte and, for types 3 and 4,
 * an encoded message. Sub 3 writes a record id and a counted list of uids. A reply with sub 1
 * becomes a type 2 GroupMemberProcess carrying the result byte, and other replies are ignored.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupMemberProcess;

import java.util.List;

public class RecommendFriendProtocol extends BaseProtocol2
{

	private String account = null;
	private String spHk = null;
	private String nickname = null;
	private int verifyType;
	private String message;
	private List<Integer> ids = null;

    public static void sendVerifyWithNickname(CoService service, GroupMemberProcess pm) {
        RecommendFriendProtocol p = (RecommendFriendProtocol) service.getProtocolHandler()
                .getCCProtocol(1106);

        p.setAccount(pm.getHashKey());
        // An empty add-record hash key in the message falls back to the key of contact record 1.
        p.setSpHk(TextUtils.isEmpty(pm.getAddSpHashKey()) ? service.getObjectManager().getContactRecord(
                1).getKey() : pm.getAddSpHashKey());

        // The nickname comes from the message's answer, the verify type from its from-id and the
        // message text from its group name.
        p.setNickname(pm.getAnswer());
        p.setVerifyType(pm.getFromId());
        p.setMessage(pm.getGroupName());
        p.send(SUB_VERIFY_WITH_NICKNAME);
    }

	public static void sendVerifyDefault(CoService service, GroupMemberProcess pm)
	{
		RecommendFriendProtocol p = (RecommendFriendProtocol) service.getProtocolHandler()
				.getCCProtocol(1106);

		p.setAccount(pm.getHashKey());
		p.setSpHk(TextUtils.isEmpty(pm.getAddSpHashKey()) ? service.getObjectManager().getContactRecord(
				1).getKey() : pm.getAddSpHashKey());

		p.send(SUB_VERIFY_WITHOUT_ANSWER);
	}

	public static void sendVerifyMessage(CoService service, String spHk, String account)
	{
		RecommendFriendProtocol p = (RecommendFriendProtocol) service.getProtocolHandler()
				.getCCProtocol(1106);

		p.setAccount(account);
		p.setSpHk(spHk);

		p.send(SUB_VERIFY_WITHOUT_ANSWER);
	}

	public static void sendRecommendIds(CoService service, String spHk, List<Integer> ids) {
		RecommendFriendProtocol p = (RecommendFriendProtocol) service.getProtocolHandler()
				.getCCProtocol(1106);
		TaltevanLog.info("recommendFriList", "0x452-0x3, send. spHk=" + spHk + ", ids=" + StringUtil.listToString(ids));

		p.setSpHk(spHk);
		p.setIds(ids);
		p.send(SUB_RECOMMEND_IDS_FRIEND);
	}

	/**
	 * Sub 2 is not used; sendVerifyDefault and sendVerifyMessage both send sub 0.
	 */
	private static final int SUB_VERIFY_WITHOUT_ANSWER = 0;
	private static final int SUB_VERIFY_WITH_NICKNAME = 1;
	private static final int SUB_RECOMMEND_IDS_FRIEND = 3;

	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public RecommendFriendProtocol(CoService service)
	{
		super(1106, service);
	}

	private void setAccount(String account)
	{
		this.account = account;
	}

	private void setSpHk(String spHk)
	{
		this.spHk = spHk;
	}

	private void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	private void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	@Override
	public boolean onSend(int cmd, PacketWriter wr)
	{
		switch (cmd)
		{
		case SUB_VERIFY_WITHOUT_ANSWER:
			// Both hash keys are reduced to their int ids with HashKeys.getId before being
			// written.
			wr.write(HashKeys.getId(account));
			wr.write(HashKeys.getId(spHk));
			break;
		case SUB_VERIFY_WITH_NICKNAME:
			wr.write(HashKeys.getId(account));
			wr.write(HashKeys.getId(spHk));
			wr.writeString(nickname);

			wr.write((byte)verifyType);
			// Only verify types 3 and 4 carry the message, as its default-charset bytes encoded by
			// Decoder.ByteEncoder into a string.
			if(verifyType == 3 || verifyType == 4) {
				wr.writeString(new Decoder.ByteEncoder().encode(message.getBytes()));
			}
			break;

		case SUB_RECOMMEND_IDS_FRIEND:
			wr.write(HashKeys.getId(spHk));
			// The count goes out as a short ahead of the ids. For example, ids [5, 9] writes the
			// short 2, then the ints 5 and 9.
			wr.writeShort(ids.size());
			for(int i=0; i<ids.size(); i++) {
				wr.write(ids.get(i).intValue());
			}
		}

		return true;
	}

	@Override
	public void onRespond(PacketReader rd)
	{
		byte subCmd = rd.readByte();
		TaltevanLog.trace("dev_trace", "NsAddFriendVerify:onRespond:110:subID=" + subCmd);
		switch (subCmd)
		{
		// The leading int is read only to reach the result byte.
		case 1:
			rd.readInt();
			byte res = rd.readByte();
			GroupMemberProcess update = GroupMemberProcess.create(2);
			update.setVerifyResult(res);
			m_service.sendPM(update);
			break;
		}
	}

}
