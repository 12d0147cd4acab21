package com.taltevan.objmgr;

import com.taltevan.core.CoService;

/**
 * Switch of the channel list's filter, held by ChannelListBg for the service's lifetime.
 */
public class ChannelBoard {
	private final CoService service;
	private boolean enabled = true;

	public ChannelBoard(CoService service) {
		this.service = service;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public CoService getService() {
		return service;
	}
}
