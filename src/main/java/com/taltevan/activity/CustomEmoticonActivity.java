package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.CustomEmoticonView;

import im.taltevan.R;

/**
 * Manages the user's custom emoticons in a CustomEmoticonView, with an edit item in head menu slot
 * 0. Home first leaves edit mode if the view is in it. Otherwise it exits to the previous activity
 * and closes this screen.
 */
public class CustomEmoticonActivity extends BaseActivityWithToolBar {
    private CustomEmoticonView emoticonView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        emoticonView = CustomEmoticonView.create(this);
        setToolbarContent(emoticonView);
        setTitle(R.string.my_face_expression);
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        getHeadMenu().setItem(0, false, R.string.edit);
    }

    @Override
    public void onHomeSelected() {
        // The view's public editMode field is read directly. While it is true, home only toggles
        // edit mode off and the screen stays open.
        if (emoticonView.editMode) {
            emoticonView.toggleEditMode();

        } else {
            setExitFlag(true);
            switchToLastActivity();
            onBackPressed();
        }

    }
}
