/*
 * Lets the user pick a gender in a toolbar view set from the gender_type extra, with a save item
 * at head slot 0. The gender_uid extra, 0 by default, becomes the view's source type. The screen
 * is released on switch-out from the start.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyGenderView;

import im.taltevan.R;

public class ModifyGenderActivity extends BaseActivityWithToolBar {
	
	private ModifyGenderView genderView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(ModifyGenderActivity.class);
        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);
        
        genderView = ModifyGenderView.newInstance(this);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; a missing gender_type gives 0.
        genderView.setInitialGender(bundle.getInt("gender_type"));
        genderView.setSourceType(bundle.getInt("gender_uid", 0));
        setToolbarContent(genderView);
        setTitle(R.string.gender);
    }

	@Override
	protected void registerPmHandlers() {
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0, false, R.string.save);
	}
	
	@Override
    public void onHomeSelected() {
        switchToLastActivity();
        // Home switches to the previous screen and then also performs a back press.
        onBackPressed();
	}

	@Override
	protected boolean onMenuKeyPressed() {
		// The menu key is reported handled and does nothing else.
		return true;
	}

	@Override
	protected void onBasePause() {
	}

	@Override
	protected void onBaseStop() {
	}
}
