/*
 * Tracks which members have read one message in one chat. loadReadState records the chat key and
 * the message key and asks for their read state with ProcessMessage 56. The cmd-7 handler accepts
 * only a successful reply that matches the keys it recorded, removes the current user from both
 * lists and fills the unread and read maps, then notifies observers. The cmd-2 handler copies
 * profile fields into cached entries and notifies the changed positions. Both maps share entries
 * through itemCache.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;

import java.util.Hashtable;
import java.util.List;

public class MsgReadStateManager extends ObservableManager {

	/**
	 * Holds one ListOption per uid that both maps share, so a profile update reaches whichever
	 * list holds that user.
	 */
	private Hashtable<Integer, ListOption> itemCache = null;
	private IndexedMap<Integer, ListOption> unreadMap = null;
	private IndexedMap<Integer, ListOption>	readMap = null;
	
	/**
	 * Separates "no reply yet" from "reply with an empty list", which hasData relies on.
	 */
	private boolean hasReadData = false;
	private boolean hasUnreadData = false;
	
	private String chatKey = null;
	private String chatSubKey = null;
	
	public MsgReadStateManager() {
		itemCache = new Hashtable<Integer, ListOption>();
		unreadMap = new IndexedMap<Integer, ListOption>();
		readMap = new IndexedMap<Integer, ListOption>();
	}
	
	public void loadReadState(BaseActivity activity, String gid, String mid){
		if(!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(mid)){
			// Switching to another chat drops all cached entries and tells observers; within the
			// same chat the cached entries stay in place.
			if(!gid.equals(chatKey)){
				reset();
			}
			this.chatKey = gid;
			this.chatSubKey = mid;
			ProcessMessage pm = ProcessMessage.create(56);
			pm.setHashKey(gid);
			pm.setFingerprint(mid);
			activity.registerProcessMessage(pm);
		}else{
			// With an empty id nothing is sent, and the stored keys are left as they were.
			TaltevanLog.error("errorPoint", "MsgReadStateListFG, checkMsgReadState, empty data, " + gid + ", " + mid);
		}
	}
	
	/**
	 * Asks who has read message mid of chat gid; the chat screen shows the answer (a dialog, or
	 * the read-state screen for a group with unread members).
	 */
	public void showReadState(BaseActivity activity, String gid, String mid){
		loadReadState(activity, gid, mid);
	}

	public boolean isSameKey(String gid, String mid){
		// Before any load, or after reset, the keys are null, so this returns false.
		if(TextUtils.isEmpty(chatKey) || TextUtils.isEmpty(chatSubKey))
			return false;
		
		if(chatKey.equals(gid) && chatSubKey.equals(mid))
			return true;
		
		return false;
	}
	
	public void reloadReadState(BaseActivity activity){
		// After reset the keys are null, so this only logs the empty-data error.
		loadReadState(activity, chatKey, chatSubKey);
	}
	
	/**
	 * Any type other than "read" or "unread" returns null.
	 */
	public IndexedMap<Integer, ListOption> getMapByType(String type){
		if("read".equals(type))
			return readMap;
		else if("unread".equals(type))
			return unreadMap;
		
		return null;
	}
	
	
	private ListOption getOrCreateItem(int uid){
		
		ListOption user = itemCache.get(uid);
		
		if(user == null){
			user = new ListOption(uid);
			itemCache.put(uid, user);
		}
		
		return user;
	}
	
	private void removeSelf(MainApp application, List<Integer> data){
		if(application == null || data == null || data.size() == 0)
			return;
		
		UserViewData sm = application.getUserViewData();
		if(sm != null){
			// Passing an Integer makes this List.remove(Object), which drops the user's id by
			// value instead of treating it as an index.
			data.remove(Integer.valueOf(sm.getUserId()));
		}
	}
	
	/**
	 * Each map is cleared and refilled from its list, and observers are notified only after both
	 * maps are filled.
	 */
	private void updateLists(List<Integer> unread, List<Integer> read){
		
		unreadMap.clear();
		
		for(Integer id : unread){
			
			ListOption user = getOrCreateItem(id);

			unreadMap.put(id, user);
		}
		
		hasUnreadData = true;
		
		readMap.clear();	
		
		for(Integer id : read){
			
			ListOption user = getOrCreateItem(id);
			
			readMap.put(id, user);
		}
		
		hasReadData = true;
		
		notifyObservers("unread");
		notifyObservers("read");
		notifyObservers("all");
	}
	
	/**
	 * Example: after a reply with an empty read list, hasData("read", false) is true and
	 * hasData("read", true) is false; an unknown type is always false.
	 */
	public boolean hasData(String type, boolean needItems){
		
		IndexedMap<Integer, ListOption> targetMap = null;
		
		if("read".equals(type)){
			
			if(!hasReadData)
				return false;
			
			if(!needItems)
				return true;
			
			targetMap = readMap;
		}else if("unread".equals(type)){
			
			if(!hasUnreadData)
				return false;
			
			if(!needItems)
				return true;
			
			targetMap = unreadMap;
		}
		
		if(targetMap != null)
			return targetMap.size() > 0;
		
		return false;
	}
	
	/**
	 * Observers hear "unread" and "read" before the keys are cleared, and "all" is not sent.
	 */
	@Override
	public void reset(){
		
		super.reset();
		
		itemCache.clear();
		unreadMap.clear();
		readMap.clear();
		hasReadData = false;
		hasUnreadData = false;
		notifyObservers("unread");
		notifyObservers("read");
		
		chatKey = null;
		chatSubKey = null;
	}
	
	public void registerHandlers(final BaseActivity activity){
		
		final MainApp app = activity.getMainApp();
		
		activity.registerCmdListener(7, new MessageHandlers.MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
				
				switch (pm.getSubCMD()) {
				
					case 56:
					{
						String gid = pm.getHashKey();
						String mid = pm.getFingerprint();
						boolean isManager = pm.isSuccess();
						// A reply for an earlier message or chat, or one without success, is
						// dropped, so stale answers can't overwrite the current lists.
						if(gid.equals(chatKey) && mid.equals(chatSubKey) && isManager){
							
							List<Integer> unread = pm.getUnreadList();
							List<Integer> read = pm.getReadList();
							
							removeSelf(app, unread);
							removeSelf(app, read);
							
							updateLists(unread, read);
						}
					}break;
				}
			}
		});
		
		activity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
			
				GroupInfoProcess gipm = GroupInfoProcess.fromBundle(msg.getData());
				
				switch (gipm.getSubCMD()) {
					case 3:
					{
						int count = gipm.getOption();
						boolean changed = false;
						
						for(int i = 0; i < count; ++i){
							
							// Only entries whose first number is 0 are handled, with the uid taken
							// from the second number; uids that are not cached are ignored.
							if(gipm.getFirstNumberValue(i) == 0){
								
								int uid = gipm.getSecondNumber(i);
								
								if(itemCache.containsKey(uid)){
									
									ListOption user = itemCache.get(uid);
									
									user.setDigitId(gipm.getDigitId(i));
									user.setSignature(gipm.getTextA9(i));
									user.setTitle(gipm.getIconUrl(i));
									boolean hasEmpty = false;
									
									// hasEmpty becomes true when the stored text was empty or
									// differs from the incoming third text.
									if(TextUtils.isEmpty(user.getText())
											|| !user.getText().equals(gipm.getThirdText(i))){
										hasEmpty = true;
									}
									
									user.setText(gipm.getThirdText(i));
									user.setSubtitle(gipm.getTextA16(i));
									
									// The item position is notified in each map the user is in, so
									// one user can trigger both notifications.
									if(unreadMap.containsKey(Integer.valueOf(uid))){
										changed |= hasEmpty;
										notifyItemChanged("unread", unreadMap.indexOfKey(Integer.valueOf(uid)));
									}
									
									if(readMap.containsKey(Integer.valueOf(uid))){
										changed |= hasEmpty;
										notifyItemChanged("read", readMap.indexOfKey(Integer.valueOf(uid)));
									}
								}
							}
						}
					}break;
				}
			}
		});
	}

}
