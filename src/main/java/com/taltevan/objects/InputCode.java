package com.taltevan.objects;

import android.app.Activity;

import java.io.Serializable;

/** What the code input screen is verifying for. */
public class InputCode {
    /**
     * Handed to the code input screen in its intent ("verify_opt"); told whether the code the
     * user entered was right.
     */
    public abstract static class InputCodeData implements Serializable {
        public abstract void verifyCodeRet(Activity activity, boolean verified);
    }
}
