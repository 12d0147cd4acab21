package com.taltevan.prefs;

import android.content.Context;

/**
 * Creates the user-data and user-account wrappers once per holder and always hands out those same
 * two instances.
 */
public class PrefsHolder { 
    private Context context = null;
    
    private UserDataPrefs userDataPrefs = null;
    private UserAccountPrefs userAccountPrefs = null;
    
    public PrefsHolder(Context context) {
        this.context = context;
        userDataPrefs = new UserDataPrefs(this.context);
        userAccountPrefs = new UserAccountPrefs(this.context);
        
        init();
    }
    
    private void init() {
    	
    }
    
    public UserDataPrefs getUserDataPrefs() {
    	return userDataPrefs;
    }
    
    public UserAccountPrefs getUserAccountPrefs() {
    	return userAccountPrefs;
    }

    /** This device passed the SMS check for the account with this digit id. */
    public void markDevice(String digitId) {
        userDataPrefs.putBoolean2("device_verified_" + digitId, true);
    }

    /** The account that logged in last on this device. */
    public void setLastUsername(String digitId) {
        userAccountPrefs.putString3("last_username", digitId);
    }
}
