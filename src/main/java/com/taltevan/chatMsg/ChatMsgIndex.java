/*
 * Plain holder of three ints (index, offset and total), each accessed only through its getter and
 * setter. All three start at 0.
 */
package com.taltevan.chatMsg;

public class ChatMsgIndex {
	private int index;
	private int offset;
	private int total;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOffset() {
		return offset;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
