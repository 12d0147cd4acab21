/*
 * Saves per-account contact details as a JSON object string in "sp_user_account", keyed by the
 * account name itself, and reads them back as a string array.
 */
package com.taltevan.prefs;

import android.content.Context;

import org.json.JSONObject;

public class UserAccountPrefs extends BasePrefs
{
    public UserAccountPrefs(Context context) 
    {
        super(context, "sp_user_account");
    }
    
    /**
     * Returns false for a null or empty account, or if building the JSON fails. A null mail, digit
     * id or phone is stored as "".
     */
    public boolean saveAccount(String account, String usermail, String digitid, String phone) {
    	boolean isSuccess = false;
    	if(account == null || account.equals("")) {
    		return isSuccess;
    	}
    	try {
    		if(digitid == null) {
    			digitid = "";
    		}
    		if (phone == null) {
    			phone = "";
			}
        	JSONObject json = new JSONObject();
        	json.put("usermail", usermail == null ? "" : usermail);
        	json.put("digitid", digitid);
			json.put("phone", phone);
        	this.putString3(account, json.toString());
        	isSuccess = true;
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return isSuccess;
    }
    
    /**
     * Returns {account, usermail, digitid, phone}. It returns null if the account is empty or
     * absent, or if its JSON lacks usermail or digitid; a missing phone becomes "".
     */
    public String[] getAccount(String account) {
    	if(account == null || account.equals("")) {
    		return null;
    	}
    	String return_string = this.getString(account);
    	if(return_string == null) {
    		return null;
    	}
    	String[] return_strings = null;
    	try {
    		JSONObject json = new JSONObject(return_string);
    		return_strings = new String[]{account,json.getString("usermail"),json.getString("digitid"),json.optString("phone", "")};
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return return_strings;
    }
}
