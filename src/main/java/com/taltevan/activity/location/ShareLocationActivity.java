/*
 * Location sharing page built from the SelectLocationItemBase extra, whose title resource also
 * names the page. The head menu carries a search button. Pressing home closes an open search first
 * and otherwise leaves, to the main activity when there is no user key.
 */
package com.taltevan.activity.location;

import android.os.Bundle;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.serialization.location.SelectLocationItemBase;
import com.taltevan.view.location.ShareLocationView;

import im.taltevan.R;

public class ShareLocationActivity extends BaseActivityWithToolBar {
    private ShareLocationView shareView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setActivityClass(ShareLocationActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        SelectLocationItemBase  data = (SelectLocationItemBase) getIntent().getSerializableExtra("share_location_data");
        shareView = ShareLocationView.create(this,data);
        setToolbarContent(shareView);

        // The title comes from the passed data, so the same activity serves each kind of
        // SelectLocationItemBase.
        setTitle(data.getTitleRes());
    }

    @Override
    protected void onLayoutReady() {

    }
    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        // Slot 0 of the head menu shows the search button.
        headMenu.setItem(0, true, R.drawable.btn_search);
    }



    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        String userKey = getMainApp().getUserViewData().getUserKey();
        // One home press closes an open search and stays on the page. With search closed, a null
        // user key opens the main activity and a non-null key returns to the last activity. The
        // release flag is set to true in every case, even when only the search closes.
        if(shareView.isSearchShown()){
            shareView.setSearchShown(false);
        }else {
            if(userKey == null){
                ActivitySwitcher.openMainActivityDefault(this);
            }else {
                switchToLastActivity();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // shareView is set to null in onDestroy, so the check avoids forwarding the pause
        // afterwards.
        if (shareView != null) {
            shareView.onPause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.shareView = null;
    }


}
