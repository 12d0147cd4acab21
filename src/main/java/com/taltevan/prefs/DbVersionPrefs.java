/*
 * Stores a per-account query time in "sp_db_version_" plus the account key. It keeps a single
 * wrapper and replaces it whenever a different account key is requested.
 */
package com.taltevan.prefs;

import android.content.Context;

public class DbVersionPrefs extends BasePrefs{
	
	private static DbVersionPrefs instance = null;
	
	private String accountKey = "";
	
	private DbVersionPrefs(Context context, String accountKey) {
		super(context, "sp_db_version_" + accountKey);
		this.accountKey = accountKey;
	}

	public static DbVersionPrefs getInstance(Context context, String accountKey){
		if (instance == null) {
			instance = new DbVersionPrefs(context, accountKey);
		} else {
			// accountKey must be non-null here, since equals is called on it; the same key reuses
			// the existing wrapper.
			if(!accountKey.equals(instance.getAccountKey())){
				instance = new DbVersionPrefs(context, accountKey);
			}
		}
		return instance;
	}
	
	private String getAccountKey(){
		return accountKey;
	}
	
	public void setQueryDelChatTime(int queryTime){
		this.putInt3("query_del_chat_time_1", queryTime);
	}
	
	public int getQueryDelChatTime(){
		// Returns 0 until a query time has been stored.
		return this.getIntOrDefault("query_del_chat_time_1", 0);
	}

}
