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

	public SpecialViewData getExtra() {
		return extra;
	}
	
	@Override
	public void reset() {
		data = null;
		super.reset();
	}
}
