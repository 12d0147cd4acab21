/*
 * Decodes a video segment into a LinkSpanItem and a formatted string. It first puts the video on
 * its own line, then reads fixed fields in order. It fetches or creates a VideoChatMsg by sub
 * type, duration and target, then appends a bracketed tag that the span covers. The formatted
 * string and sub type 3 are stored on parseData last.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.LinkSpanItem;
import com.taltevan.chatMsg.VideoChatMsg;
import com.taltevan.chatMsg.format.MsgFormatter;
import com.taltevan.core.CoService;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.net.PacketReader;

import im.taltevan.R;

class VideoMessageHandler extends BaseSegParser {

	private static PacketReader reader = null;
	
	public static void parseVideoMessage(RawSegment seg, ParseMsgData parseData, int start, ChatMessage msg) {

		if ( reader == null ){
			reader = new PacketReader(null);
		}
		
		// When earlier text lacks a trailing newline, one is appended and start moves by one so
		// the span stays on the tag.
		if ( !TextUtils.isEmpty(parseData.getText())) {
			if ( !parseData.getText().endsWith("\n")){
				appendText("\n", parseData);
				start += "\n".length();
			}
		}
		
		// The reads below must follow the payload's field order, since each one consumes bytes
		// from the shared reader.
		reader.setData(seg.getData());
		
		final String videoKey = reader.readString(false);
		final String videoMd5 = reader.readString(false);
		final int duration = reader.readInt();
		final String iconKey = reader.readString(false);
		final String filename = reader.readString(false);
		final long size = SizeFormatter.toLong(reader.readBytes(8));
		final int orgWidth = reader.readInt();
		final int orgHeight = reader.readInt();
		final long speed = SizeFormatter.toLong(reader.readBytes(8));
		// A zero value becomes 1; any other value passes through unchanged.
		final long uploadedSize = ( speed == 0L ) ? 1L : speed;
		final String localPath = reader.readString(false);
		final int subType = reader.readInt();
		final int autoPlay = reader.readInt();
		
		final VideoChatMsg vmsg = CoService.getInstance().getObjectManager()
				.getShortVideoListBackground().getOrCreateVideoByKey(subType, duration, msg.getTargetId());
		
		LinkSpanItem span = new LinkSpanItem();
		span.setFileName(filename);
		span.setVideoKey(videoKey);
		span.setMd5(videoMd5);
		span.setVideoInfo(vmsg.getMsgType());
		span.setLocalPath(localPath);
		span.setMd5(videoMd5);
		span.setSize(size);
		span.setWidth(orgWidth);
		span.setHeight(orgHeight);
		span.setUploadedSize(uploadedSize);
		
		// For example, a 2-character tag string yields a 4-character text and the range
		// start..start+4.
		String txt = "[" + msg.getService().getString(R.string.netdisk_tag_video) + "]";
		span.setRange(start, start + txt.length());

		appendText(txt, parseData);

		String str = MsgFormatter.format(subType, videoKey, videoMd5, duration, iconKey,
				filename, size, orgWidth, orgHeight, uploadedSize, autoPlay, localPath);
		
		parseData.addSpan(span);
		parseData.addString(str);
		parseData.setSubType(3);
	}

}
