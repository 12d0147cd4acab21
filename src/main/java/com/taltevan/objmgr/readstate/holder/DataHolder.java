package com.taltevan.objmgr.readstate.holder;

import com.taltevan.objmgr.channel.ObservableManager;
import com.taltevan.viewData.BlankViewData;
import com.taltevan.viewData.SpecialViewData;

public class DataHolder extends ObservableManager {

	private BlankViewData data = null;
	private SpecialViewData extra = null;
	
	public BlankViewData getData() {
		return data;
	}

	public void setData(BlankViewData data) {
		this.data = data;
	}

	// The memo the rich editor opens next (a memo id; 0 for a new one).
	private int currentMemo = 0;

	public void setCurrentMemo(int memoId) {
		currentMemo = memoId;
	}

	public SpecialViewData getExtra() {
		return extra;
	}
	
	@Override
	public void reset() {
		data = null;
		super.reset();
	}
}
