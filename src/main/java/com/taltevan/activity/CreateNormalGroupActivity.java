/*
 * Shows the create-group form in a CreateNormalGroupView, with a create item in the head menu. The
 * group mode comes from the relate_id extra. Home exits to the previous activity, and the view is
 * released whenever the activity finishes.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.group.CreateNormalGroupView;

import im.taltevan.R;

public class CreateNormalGroupActivity extends BaseActivityWithToolBar {
    private CreateNormalGroupView groupView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(CreateNormalGroupActivity.class);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        groupView = CreateNormalGroupView.newInstance(this);
        initHeadMenu();
        setToolbarContent(groupView);
        setTitle(R.string.create_group);
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        headMenu.setItem(0, getString(R.string.create));
    }

    private void initHeadMenu() {
        if (groupView != null) {
            // A missing relate_id gives group mode 0.
            groupView.setGroupMode(getIntent().getIntExtra("relate_id", 0));
        }
    }

    @Override
    public void onHomeSelected() {
        afterLayout();
    }

    private void afterLayout() {
        setExitFlag(true);
        // Home only switches to the previous activity here; finish handles releasing the view.
        switchToLastActivity();
    }

    @Override
    protected void onLayoutReady() {
    }


    @Override
    public void finish() {
        // Releasing in finish covers every way the activity closes, whichever path calls finish.
        if (groupView != null) {
            groupView.release();
        }
        super.finish();
    }
}
