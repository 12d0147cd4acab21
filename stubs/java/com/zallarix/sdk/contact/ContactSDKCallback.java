package com.zallarix.sdk.contact;

import android.app.Activity;

/**
 * Stand-in for the maker's contact SDK (see ContactSDK): what its screens tell the app.
 */
public interface ContactSDKCallback {
    void pushActivity(Activity activity);

    void popActivity(Activity activity);

    void startShareFromContact(Activity activity);
}
