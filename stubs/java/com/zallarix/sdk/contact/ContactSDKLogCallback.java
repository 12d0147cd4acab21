package com.zallarix.sdk.contact;

/**
 * Stand-in for the maker's contact SDK (see ContactSDK): where it logs.
 */
public interface ContactSDKLogCallback {
    void i(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable error);
}
