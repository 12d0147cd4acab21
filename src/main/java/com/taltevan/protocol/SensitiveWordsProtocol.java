/*
 * Syncs the sensitive word list with the server under protocol 2721. requestSync stores a time on
 * the shared instance and sends it as the only field. A reply either carries a batch of word
 * additions and removals, or a JSON commit that passes the sync time to SensitiveWordsBG, clearing
 * the tag database first when the reply is a full set.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.background.SensitiveWordsBG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 敏感词过滤
 */
public class SensitiveWordsProtocol extends BaseProtocol {
	private int requestTime;
	
	public SensitiveWordsProtocol(CoService _service) {
		super(2721, _service);
	}

	public static void requestSync(CoService _service, int _currentTime) {
		SensitiveWordsProtocol prot = (SensitiveWordsProtocol) _service
				.getProtocolHandler().getCCProtocol(2721);
		prot.requestTime = _currentTime;
		prot.send();
	}

	@Override
	protected boolean onSend(PacketWriter _writer) {
		_writer.write(requestTime);
		TaltevanLog.debug("NsSensitiveWordsFilter 0xaa1 onSend requestTime=" + requestTime);
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader _reader) {
		int contentType = _reader.readByte();
		
		SensitiveWordsBG sensitiveWords = m_service.getObjectManager().getSensitiveWordsBG();
		switch(contentType){
		case 0x0 :{
			int length = _reader.readShort();
			// Each entry is a string and a flag: 0 adds the word, any other value removes it. For
			// ("a",0),("b",1), a is added and b is removed.
			for(int i = 0; i < length; i++){
				String word = _reader.readString();
				byte flag = _reader.readByte();
				if (flag == 0x0) {
					sensitiveWords.addWord(word);
				}else{
					sensitiveWords.removeWord(word);
				}
				TaltevanLog.debug("NsSensitiveWordsFilter 0xaa1 0x0 onResponse word="+word+" ,flag="+flag);
			}
			TaltevanLog.debug("NsSensitiveWordsFilter 0xaa1 0x0 onResponse length="+length);
		}
			break;
		case 0x1 :{
			 String _strParam = _reader.readString();
			 try {
				JSONObject _JSON = new JSONObject(_strParam);
				//send_mode 0为全部包，执行压缩包关键字更新
				int send_mode = _JSON.optInt("send_mode");
				if (send_mode == 0x0) {//全部包
					m_service.getDataManager().getTagDb().clear();
				}
				int syncTime = _JSON.optInt("syn_time");
				// Runs after any clear, so a full set commits onto an emptied tag database.
				sensitiveWords.commit(syncTime);
				TaltevanLog.debug("NsSensitiveWordsFilter 0xaa1 0x1 onResponse syncTime="+syncTime);
			} catch (JSONException e) {
				e.printStackTrace();
				TaltevanLog.error("NsSensitiveWordsFilter 0xaa1 0x1 onResponse json error "+_strParam);
			}
		}
			break;
		}
		// Other content types read nothing and go straight to the base handler.
		return super.onRespond(cmd, _reader);
	}
}
