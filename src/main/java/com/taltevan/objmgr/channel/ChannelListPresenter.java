/*
 * Holds the user's channels in an IndexedMap read both by channel id and by position, and updates
 * it from command 52 replies: a full list, a deletion, or a newly created channel. After each
 * change it sends "notify_channel_normal" so views can read the rows again by index through
 * getChannel. sendCreateChannel sends the create request whose result case 0 handles, and
 * openChannelList opens the create screen only for one network status.
 */
package com.taltevan.objmgr.channel;

import android.os.Bundle;
import android.os.Message;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.StringUtil;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.viewData.ChannelViewData;

import im.taltevan.R;

public class ChannelListPresenter extends ObservableManager {
    /**
     * Rows keyed by channel id. A full list reply sorts it by name, and case 0 inserts new
     * channels so that order holds.
     */
    private IndexedMap<Integer, ChannelViewData> channelMap = null;

    public ChannelListPresenter() {
        channelMap = new IndexedMap<>();
    }

    public int getChannelCount() {
        return channelMap.size();
    }

    /**
     * Looks up by position, not by channel id. The index follows the map's current order.
     */
    public ChannelViewData getChannel(int index) {
        return channelMap.get(index);
    }

    public IndexedMap<Integer, ChannelViewData> getChannelMap() {
        return channelMap;
    }

    public void openChannelList(BaseActivity activity) {
        // Status 3 is the only value that opens the create screen. Every other status shows a
        // connection-failure toast.
        if (activity.getMainApp().getNetworkStatus().getStatus() == 3) {
            ActivitySwitcher.openCreateChannel(activity, 0);
        } else {
            activity.showToast(activity.getString2(R.string.fail_to_connect_net));
        }
    }

    public void registerChannelListener(BaseActivity activity) {
        activity.registerCmdListener(52, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                Bundle data = msg.getData();
                ChannelMessage cm = ChannelMessage.wrap(data);
                switch (cm.getSubCMD()) {
                    case 11: // full channel list
                        // The map is rebuilt from scratch and sorted once, after all rows are in.
                        channelMap.clear();
                        int size = cm.getCount();
                        for (int i = 0; i < size; i++) {
                            int kid = cm.getKeyId(i);
                            String name = cm.getKeyName(i);

                            ChannelViewData channel = new ChannelViewData(kid);
                            channel.setPriority(cm.getUserRank(i));
                            channel.setText(name);
                            channel.setHidden(cm.isFrozen(i));
                            channel.setDisplayName(cm.getChannelHeadUrl(i));
                            channel.setCoverUrl(cm.getChannelLink(i));
                            // getPub takes no index, so every channel in this reply gets the same
                            // public flag.
                            channel.setPublic(cm.getPub());
                            // setDisabled(false) runs only when getInit() is true. Otherwise the
                            // row keeps the disabled state it got when it was constructed.
                            if (cm.getInit())
                                channel.setDisabled(false);

                            channelMap.put(kid, channel);
                        }
                        sortChannels();
                        notifyObservers("notify_channel_normal");
                        AppLog.debug("ChannelListFG receive  size = " + size + " groupsize=" + channelMap.size() + "  keylist="
                                + channelMap.keys());
                        break;
                    case 1:
                    /* 删除频道返回 */
                        int cid = cm.getKeyId(0);
                        if (channelMap.containsKey(cid))
                            channelMap.remove(cid);
                        notifyObservers("notify_channel_normal");
                        break;
                    case 0: // channel created
                        // A result byte of 0 counts as success; any other value leaves the map and
                        // observers untouched.
                        boolean isSuccess = cm.getResultByte() == 0;
                        AppLog.verbose("ChannelFG, isSuccess= " + isSuccess);
                        if (isSuccess) {
                            int cid2 = cm.getKeyId(0);
                            String name = cm.getKeyName(0);
                            AppLog.verbose("dev NorGroupListFG(onBackGroundMsg) : create cid="
                                    + cid2 + "  name= " + name);
                            String note = cm.getNote();
                            ChannelViewData cvd = new ChannelViewData(cid2);
                            cvd.setText(name);
                            cvd.setDescription(note);
                            boolean success = false;
                            // An id already in the map is left alone, so a repeated reply adds no
                            // duplicate.
                            if (!channelMap.containsKey(cid2)) {
                                // insert before the first channel whose name does not sort lower
                                for (int i = 0; i < channelMap.size(); i++) {
                                    if (StringUtil.compare(name, channelMap.valueAt(i).getText()) <= 0) {
                                        channelMap.insert(cid2, i, cvd);
                                        success = true;
                                        break;
                                    }
                                }
                                if (!success)
                                    channelMap.put(cid2, cvd);
                            }
                            notifyObservers("notify_channel_normal");
                        }
                        break;

                    default:
                        break;

                }
            }
        });
    }

    /**
     * Sorts the map in place by display text with StringUtil.compare, the same comparison the
     * insert in case 0 relies on.
     */
    private void sortChannels() {
        ItemComparator<ChannelViewData> byName = new ItemComparator<ChannelViewData>() {
            @Override
            public int compare(ChannelViewData x, ChannelViewData y) {
                return compareItems(x, y);
            }

            private int compareItems(ChannelViewData x, ChannelViewData y) {
                String s1 = x.getText();
                String s2 = y.getText();
                return StringUtil.compare(s1, s2);
            }
        };
        channelMap.sort(byName);
    }


    @Override
    public void reset() {
        super.reset();
        channelMap.clear();
    }

    /**
     * Builds the create request and sets the photo URL, colour and word on index 0 of the message.
     * The result is handled in case 0 of registerChannelListener.
     */
    public void sendCreateChannel(BaseActivity activity, String name, int type, int pub, String photoUrl,
                                  int[] photoColor, String getPhotoWord) {
        ChannelMessage cm = ChannelMessage.createChannel(name, type, "", pub);//创建频道
        cm.setChannelHeadUrl(0, photoUrl);
        cm.setPhotoColor(0, photoColor);
        cm.setPhotoWord(0, getPhotoWord);
        activity.registerProcessMessage(cm);
    }
}
