/*
 * Wraps one named SharedPreferences file per instance and gives subclasses typed put and get
 * helpers. Every write opens an editor and commits at once, and every read supplies its own
 * default.
 */
package com.taltevan.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefs
{
    private String prefsName = null;
    private SharedPreferences prefs = null;
    
    BasePrefs(Context context, String prefsName) 
    {
    	this.prefsName = prefsName;
        // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
        prefs = context.getSharedPreferences(this.prefsName, Context.MODE_MULTI_PROCESS);
    }
    
    void putString3(String key, String value)
    {
    	// A null value is skipped, so passing null never clears an existing entry; remove2 is the
    	// way to delete a key.
    	if(value == null) return;
    	// commit writes synchronously on the calling thread, and its boolean result is ignored.
    	prefs.edit().putString(key, value).commit();
    }
    
    public void putInt3(String key, int value)
    {
        prefs.edit().putInt(key, value).commit();
    }
    
    void putBoolean2(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).commit();
    }
    
    void putLong2(String key, long value){
    	prefs.edit().putLong(key, value).commit();
    }
    
    String getString(String key)
    {
    	return prefs.getString(key, null);
    }
    
    int getInt(String key)
    {
    	// A missing key reads as -1, not 0.
    	return prefs.getInt(key, -1);
    }
    
    String getStringOrDefault(String key, String defaultValue)
    {
    	return prefs.getString(key, defaultValue);
    }
    
    public int getIntOrDefault(String key, int defaultValue)
    {
    	return prefs.getInt(key, defaultValue);
    }
    
    boolean getBoolean(String key)
    {
    	return prefs.getBoolean(key, false);
    }
    
    boolean getBooleanOrDefault(String key, boolean defaultValue)
    {
    	return prefs.getBoolean(key, defaultValue);
    }
    
    long getLong(String key, long defaultValue){
    	return prefs.getLong(key, defaultValue);
    }
    
    void remove2(String key)
    {
    	prefs.edit().remove(key).commit();
    }
}
