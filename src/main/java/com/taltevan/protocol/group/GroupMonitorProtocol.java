/*
 * Keeps a per-key counter in a static map and, for group keys, sends start (5) or stop (6) notices
 * under command 0x725. The constructor replaces the static map, so sendGroupCount needs an
 * instance to have been built first. onSend writes the stored group id for sub-commands 1 to 6,
 * and replies are ignored.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.protocol.BaseProtocol2;

public class GroupMonitorProtocol extends BaseProtocol2 {
	
	private int groupId = 0;
	private static IndexedMap<String, Integer> counts = null;
	
	public GroupMonitorProtocol(CoService service) {
		super(0x725, service);
		counts = new IndexedMap<String, Integer>();
	}
	
	public static void sendGroupCount(CoService service, String key, boolean inc) {
		if (key == null || key.equals("")) {
			return;
		}
		if (!counts.containsKey(key)) {
			counts.put(key, Integer.valueOf(0));
		}
		int count = counts.get(key);
		// The counter stays within -1..1: it rises only from 0 or -1 and falls only from 0 or 1.
		// From 0, an increment stores 1 and sends 5, and a second increment returns early. A
		// decrement then stores 0 and sends 6, and another stores -1 and sends 6.
		if (count < 0 && !inc || count > 0 && inc) {
			return;
		}
		counts.put(key, Integer.valueOf(inc ? count + 1 : count - 1));
		int[] ids = HashKeys.parse(key);
		GroupMonitorProtocol protocol = (GroupMonitorProtocol) service.getProtocolHandler()
				.getCCProtocol(0x725);
		protocol.setGroupId(ids[1]);
		// Only keys whose first parsed part is 1 send anything, but other keys still change the
		// counter above.
		switch (ids[0]) {
		case 1:
			protocol.send(inc ? 5 : 6);
			break;
		}
	}

	private void setGroupId(int id) {
		groupId = id;
	}
	
	@Override
	public boolean onSend(int subCMD, PacketWriter writer) {
		switch (subCMD) {
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
			TaltevanLog.debug("NsCoGroupMonitor, subid=" + subCMD + ", gid=" + groupId);
			writer.writeInt(groupId);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
	}

}
