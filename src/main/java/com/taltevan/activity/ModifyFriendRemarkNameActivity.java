/*
 * Edits a friend's remark name in a toolbar view whose user id comes from the hashkey extra. Back
 * and home both run onHomeSelected, which asks whether to save when the view reports changes.
 * Saving submits through the view; giving up, or having no changes, leaves through
 * backWithRelease. Every switch to the previous screen turns release on first.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyFriendRemarkNameView;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class ModifyFriendRemarkNameActivity extends BaseActivityWithToolBar {
	
	private ModifyFriendRemarkNameView remarkView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        remarkView = ModifyFriendRemarkNameView.create(this);
		setToolbarContent(remarkView);
		setTitle(R.string.remark_info);
		Bundle bundle = getIntent().getExtras();
		// The user id is set only when the intent has extras.
		if(bundle != null) {
			String hashKey = bundle.getString("hashkey");
			remarkView.setUserId(hashKey);
		}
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
		// Head item 0 is a save text, enabled from the start.
		headMenu.setItem(0, getString(R.string.save));
		headMenu.setItemEnabled(0, true);
	}

	@Override
	protected boolean handleBackPressed() {
	    // Release is turned on before the same path as the home button runs.
	    setReleaseOnSwitchOut(true);
	    onHomeSelected();
		return true;
	}
	
	@Override
    public void onHomeSelected() {
	    if (remarkView.hasChanges()) {
            new Dialog.DialogBuilder(this)
            .setStyle(2)
            .setTitle(R.string.is_save_this_modify).setPositiveButton(R.string.save, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            // Save only submits through the view; this dialog code does not leave
                            // the screen on that path.
                            remarkView.submitRemarkName();
                            return true;
                        }
                    }).setNegativeButton(R.string.give_up, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            backWithRelease();
                            return true;
                        }
                        
                    }).show();
        } else {
            backWithRelease();
        }
    }

	@Override
	public void switchToLastActivity() {
	    // Overridden so every switch back releases this screen, whichever path triggers it.
	    setReleaseOnSwitchOut(true);
	    super.switchToLastActivity();
	}

}
