/*
 * Wraps a Bundle message with the command code PM_PROPAGANDA_BOX and a caller-chosen sub-command,
 * storing each box's id, URLs, title, description, button count and read state under a key name
 * plus the box's id. Senders use create; receivers rebuild with fromBundle and read the same keys.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class PropagandaBoxProcess extends SubCmdMessage {
	
	public final static PropagandaBoxProcess create(int sub_cmd) {
		PropagandaBoxProcess requester = new PropagandaBoxProcess(PM_PROPAGANDA_BOX);
		requester.setSubCMD(sub_cmd);
		return requester;
	}
	
	public final static PropagandaBoxProcess fromBundle(Bundle b) {
		return new PropagandaBoxProcess(b);
	}

	private PropagandaBoxProcess(int sub_cmd) {
		super(sub_cmd);
	}
	
	private PropagandaBoxProcess(Bundle bundle) {
		super(bundle);
	}
	
	public void setBoxId(int id, int boxId) {
		m_bundle.putInt("m_propagandaBoxID" + id, boxId);
	}
	
	public int getBoxId(int id) {
		return m_bundle.getInt("m_propagandaBoxID" + id);
	}
	
	public void setBoxUrls(int id, String[] urls) {
		m_bundle.putStringArray("m_propagandaBoxURLs" + id, urls);
	}
	
	public void setBoxTitle(int id, String title) {
		m_bundle.putString("m_propagandaBoxTitle" + id, title);
	}
	
	public void setBoxDescribe(int id, String describe) {
		m_bundle.putString("m_propagandaBoxDescribe" + id, describe);
	}

	public void setBoxBtnNum(int id, int btnNum) {
		m_bundle.putInt("m_propagandaBoxBtnNum" + id, btnNum);
	}
	
	public void setBoxAlreadyRead(int id, boolean alreadyRead) {
		m_bundle.putBoolean("m_propagandaBoxAlreadyRead" + id, alreadyRead);
	}
	
	public boolean isBoxAlreadyRead(int id) {
		// Read state defaults to false when the box's key is absent.
		return m_bundle.getBoolean("m_propagandaBoxAlreadyRead" + id, false);
	}

}
