/*
 * Item that lists related groups: view mode GROUP, the relate-group title, and a verification type
 * fixed at zero.
 */
package com.taltevan.serialization.channelGroup;

import im.taltevan.R;

public class ChannelSelectGroupItem extends ChannelGroupItemBase {
    public ChannelSelectGroupItem(int id, int relateId, String relateName){
        super(id, relateId, relateName, 0);
        mTitleRes = R.string.relate_group;
        mViewMode = ViewMode.GROUP;
    }
}
