/*
 * Holds a department map and the selected department for its observers; reset drops both before
 * the base class resets.
 */
package com.taltevan.objmgr.readstate.holder;

import com.taltevan.objmgr.channel.ObservableManager;
import com.taltevan.serialization.selectDepartment.SelectDepartmentItemBase;
import com.taltevan.viewData.SpecialViewData;

import java.util.Hashtable;

public class DepartmentHolder extends ObservableManager {

	private Hashtable<Integer, SpecialViewData> departmentMap;
	
	private SelectDepartmentItemBase selectedDepartment;
	
	@Override
	public void reset() {
		departmentMap = null;
		selectedDepartment = null;
		super.reset();
	}
}
