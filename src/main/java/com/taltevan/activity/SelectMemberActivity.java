/*
 * Hosts the member picker on the selection base activity, built from a SelectMemberItemBase passed
 * under the intent key "1/". Typed search text is forwarded to the base search, and the head
 * menu's first item is a search icon. The view refreshes on every resume, and home is handed to
 * the view's onBack(true).
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSelection;
import com.taltevan.serialization.selectMember.SelectMemberItemBase;
import com.taltevan.view.selectObject.SelectMemberView;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

public class SelectMemberActivity extends BaseActivityWithSelection<BaseViewData>{
	
	private SelectMemberView selectMemberView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(SelectMemberActivity.class);
		
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		// The cast lets null through, so a missing extra reaches create as null; release on switch
		// out is on from creation.
		selectMemberView = SelectMemberView.create(this,(SelectMemberItemBase) getIntent().getSerializableExtra("1/"));
		setToolbarContent(selectMemberView);
	}
	
	@Override
	protected void onLayoutReady() {
	}
	
	@Override
	public void onSearchTextChanged(String text) {
		search(text);
	}

	@Override
	public void setupSearchMenu() {
		headMenu.setItem(0, true, R.drawable.btn_search);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		selectMemberView.refreshView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		selectMemberView = null;
	}
	@Override
	public void onHomeSelected(){
		this.selectMemberView.onBack(true);
	}
}
