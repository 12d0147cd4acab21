/*
 * Sends heartbeats on command 0x408, each carrying a sequence number, and counts the ones not yet
 * answered. After three unanswered sends, onSend refuses to send and isNetworkDown reports true. A
 * reply resets the count, sets the server time and requests an activity sync.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.ActivityMessage;

public class HeartbeatProtocol  extends BaseProtocol{	
	
	private int heartbeatSeq = 0;
	/**
	 * Counts the heartbeats sent since the last reply or reset; it stays between 0 and 3.
	 */
	private int pendingCount = 0;
	

	
	public HeartbeatProtocol(CoService service){
		super(0x408,service);
	}
	
	public boolean isNetworkDown(){
		return	pendingCount == 3;
	}
	
	public void resetPending(){
		pendingCount = 0;
	}
	
	@Override
	public boolean onSend(PacketWriter writer) {
		if (pendingCount == 3) {
			TaltevanLog.error("heartbits list max,network down!");
			// The method returns false without writing, so the count stays at 3 until a reply or
			// resetPending clears it.
			return false;
		}

		writer.writeInt(this.heartbeatSeq);

		pendingCount++;
		heartbeatSeq++;
		
		// The sequence wraps before it can overflow. For example, after MAX_VALUE - 1 is written
		// the counter reaches MAX_VALUE and is set to 0, so the next heartbeat carries 0.
		if (heartbeatSeq == Integer.MAX_VALUE) {
			heartbeatSeq = 0;
		}
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		Integer heartbeatId = reader.readInt();
		int serverTime = reader.readInt();
		// Any reply clears the count; the echoed heartbeat id is only logged and is not checked
		// against heartbeatSeq.
		pendingCount = 0;
		TimeUtil.setServerTime(serverTime);
		ActivityMessage.requestSync(m_service);
		TaltevanLog.debug("handleCmd cmd 0x408 heart ID: " + heartbeatId+", serverTime="+TimeUtil.formatTime(serverTime, "yyyy-MM-dd hh:mm:ss"));
	}

}
