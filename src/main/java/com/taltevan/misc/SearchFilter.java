package com.taltevan.misc;

import java.io.Serializable;

/**
 * Which objects a search may return: people, normal groups, one's own devices, channels, and
 * (when not 0) only the people of one enterprise. Objects say whether they pass through
 * HashKeys.acceptsFilter. Carried in SearchRequest, hence Serializable.
 */
public class SearchFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean mIsAcceptUser = false;
    public boolean mIsAcceptNorGroup = false;
    public boolean mIsAcceptMyDevice = false;
    public boolean mIsAcceptChannel = false;
    public int mEnterpriseIdForSearch = 0;

    private static SearchFilter of(boolean users, boolean groups, boolean devices, boolean channels) {
        SearchFilter f = new SearchFilter();
        f.mIsAcceptUser = users;
        f.mIsAcceptNorGroup = groups;
        f.mIsAcceptMyDevice = devices;
        f.mIsAcceptChannel = channels;
        return f;
    }

    /** People only. */
    public static SearchFilter getSearchFilterFriend() {
        return of(true, false, false, false);
    }

    /** The recent chats with people. */
    public static SearchFilter getFilterGetRecentFriend() {
        return of(true, false, false, false);
    }

    /** People to remind. */
    public static SearchFilter getSearchFilterRemind() {
        return of(true, false, false, false);
    }

    /** All recent chats: people, groups and devices. */
    public static SearchFilter getFilterGetAllRecent() {
        return of(true, true, true, false);
    }

    public static SearchFilter getFilterGetAllChannel() {
        return of(false, false, false, true);
    }

    /** Where something may be forwarded: people, groups and one's devices. */
    public static SearchFilter getFilterRecentForTransponder() {
        return of(true, true, true, false);
    }

    public static SearchFilter getSearchFilterTransponder() {
        return of(true, true, true, false);
    }

    /** What a web page lets the user pick: people and/or groups, of one enterprise when not 0. */
    public static SearchFilter getFilterGetWebSelectRecent(boolean users, boolean groups, int enterpriseId) {
        SearchFilter f = of(users, groups, false, false);
        f.mEnterpriseIdForSearch = enterpriseId;
        return f;
    }

    public static SearchFilter getSearchFilterWebSelect(boolean users, boolean groups, int enterpriseId) {
        return getFilterGetWebSelectRecent(users, groups, enterpriseId);
    }
}
