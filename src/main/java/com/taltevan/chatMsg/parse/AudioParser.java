/*
 * Turns an audio segment into display spans. The GBK payload is decoded into a file name and an
 * optional length; an AudioSpan and a grey HintSpan are then added, and their text is appended to
 * the shared sb buffer starting at offset len. The hint reads "loading…" until the file exists in
 * the "U_AUD" storage directory, and is left empty once the file is found.
 */
package com.taltevan.chatMsg.parse;

import android.graphics.Color;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.AudioSpan;
import com.taltevan.chatMsg.SpanData.HintSpan;
import com.taltevan.core.FileUtils;
import com.taltevan.misc.TaltevanLog;

import java.io.UnsupportedEncodingException;

class AudioParser extends BaseSegParser {
	/**
	 * 语音分段解析, 解析文件名
	 */
	public static void parseAudio(RawSegment pd, ParseMsgData sb, int len, ChatMessage cm)
	{
		String  amrName = null;
		try{
			amrName = new String(pd.getData(), "GBK");
			amrName = amrName.substring(0, amrName.length());
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		// Only the text before the first NUL is the file name; for example, "a.amr\05" gives
		// "a.amr".
		String fileName = amrName.split("\0")[0];
		
		AudioSpan sd = new AudioSpan();
		sd.setSelf(cm.isSelf());
		sd.setFileName(fileName);
		// the voice's length in seconds, when known, follows its name after the NUL
		String[] nameAndLength = amrName.split("\0");
		sd.setLength(nameAndLength.length > 1 ? nameAndLength[1] : "");
		sd.setExtraCount(cm.getExtraCount());
		sb.addSpan(sd);
		
		//语音文件名
		sb.setAudioPath(fileName);
		
		//region 灰色提示文本
		String hintText = "";
		{
			String log = "AmrSegParse parse fp=" + cm.getFingerprint() + ", isAudioExist=" + isAudioReady(sb, cm);
			TaltevanLog.debug(log);
		}
		// isAudioReady reads sb's audio path, so setAudioPath must run before this check.
		if (!isAudioReady(sb, cm)) {
			hintText = "loading…";
		}
		
		HintSpan hint = new HintSpan();
		hint.setColor(Color.GRAY);
		hint.setText(hintText);
		hint.setTextSize(14);
		sb.addSpan(hint);
		
		// For the user's own messages the hint sits before the audio text, otherwise after it.
		// Each range starts where the previously appended text ends, so the setRange and
		// appendText calls must stay in this order. The audio range spans the whole decoded
		// string, length suffix included.
		if (cm.isSelf()) {
			hint.setRange(len, len + hintText.length());
			appendText(hintText, sb);
			sd.setRange(len + hintText.length(), len + hintText.length() + amrName.length());
			appendText(amrName, sb);
		} else {
			sd.setRange(len, len + amrName.length());
			appendText(amrName, sb);
			hint.setRange(len + amrName.length(), len + amrName.length() + hintText.length());
			appendText(hintText, sb);
		}
		//endregion
	}
	
	/**
	 * The directory and the name are joined by plain concatenation, with no separator added.
	 */
	private static boolean isAudioReady(ParseMsgData sb, ChatMessage cm)
	{
		String path = cm.getService().getStorageManager().getDirectory("U_AUD");
		String fn = path + sb.getAudioPath();
		
		return FileUtils.fileExists(fn);
	}
}
