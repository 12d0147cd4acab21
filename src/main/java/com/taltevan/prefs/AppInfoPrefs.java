/*
 * Holds app-wide flags and counters in the "sp_app_info" preferences file, with each getter paired
 * to a setter over the same key. Some keys are per account, formed by appending the account string
 * to a fixed prefix. The ns login address list is written as a JSON array string and read back
 * into a list of strings. getInstance creates a new wrapper on each call, so all state lives in
 * the preferences file.
 */
package com.taltevan.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppInfoPrefs extends BasePrefs {
	public AppInfoPrefs(Context context) {
		super(context, "sp_app_info");
	}
	
	public static AppInfoPrefs getInstance(Context context) {
		return new AppInfoPrefs(context);
	}

	public void setCreateShortCut(boolean isCreate) {
		this.putBoolean2("is_create_short_cut", isCreate);
	}

	public boolean isCreateShortCut() {
		// Reads through BasePrefs.getBoolean, so a flag that was never written is false.
		return this.getBoolean("is_create_short_cut");
	}

	public void setLastCrashTime(int lastCrashTime) {
		this.putInt3("last_crash_time", lastCrashTime);
	}

	public int getLastCrashTime() {
		return this.getIntOrDefault("last_crash_time", 0);
	}
	
	public void setStartWebHardware(boolean isStart) {
		this.putBoolean2("is_start_web_hardware", isStart);
	}
	
	public boolean isStartWebHardware() {
		// Unlike most flags here, this one reads true until a caller stores false.
		return this.getBooleanOrDefault("is_start_web_hardware", true);
	}
	
	public void setClickPhoneInChatView(String account, boolean isClick) {
		// The account is appended with no separator, so account "abc" gives the key
		// "is_click_phone_in_chat_viewabc".
		this.putBoolean2("is_click_phone_in_chat_view" + account, isClick);
	}
	
	public boolean isClickPhoneInChatView(String account) {
		return this.getBooleanOrDefault("is_click_phone_in_chat_view" + account, false);
	}

	public void setClickRecallMsgInChatView(String account, boolean isClick) {
		this.putBoolean2("is_click_recall_msg_in_chat_view" + account, isClick);
	}

	public boolean isClickRecallMsgInChatView(String account) {
		return this.getBooleanOrDefault("is_click_recall_msg_in_chat_view" + account, false);
	}
	
	public void setRecallMsgTime(String account, int recallMsgTime) {
		this.putInt3("recall_msg_time" + account, recallMsgTime);
	}
	
	public int getRecallMsgTime(String account){
		return this.getIntOrDefault("recall_msg_time" + account, 0);
	}
	
	public void setDeleteLogVersion19(boolean isDeleteLog) {
		this.putBoolean2("delete_log_version_19", isDeleteLog);
	}

	public boolean isDeleteLogVersion19() {
		// Defaults to true, so the flag reads true until a caller stores false.
		return this.getBooleanOrDefault("delete_log_version_19", true);
	}
	
	public void setNotificationIndex(int notificationIndex) {
		this.putInt3("notification_index", notificationIndex);
	}

	public int getNotificationIndex() {
		return this.getIntOrDefault("notification_index", 0);
	}
	
	public void setNotificationDate(long notificationDate) {
		this.putLong2("notification_date", notificationDate);
	}

	public long getNotificationDate() {
		return this.getLong("notification_date", 0);
	}
	
	public void setFirstGuide(){
		// Always stores the fixed value 5, and no getter for this key appears in this class.
		this.putInt3("first_guide", 5);
	}

	public void setNsLoginAddress(JSONArray jsonArray) {
		// jsonArray must be non-null, since toString is called on it directly.
		this.putString3("ns_login_address", jsonArray.toString());
	}

	public String getDeviceCheckFunctionStr() {
		return this.getStringOrDefault("device_check_function_str", null);
	}
	
	public void setDeviceCheckFunctionStr(String deviceCheckFunctionStr) {
		this.putString3("device_check_function_str", deviceCheckFunctionStr);
	}

	/**
	 * Returns null when nothing is stored, when the stored string is empty, or when it fails to
	 * parse as a JSON array. Otherwise it returns the elements in array order, so ["a","b"] gives
	 * [a, b].
	 */
	public List<String> getNsLoginAddress() {
		List<String> nsAddressList = null;
		String jsonText = this.getString("ns_login_address");
		if (!TextUtils.isEmpty(jsonText)) {
			try {
				JSONArray nsAddresses = new JSONArray(jsonText);
				List<String> addresses = new ArrayList<>(nsAddresses.length());
				for (int i = 0; i < nsAddresses.length(); ++i) {
					addresses.add(nsAddresses.getString(i));
				}
				nsAddressList = addresses;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nsAddressList;
	}
}
