/*
 * Holds one selected duration (30 by default) and turns it into a display label through a shared,
 * lazily built IndexedMap with six entries, keyed -1, 5, 10, 30, 60 and 300.
 */
package com.taltevan.chatMsg.model;

import com.taltevan.misc.IndexedMap;

public class DurationOptions {
	private int duration = 30;
	private static IndexedMap<Integer, String> durationOptions;
	
	public DurationOptions(){
		this.duration = 30;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int v) {
		this.duration = v;
	}

	public String getDurationLabel(){
   	IndexedMap<Integer, String> options = getDurationOptions();
   	// A duration with no entry, such as 15, yields "" rather than null.
   	String label = options.get(duration);
		return ( label == null ) ? "" : label;
	}
	
	public static IndexedMap<Integer, String> getDurationOptions(){
		if ( durationOptions != null ){
			return durationOptions;
		}
    durationOptions = new IndexedMap<Integer, String>();
    durationOptions.put(-1, "关");
    durationOptions.put(5, "5秒");
    durationOptions.put(10, "10秒");
    durationOptions.put(30, "30秒");
    durationOptions.put(60, "1分钟");
    durationOptions.put(300, "5分钟");
		return durationOptions;
	}
	
}
