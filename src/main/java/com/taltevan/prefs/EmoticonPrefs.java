/*
 * Persists whether emoji are enabled in "sp_emoticon", defaulting to false; getInstance makes a
 * new wrapper on every call.
 */
package com.taltevan.prefs;

import android.content.Context;

public class EmoticonPrefs extends BasePrefs {

	private EmoticonPrefs(Context context) {
		super(context, "sp_emoticon");
	}
	
	public static EmoticonPrefs getInstance(Context context) {
		return new EmoticonPrefs(context);
	}
	
	public boolean isEmojiEnable() {
		return this.getBooleanOrDefault("key_emoji_enable", false);
	}
	
	public void setEmojiEnable(boolean b) {
		this.putBoolean2("key_emoji_enable", b);
	}
}
