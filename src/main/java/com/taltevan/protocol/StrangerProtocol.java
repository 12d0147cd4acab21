package com.taltevan.protocol;

import com.taltevan.core.CoService;

/**
 * The profile of someone who is not a friend, who wrote to the user: fetched as a person's
 * details (LoginQueryProtocol 1150 sub 9), which fill the contact and show it (UserInfoProtocol
 * sub 0 keeps only the user's own profile).
 */
public class StrangerProtocol {

    public static void requestStrangerInfo(CoService service, int uid) {
        LoginQueryProtocol.sendMode(uid, false);
    }
}
