package com.taltevan.net;

/**
 * Told by NetWorkStateMgr when the network changes; -1 means no network, other values are
 * ConnectivityManager network types.
 */
public interface NetWorkStateListener {
    void onNetWorkStateChanged(int hadNetWorkState, int newState);
}
