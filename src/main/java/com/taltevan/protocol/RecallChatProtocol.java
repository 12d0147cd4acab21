/*
 * Asks for recalled messages since a given time under 1066: sendRecallChat stores the time, resets
 * the manager's recall time to -1 and sends; onRespond skips the total, stores the server's recall
 * time and refreshes the sessions.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class RecallChatProtocol extends BaseProtocol {
	private int time = 0;

	public RecallChatProtocol(CoService service) {
		super(1066, service);
	}

    /**
     * 发送查询接口
     */
	public static void sendRecallChat(CoService service, int time) {
		RecallChatProtocol p = (RecallChatProtocol) service.getProtocolHandler().getCCProtocol(1066);

		p.time = time;

        // 重置撤回时间，准备获取撤回
        service.getChatMsgManager().setRecallTime(-1, true);

		p.send();

        TaltevanLog.verbose("NsQueryRecallChat, send time="+time);
	}

	@Override
	public boolean onSend(PacketWriter output) {
		// The whole body is the int time; the reply is an int total and then an int recall time.
		output.writeInt(time);

		return true;
	}

	@Override
	public void onRespond(PacketReader input) {
        // total
		input.readInt();

        // 撤回的服务器时间
        int recallTime = input.readInt();

        TaltevanLog.verbose("NsQueryRecallChat，recall time:"+recallTime);

        // 设置服务器回给我的,撤回时间
        m_service.getChatMsgManager().setRecallTime(recallTime, true);

        m_service.getObjectManager().refreshSessions();
    }
}
