/*
 * Item that lists related channels: view mode CHANNEL, the relate-channel title, and a
 * verification type given by the caller.
 */
package com.taltevan.serialization.channelGroup;

import im.taltevan.R;

public class GroupSelectChannelItem extends ChannelGroupItemBase {
    public GroupSelectChannelItem(int id, int relateId, String relateName, int verifyType){
        super(id, relateId, relateName, verifyType);
        mTitleRes = R.string.relate_channel;
        mViewMode = ViewMode.CHANNEL;
    }

}
