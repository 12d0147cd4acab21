/*
 * Sends batch list requests under protocol 1133 and turns each successful reply into an
 * InvitePmPacket that is posted through the service. Each static helper fetches the handler's
 * shared instance, fills its operation, ids and count fields, then calls send with a sub-command
 * that onSend switches on. Because these fields live on one shared instance, they must be set
 * before send is called. onRespond reads an operation type and an error byte. For types 0 to 2 it
 * forwards a switch state, a count and that many user ids.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.InvitePmPacket;

public class BatchQueryProtocol extends BaseProtocol2 {
	private int operation;
	private int count;
	private int[] ids;

	public BatchQueryProtocol(CoService _service) {
		super(1133, _service);
	}

	/**
	 * Sub-command 0 carries only the operation byte, so ids and count keep whatever the last list
	 * call left there.
	 */
	public static void sendOperation(CoService _service, int _operation) {
		BatchQueryProtocol prot = (BatchQueryProtocol) _service
				.getProtocolHandler().getCCProtocol(1133);
		prot.setOperation(_operation);
		prot.send(0);
	}
	
	/**
	 * Count is taken from ids.length, so the loop in onSend writes every id exactly once.
	 */
	public static void sendAddList(CoService _service, int _operation, int[] ids) {
		BatchQueryProtocol prot = (BatchQueryProtocol) _service
				.getProtocolHandler().getCCProtocol(1133);
		prot.setOperation(_operation);
		prot.setIds(ids);
		prot.setCount(ids.length);
		prot.send(1);
	}
	
	/**
	 * Same layout as sendAddList; only sub-command 2 tells the server to remove instead of add.
	 */
	public static void sendRemoveList(CoService _service, int _operation, int[] ids) {
		BatchQueryProtocol prot = (BatchQueryProtocol) _service
				.getProtocolHandler().getCCProtocol(1133);
		prot.setOperation(_operation);
		prot.setIds(ids);
		prot.setCount(ids.length);
		prot.send(2);
	}
	
	public void setOperation(int _operation) {
		this.operation = _operation;
	}

	public void setCount(int _count) {
		this.count = _count;
	}
	
	public void setIds(int[] _ids) {
		this.ids = _ids;
	}
	
	@Override
	protected boolean onSend(int cmd, PacketWriter _writer) {
		switch (cmd) {
		case 0:
		{
			_writer.write((byte)operation);
		}
			break;
		case 1:	
		case 2:
		{
			//增加或者删除用户列表
			_writer.write((byte)operation);
			_writer.writeShort(count);
			// Writes count ints in array order; for ids {5, 9} the body is the operation byte, a
			// short 2, then 5 and 9.
			for(int index = 0; index < count; index++){
				_writer.writeInt(ids[index]);
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader _reader) {
		byte operateType = _reader.readByte();
		
		int error = _reader.readByte();
		// Any non-zero error posts nothing, and the method still returns true.
		if (error == 0x00) {
			InvitePmPacket send;
			// The reply's operation type picks the packet code: 0 maps to 1, 1 to 2, 2 to 3; other
			// types read nothing more.
			switch(operateType){
			case 0:
			{
				send = InvitePmPacket.create(1);
				byte switchState = _reader.readByte();
				int num = _reader.readShort();
				TaltevanLog.debug("0x46d 0x0 num "+num);
				send.setInvitePmSwitch(switchState);
				send.setInvitePmNum(num);
				// Each uid goes into the slot matching its read order, so the count must be set on
				// the packet before the loop.
				for(int index = 0; index<num; index++){
					send.setInvitePmUid(index, _reader.readInt());
				}
				m_service.sendPM(send);
			}
				break;
			case 1://正确添加后的结果通知
			{
				send = InvitePmPacket.create(2);
				byte switchState = _reader.readByte();
				int num = _reader.readShort();
				TaltevanLog.debug("0x46d 0x1 num "+num);
				send.setInvitePmSwitch(switchState);
				send.setInvitePmNum(num);
				for(int index = 0; index<num; index++){
					send.setInvitePmUid(index, _reader.readInt());
				}
				m_service.sendPM(send);
			}
				break;
			case 2://正确删除后的结果通知
			{
				send = InvitePmPacket.create(3);
				byte switchState = _reader.readByte();
				int num = _reader.readShort();
				TaltevanLog.debug("0x46d 0x2 num "+num);
				send.setInvitePmSwitch(switchState);
				send.setInvitePmNum(num);
				for(int index = 0; index<num; index++){
					send.setInvitePmUid(index, _reader.readInt());
				}
				m_service.sendPM(send);
			}
				break;
			default:
				break;
			}
		}
		return true;
	}
}
