/*
 * Holds one pending navigation target for MainActivity and carries it out later. Each setter
 * records a jump type and the data that type needs, and a later setter replaces the type set by an
 * earlier one. activate opens the matching screen through ActivitySwitcher and then resets the
 * type to -1. A target therefore fires once, and further calls do nothing until a setter runs
 * again.
 */
package com.taltevan.misc;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.MainActivity;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.serialization.selectMember.transponder.appShare.AppShareItemBase;

import im.taltevan.R;

public class JumpInfo {
	/**
	 * -1 means nothing is pending. The setters use 0, 1, 3 and 5, and activate handles each of
	 * these values.
	 */
	private int jumpType = -1;
	private int nsId = 0;
	private String pendingKey = "-1";
	private String singleChatHk = null;
	private AppShareItemBase appShareInfo = null;

	public void setDownedFile() {
		this.jumpType = 0;
		TaltevanLog.info("jumpInfo", "jumpInfo, set, downedFile.");
	}

	public void setWebFile(int nsid) {
		this.jumpType = 1;
		this.nsId = nsid;
		TaltevanLog.info("jumpInfo", "jumpInfo, set, webfile. nsID=" + this.nsId);
	}
	  /**
	   * info must be non-null, because its class name is logged here.
	   */
	  public void setAppShare(AppShareItemBase info)
	  {
	    jumpType = 5;
	    appShareInfo = info;
	    TaltevanLog.info("jumpInfo", "jumpInfo, set, app share. info type=" + info.getClass().getName());
	  }

	public void setSingleChat(String hk) {
		this.jumpType = 3;
		this.singleChatHk = hk;
		TaltevanLog.info("jumpInfo", "jumpInfo, set, singleChat. hk="
				+ this.singleChatHk);
	}

	public void activate(MainActivity ma) {
		switch (this.jumpType) {
		case 0:
			TaltevanLog.info("jumpInfo", "activate, downedFile jump.");
			// Opens the file selector on the U_DOWNLOAD directory, passed as both directory
			// arguments, with the downloaded-file string as its title.
			ActivitySwitcher.openFileSelect(ma, 1, 2, ma
					.getMainApp().getFileUtils()
					.getDirectory("U_DOWNLOAD"), ma
					.getString(R.string.downloaded_file), ma
					.getMainApp().getFileUtils()
					.getDirectory("U_DOWNLOAD"));
			break;
		case 1:
			TaltevanLog.info("jumpInfo", "activate, webfile jump. nsID=" + this.nsId);
			ActivitySwitcher.openWebFile(ma, this.nsId);
			break;
		case 3:
			TaltevanLog.info("jumpInfo", "activate, singleChat jump. hk="
					+ this.singleChatHk);
			// A null parse result opens nothing. Otherwise the second element picks the screen.
			// For 7 or 8, a process message created with 53 and carrying the key is registered
			// first, then a verify screen opens. For 9 the pending-member verify screen opens. Any
			// other value opens the chat for the key.
			int[] res = HashKeys.parse(this.singleChatHk);
			if (res != null)
				if (res[1] == 7) {
					ProcessMessage pm = ProcessMessage.create(53);
					pm.setHashKey(this.singleChatHk);
					ma.registerProcessMessage(pm);
					ActivitySwitcher.openVerifyMember(ma);
				} else if (res[1] == 8) {
					ProcessMessage pm = ProcessMessage.create(53);
					pm.setHashKey(this.singleChatHk);
					ma.registerProcessMessage(pm);
					ActivitySwitcher.openVerifyNorgroup(ma, 0);
				} else if (res[1] == 9) {
					ActivitySwitcher.openVerifyMemberPending(ma);
				} else {
					ActivitySwitcher.switchToChatActivity(ma, this.singleChatHk, "");
				}
			break;
	    case 5:
	        boolean isNull = this.appShareInfo == null;
	        TaltevanLog.info("jumpInfo", "jump to appShareItem isNull=" + isNull);
	        // A null share item opens nothing, but the type is still reset below.
	        if (this.appShareInfo == null)
	          break;
	        ActivitySwitcher.openSelectMember(ma, this.appShareInfo);
		}

		this.jumpType = -1;
	}
}
