package com.sdk.iminc;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the share SDK's Weibo share screen (a sign-in and share service that no registry
 * serves and that can't be reached here). It opens and closes at once, sharing nothing.
 */
public class SinaWBShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
