package com.taltevan.protocol;

import com.taltevan.core.CoService;

/**
 * The profile of someone who is not a friend, who wrote to the user: fetched like any user
 * profile, through UserInfoProtocol (1104 sub 0).
 */
public class StrangerProtocol {

    public static void requestStrangerInfo(CoService service, int uid) {
        UserInfoProtocol.addUid(service.getProtocolHandler(), uid);
    }
}
