/*
 * Mutable holder for one piece of message content, an extra string fixed at construction, a
 * start/end pair and a selection flag.
 */
package com.taltevan.chatMsg.model;

public class MessageSegment {
	private final static String TAG = MessageSegment.class.getSimpleName();
	private String content = null;
	private String extra = "";
	/**
	 * Both positions stay at -1 until their setters run, and no ordering between start and end is
	 * enforced.
	 */
	private int start= -1;
	private int end   = -1;
	private boolean selected = false;
	
	public MessageSegment(String c, String e) {
		this.content = c;
		this.extra = e;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getExtra() {
		return extra;
	}
	
	public void setSelected(boolean b) {
		this.selected = b;
	}
	
	public boolean getSelected() {
		return this.selected;
	}
}
