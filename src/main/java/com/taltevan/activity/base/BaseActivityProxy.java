package com.taltevan.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

import java.io.File;

/**
 * Turns the activity life cycle into the hooks its subclasses override. A subclass overrides one
 * name per step; every name of a step runs, in the order written here:
 * - create (after BaseActivity.onCreate): registerMessageHandlers, then onPreCreate, beforeCreate,
 *   setupOptions, onPrepareActivity, onCreateActivity, processIntent, setupContent, initContent;
 *   false from one of them closes the screen;
 * - after create: onInitialized;
 * - resume: onExtraSetup, onActivityReady, restoreChatState, onChatLoad (false closes the screen);
 * - pause: onSecretKeyCheck, onExtraCleanup, onPrepareExit, onSaveState;
 * - stop: onLeave, onPostExit.
 * A screen also closes at once when the cache space is low (isCacheSpaceLow).
 */
public abstract class BaseActivityProxy extends BaseActivity {

    /** Below this many free bytes in the cache folder a screen does not open. */
    private static final long MIN_CACHE_SPACE = 5L * 1024 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessageHandlers();
        if (isCacheSpaceLow()) {
            showToastRes(R.string.not_enough_cache_cc_restart);
            finish();
            return;
        }
        if (!(onPreCreate(savedInstanceState) && beforeCreate(savedInstanceState)
                && setupOptions(savedInstanceState) && onPrepareActivity(savedInstanceState)
                && onCreateActivity(savedInstanceState) && processIntent(savedInstanceState)
                && setupContent(savedInstanceState) && initContent(savedInstanceState))) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onInitialized();
        ActionBar actionBar = getSupportActionBar();
        if (!shouldShowToolbar() && actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onExtraSetup();
        if (!(onActivityReady() && restoreChatState() && onChatLoad())) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        onSecretKeyCheck();
        onExtraCleanup();
        onPrepareExit();
        onSaveState();
        super.onPause();
    }

    @Override
    protected void onStop() {
        onLeave();
        onPostExit();
        super.onStop();
    }

    /** Whether the cache folder has less than MIN_CACHE_SPACE free. */
    protected boolean isCacheSpaceLow() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        return dir != null && dir.getUsableSpace() < MIN_CACHE_SPACE;
    }

    protected void registerMessageHandlers() {
    }

    protected boolean onPreCreate(Bundle savedInstanceState) {
        return true;
    }

    protected boolean beforeCreate(Bundle savedInstanceState) {
        return true;
    }

    protected boolean setupOptions(Bundle savedInstanceState) {
        return true;
    }

    protected boolean onPrepareActivity(Bundle savedInstanceState) {
        return true;
    }

    protected boolean onCreateActivity(Bundle savedInstanceState) {
        return true;
    }

    protected boolean processIntent(Bundle savedInstanceState) {
        return true;
    }

    protected boolean setupContent(Bundle savedInstanceState) {
        return true;
    }

    protected boolean initContent(Bundle savedInstanceState) {
        return true;
    }

    protected void onInitialized() {
    }

    protected void onExtraSetup() {
    }

    protected boolean onActivityReady() {
        return true;
    }

    protected boolean restoreChatState() {
        return true;
    }

    protected boolean onChatLoad() {
        return true;
    }

    protected boolean onSecretKeyCheck() {
        return true;
    }

    protected void onExtraCleanup() {
    }

    protected void onPrepareExit() {
    }

    protected void onSaveState() {
    }

    protected void onLeave() {
    }

    protected void onPostExit() {
    }

    /** False hides the toolbar. */
    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean isTitleCentered() {
        return false;
    }

    protected boolean hasAdvancedOptions() {
        return true;
    }

    protected boolean isEditable() {
        return false;
    }
}
