/*
 * Keeps the account's logged-in devices in an IndexedMap keyed by device id, in insertion order,
 * and tells observers under the key "device_list" when it changes. requestDeviceList sends a
 * sub-command 22 request. listenDeviceEvents must be registered for the map to fill. On command 8,
 * sub-command 22 rebuilds the whole map and sub-command 23 removes one device after a successful
 * delete.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.ProfileItem;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

public class DeviceListManager extends ObservableManager {
	private IndexedMap<String, ProfileItem> devices = new IndexedMap<String, ProfileItem>();
	
	public IndexedMap<String, ProfileItem> getDevices() {
		return devices;
	}
	
	public ProfileItem getDeviceAt(int index) {
		// Indexes at or past the end give null rather than throwing. Negative indexes still go to
		// valueAt.
		return index >= devices.size() ? null : devices.valueAt(index);
	}
	
	public void requestDeviceList(BaseActivity activity){
		activity.registerProcessMessage(UserInfoRequest.createForSubCmd(22));
	}
	
	/**
	 * Only removes the entry locally and notifies no observer, unlike the sub-command 23 path. An
	 * empty map or an unknown id is logged and ignored.
	 */
	public void removeDevice(String deviceID){

		if (devices.size() == 0) {
			TaltevanLog.error("mirror_zh", "AccountAndSecurityFG:removeDevice:44: m_deviceList size = 0");
			return;
		}
		if (!devices.containsKey(deviceID)){
			TaltevanLog.error("mirror_zh", "AccountAndSecurityFG:removeDevice:44:deviceID= " + deviceID );
			return ;
		}
		devices.remove(deviceID);
	}
	
	/** 获取除该帐号外的其他登录设备 */
	public List<ProfileItem> getOtherDevices(){
		LinkedList<ProfileItem> list = new LinkedList<ProfileItem>();
		// Starts at 1, so the entry at index 0 is never returned, whatever its selected state.
		for (int i = 1; i < devices.size(); i++) {
			ProfileItem item = devices.values().get(i);
			if (!item.isSelected()){
				list.add(item);
			}
		}
		return list;
	}
	
	public void listenDeviceEvents(final BaseActivity activity) {
		activity.registerCmdListener(8, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				UserInfoRequest request = UserInfoRequest.fromBundle(msg.getData());
				switch (request.getSubCMD()) {
				case 22: {

					final int size = request.getLoginClientSize();
					// Cleared first, so devices missing from the reply disappear. The item fields
					// carry device data: subtitle is the client name, avatar URL the client type,
					// and count the login time.
					devices.clear();
					for (int i = 0; i < size; ++i) {
						final String deviceID = request.getLoginClientId(i);
						ProfileItem item = new ProfileItem(deviceID);
						item.setSubtitle(request.getLoginClientName(i));
						item.setAvatarUrl(request.getLoginClientType(i));
						item.setCount(request.getClientLoginTime(i));
						devices.put(deviceID, item);
					}
					notifyObservers("device_list");
					break;
				}
				case 23:{
					// Only entry 0 is read. An id not in the map gives no toast and no change. A
					// failure shows its toast and returns before anything is removed.
					boolean success = request.isClientDeleteSuccess(0);
					String deviceID = request.getLoginClientId(0);
					ProfileItem item = devices.get(deviceID);
					if(item!=null){
						String toastS = activity.getString2(R.string.delete)+"【"+item.getSubtitle()+"】";// 用于提示删除结果
						if(!success){
							String msg1 = toastS+activity.getString2(R.string.delc_unsuccess);
							activity.showToast(msg1);
							return;
						}
						devices.remove(deviceID);
						notifyObservers("device_list");
						toastS = toastS+activity.getString2(R.string.success);
						activity.showToast(toastS);
					}
				}

				default:
					break;
				}
			}
		});
	}
	
}
