package com.taltevan.misc.permission;

/**
 * The answer to PermissionRequester.request.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    /**
     * Some permissions were denied for good (the system won't ask again). True when the caller
     * explained it itself; otherwise onDenied follows.
     */
    boolean onShowRationale(String[] permissions);
}
