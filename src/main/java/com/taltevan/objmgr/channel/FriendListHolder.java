/*
 * Holds two contact lists fed by server packets, a friend list and a recent list, plus static
 * helpers for adding a friend. registerMessageHandlers installs handlers that either rebuild one
 * list or patch cached entries, then notify observers with the tag "1". Both lists take their
 * ListOption objects from itemCache, so a contact is the same object in each and a detail patch
 * reaches both. listType chooses which list getCurrentList and containsUid use.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.Hashtable;

public class FriendListHolder extends ObservableManager {
    // Fields
    private Hashtable<String, ListOption> itemCache = null;
    private IndexedMap<String, ListOption> friendList = null;
    private IndexedMap<String, ListOption> recentList = null;

    /**
     * 1 selects friendList; any other value selects recentList.
     */
    private int listType = 1;

    private OnListChangeListener changeListener = null;
    // Methods
    public FriendListHolder() {
        itemCache = new Hashtable<>();
        friendList = new IndexedMap<>();
        recentList = new IndexedMap<>();
    }
    /**
     * Returns the cached item for a key, creating and caching a new one on first request.
     */
    private ListOption getOrCreateItem(final String key) {
        ListOption item = itemCache.get(key);
        if(item == null) {
            item = new ListOption(key);
            itemCache.put(key, item);
        }
        return item;
    }
    private ListOption getItemByUid(final int uid) {
        String key = HashKeys.makeKey(0, uid);
        return getOrCreateItem(key);
    }
    public IndexedMap<String, ListOption> getCurrentList() {
        if(listType == 1) {
            return friendList;
        }
        else {
            return recentList;
        }
    }
    /**
     * Checks only the list currently selected, so a friend reads as absent while the recent list
     * is selected unless it is also in that list.
     */
    public boolean containsUid(final int uid) {
        String key = HashKeys.makeKey(0, uid);
        return getCurrentList().containsKey(key);
    }
    /**
     * Observers are told only on an actual change; setting the same type again has no effect.
     */
    public void setListType(final int type) {
        if(listType != type) {
            this.listType = type;
            notifyObservers("1");
        }
    }
    public void setChangeListener(final OnListChangeListener listener) {
        this.changeListener = listener;
    }
    /**
     * Returns true only when the network check passes and the contact is not blacklisted. For a
     * blacklisted contact it returns false at once and shows a confirm dialog. On confirm, after a
     * second network check, it runs clickListener with a null view and calls sendBlockRequest with
     * false for that id, so the caller's next step continues inside the dialog, not through the
     * return value.
     */
    public static boolean checkAddFriend(final BaseActivity activity, final ListOption item,
                                      final View.OnClickListener clickListener)
    {
        if(!activity.checkNetwork(true)) {
            return false;
        }
        if(item.isBlacklisted()) {
            new Dialog.DialogBuilder(activity).setMessage(R.string.add_black_list_member_to_friend_hint)
                    .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(final Dialog dialog) {
                            if(activity.checkNetwork(true)) {
                                if(clickListener != null) {
                                    clickListener.onClick(null);
                                }
                                ContactBlockManager.sendBlockRequest(activity, item.getId(), false);
                            }
                            return true;
                        }
                    }).setNegativeButton(R.string.cancel).show();
            return false;
        }
        return true;
    }
    // Used when directly sending a friend apply
    public static void sendFriendApply(final BaseActivity activity, final String hashKey) {
        // Sub-command 1 built from the target's hash key, tagged with the static
        // SendFriendApplyActivity.fromId value at the time of sending.
        final GroupMemberProcess pack = GroupMemberProcess.createWithHashKey(1, hashKey);
        pack.setFromId(SendFriendApplyActivity.fromId);
        activity.registerProcessMessage(pack);
    }
    /**
     * Acts on the server's add result. 0 sends a sub-command 2 packet for the key in desc with spk
     * attached, 1 opens the friend-apply screen with desc, spk and remark, 2 and 3 show fixed hint
     * toasts, and any other code does nothing.
     */
    public static void handleAddResult(final BaseActivity activity,
                                       final int result, final String desc,
                                       final String spk, final String remark
    ) {
        switch(result) {
            case 0:
                final GroupMemberProcess pack = GroupMemberProcess.createWithHashKey(2, desc);
                pack.setAddSpHashKey(spk);
                activity.registerProcessMessage(pack);
                break;
            case 1:
                ActivitySwitcher.openSendFriendApply(activity, desc,
                        spk, remark);
                break;
            case 2:
                activity.showToastRes(R.string.opp_size_not_allow_add);
                break;
            case 3:
                activity.showToastRes(R.string.can_not_add_friend_hint);
                break;
        }
    }
    public void registerMessageHandlers(final BaseActivity activity) {
        // Each handler reacts to one sub-command of its packet type and ignores the others.
        activity.registerCmdListener(26, new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                final PmShieldPacket pack = PmShieldPacket.fromBundle(msg.getData());
                switch(pack.getSubCMD()) {
                    case 0:
                        final int count = pack.getCount();
                        // The friend list is rebuilt from scratch for each packet. Items come from
                        // the cache, so details loaded earlier are kept. Keys use HashKeys.makeKey(0,
                        // uid), the same form as containsUid.
                        friendList.clear();
                        for(int i = 0; i < count; i++) {
                            final int fid = pack.getFid(i);
                            ListOption item = getItemByUid(fid);
                            friendList.put(item.getKey(), item);
                        }
                        notifyObservers("1");
                        break;
                }
            }
        });
        // Listen for SpManagePacket
        activity.registerCmdListener(3, new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                final SpManagePacket pack = SpManagePacket.fromBundle(msg.getData());
                switch(pack.getSubCMD()) {
                    // Resets the offset of a cached friend to 0; a uid with no cached item is
                    // ignored, not created.
                    case 1:
                        final int uid = pack.getFriId();
                        final String key = HashKeys.makeKey(0, uid);
                        final ListOption item = itemCache.get(key);
                        if(item != null) {
                            item.setOffset(0);
                            notifyItemChanged("1", key);
                        }
                        break;
                }
            }
        });
        // Listen for GroupMemberProcess
        activity.registerCmdListener(15, new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                final GroupMemberProcess pack = GroupMemberProcess.fromBundle(msg.getData());
                switch(pack.getSubCMD()) {
                    case 0:
                        // The recent list is rebuilt in packet order. Keys come straight from the
                        // packet, not from makeKey. The service-account flag and label are read
                        // once per packet, so every member gets the same values.
                        recentList.clear();
                        for(int i = 0, mNum = pack.getMemberNum(); i < mNum; i++) {
                            final String memberKey = pack.getMember(i);
                            final ListOption item = getOrCreateItem(memberKey);
                            item.setText(pack.getMemberName(i));
                            item.setOffset(pack.getMemberIdentity(i));
                            item.setWeight(pack.getMemberVerify(i));
                            item.setServiceAccount(pack.isServiceAccount());
                            item.setLabel(pack.getServiceAccountFlag());
                            recentList.put(memberKey, item);
                        }
                        // The listener receives the new member count and the packet's first digit
                        // string before observers are told.
                        if(changeListener != null) {
                            changeListener.onListChanged(recentList.size(), pack.getDigit(0));
                        }
                        notifyObservers("1");
                        break;
                }
            }
        });
        activity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                final GroupInfoProcess pack = GroupInfoProcess.fromBundle(msg.getData());
                switch(pack.getSubCMD()) {
                    case 3:
                        // getOption serves as the entry count. Only items already cached are
                        // patched; each patched item is marked disabled and announced on its own.
                        for(int i = 0, count = pack.getOption(); i < count; i++) {
                            final String key = pack.getEntryText(i);
                            final ListOption item = itemCache.get(key);
                            if(item != null) {
                                item.setTitle(pack.getIconUrl(i));
                                item.setTitle2(pack.getSecondText(i));
                                item.setText(pack.getThirdText(i));
                                item.setOffset(pack.getNumber(i));
                                item.setDisabled(true);
                                notifyItemChanged("1", key);
                            }
                        }
                        break;
                }
            }
        });
    }
    // Classes/interfaces
    public interface OnListChangeListener {
        /**
         * memberCount is the size of the rebuilt recent list; memberCountData is passed through
         * from the packet unchanged.
         */
        void onListChanged(int memberCount, String memberCountData);
    }
}
