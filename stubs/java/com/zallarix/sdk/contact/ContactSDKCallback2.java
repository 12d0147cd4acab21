package com.zallarix.sdk.contact;

/**
 * Stand-in for the maker's contact SDK (see ContactSDK): the answer to a request.
 */
public interface ContactSDKCallback2 {
    void onSuccess(Object result);

    void onException(Throwable error);
}
