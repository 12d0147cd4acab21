/*
 * Base for background managers: it holds the service and requires each subclass to supply clean
 * and handler registration.
 */
package com.taltevan.objmgr.background;

import com.taltevan.core.CoService;

abstract class BackgroundMgr {

	CoService m_service = null;
	
	BackgroundMgr(CoService service) {
		m_service = service;
	}
	
	public abstract void clean();
	
	public abstract void registerActivityMsgHandlers();
}
