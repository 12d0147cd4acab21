/*
 * Keeps two lazily filled caches, one of add-on objects and one of guide objects, keyed by integer
 * id; getObject and getGuide create and cache an entry on first lookup. saveChanges persists
 * chosen cached entries inside one data-manager transaction. The send methods pack cached objects
 * into an AppObjectMessage and send it through the service. The message-36 handler stores and
 * reports a guide's version, and clean empties both caches.
 */
package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StringUtil;
import com.taltevan.objects.other.AddOnObject;
import com.taltevan.objects.other.AppGuideObject;
import com.taltevan.prefs.GuideInfoPrefs;
import com.taltevan.processPM.AppObjectMessage;
import com.taltevan.protocol.guide.GuideVersionProtocol;

import java.util.List;

public class AppGuideMgr extends BackgroundMgr {
	
	private IndexedMap<Integer, AddOnObject> objectCache = null;
	private IndexedMap<Integer, AppGuideObject> guideCache = null;

	public AppGuideMgr(com.taltevan.core.CoService service) {
		super(service);
		objectCache = new IndexedMap<Integer, AddOnObject>();
		guideCache = new IndexedMap<Integer, AppGuideObject>();
	}
	
	/**
	 * Ids with no cached entry are skipped rather than loaded, and when both lists are null or
	 * empty no transaction is opened at all.
	 */
	public void saveChanges(List<Integer> addOnList, List<Integer> specialList) {
		if((addOnList == null || addOnList.size() == 0)
				&& (specialList == null || specialList.size() == 0)) {
			return;
		}
		m_service.getDataManager().beginTransaction(true);
		
		if(addOnList != null) {
			for(Integer id : addOnList) {
				AddOnObject obj = objectCache.get(id);
				if(obj != null) {
					obj.save();
				}
			}
		}
		
		if(specialList != null) {
			for(Integer id : specialList) {
				AppGuideObject obj = guideCache.get(id);
				if(obj != null) {
					obj.save();
				}
			}
		}
		
		m_service.getDataManager().endTransaction();
	}
	
	/**
	 * Every later call with the same id returns the same instance, so changes made to it are what
	 * saveChanges later persists.
	 */
	public AddOnObject getObject(int objectId) {
		AddOnObject object = objectCache.get(Integer.valueOf(objectId));
		if(object == null) {
			object = new AddOnObject(m_service, objectId);
			objectCache.put(Integer.valueOf(objectId), object);
		}
		return object;
	}
	
	public AppGuideObject getGuide(int objectId) {
		AppGuideObject object = guideCache.get(Integer.valueOf(objectId));
		if(object == null) {
			object = new AppGuideObject(m_service, objectId);
			guideCache.put(Integer.valueOf(objectId), object);
		}
		return object;
	}

	/**
	 * Only a cached guide is deleted; an id never fetched through getGuide does nothing.
	 */
	public void deleteGuide(int objectId) {
		AppGuideObject temp = guideCache.remove(Integer.valueOf(objectId));
		if(temp != null) {
			temp.delete();
		}
	}
	
	public List<AddOnObject> getObjectList() {
		return objectCache.values();
	}
	
	public List<AppGuideObject> getGuideList() {
		return guideCache.values();
	}
	
	/**
	 * Sent with sub-command 0 and walked by index, so the message holds every cached object in the
	 * cache's own order.
	 */
	public void sendObjectList() {
		AppObjectMessage pm = AppObjectMessage.create(0);
		pm.setCount(objectCache.size());
		
		for(int i=0; i<objectCache.size(); ++i) {
			pm.setObject(i, objectCache.valueAt(i));
		}
		
		m_service.sendPM(pm);
		
		return;
	}
	
	/**
	 * Sent with sub-command 2; ids not yet cached are created through getObject, so sending can
	 * grow the cache.
	 */
	public void sendObjects(List<Integer> list) {
		AppObjectMessage pm = AppObjectMessage.create(2);
		pm.setCount(list.size());
		
		for(int i = 0; i < list.size(); ++i) {
			pm.setObject(i, getObject(list.get(i)));
		}
		m_service.sendPM(pm);
	}
	
	public void sendObject(int id) {
		AppObjectMessage pm = AppObjectMessage.create(2);
		
		pm.setCount(1);
		pm.setObject(0, getObject(id));
		
		m_service.sendPM(pm);
	}

	@Override
	public void registerActivityMsgHandlers() {
		// Sub-command 1 acts only when both ids are already cached, so this handler never creates
		// objects.
		m_service.addMessageHandler(36, new MessageHub.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				AppObjectMessage pm = AppObjectMessage.fromBundle(msg.getData());
				switch(pm.getSubCMD()) {
				case 1:
				{
					int oid = pm.getObjectId(0);
					int gid = pm.getGuideId(0);
					if(objectCache.containsKey(Integer.valueOf(oid)) && guideCache.containsKey(Integer.valueOf(gid))) {
						AppGuideObject guide = getGuide(gid);
						// An update guide records one shared update version, while any other guide
						// records its version under the object id; both cases are then reported.
						if(guide.isUpdateFlag()){
							GuideInfoPrefs.getInstance(m_service).setUpdateVersion(guide.getVersionStr());
						}else{
							GuideInfoPrefs.getInstance(m_service).setVersion(oid, guide.getVersionStr());
						}
						GuideVersionProtocol.report(m_service, oid, guide.getVersionStr(), guide.isUpdateFlag());
					}
				}
				break;
				}
			}
			
		});
	}

	@Override
	public void clean() {
		objectCache.clear();
		guideCache.clear();
	}

	@Override
	public String toString() {
		return StringUtil.dump(objectCache);
	}
}
