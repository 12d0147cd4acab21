/*
 * Turns a file segment into a FileSpanItem keyed by the file key read from the payload. When the
 * file info cache knows the key, text built from info[1] and info[2] is appended, with the size
 * hint before the second value, and the span covers it. Otherwise the only text effect is the
 * empty span below, and a query for the key is sent.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.FileSpanItem;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.FileQueryProtocol;

import im.taltevan.R;

class FileMessageHandler extends BaseSegParser {

	private static PacketReader reader = null;
	
	public static void parseFileMessage(RawSegment seg, ParseMsgData parseData, int start, ChatMessage msg) {
		parseData.setPlainMode(true);
		if ( reader == null ){
			reader = new PacketReader(null);
		}
		reader.setData(seg.getData());
		String fileKey = reader.readString(false);
		
		FileSpanItem span = new FileSpanItem();
		span.setFileKey(fileKey);

		String[] info = msg.getService().getDataManager().getFileInfoCache().getFileInfo(fileKey);
		if ( info != null ){
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append(info[1]);
			sb.append("\n");
			sb.append(msg.getService().getString(R.string.file_size_hint));
			sb.append(info[2]);
			String txt = sb.toString();
			// The leading newline counts toward the range.
			span.setRange(start, start + txt.length());
			parseData.addSpan(span);
			appendText(txt, parseData);
		}
		else {
			// An empty range at start covers no text.
			span.setRange(start, start);
			parseData.addSpan(span);
			
			FileQueryProtocol.request(msg.getService(), fileKey);
		}
		
		parseData.setPlainMode(false);
	}

}
