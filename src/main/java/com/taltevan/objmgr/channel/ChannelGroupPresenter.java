/*
 * Keeps the group or channel rows shown for one ChannelGroupItemBase and runs the dialogs that
 * link it to, or unlink it from, another group or channel. Requests go out through
 * BaseActivity.registerProcessMessage as GroupSearchMessage or GroupInfoPM objects. Replies come
 * back to the handlers that registerMessageHandlers installs; these refill channelList or
 * searchResults and then call notifyObservers with a string tag that observers match on. Every row
 * object comes from one cache keyed by HashKeys strings, so the same type and id give the same
 * object across refreshes until reset clears the cache.
 */
package com.taltevan.objmgr.channel;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.GroupSearchMessage;
import com.taltevan.serialization.channelGroup.ChannelGroupItemBase;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.IndexedViewData;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.newDialog.Dialog.ButtonClickListener;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Observers are told through ObservableManager.notifyObservers with the tags "notify_group",
 * "notify_channel" or "search_list". They then read channelList or searchResults through the
 * getters, which hand out the same list objects the handlers refill.
 */
public class ChannelGroupPresenter extends ObservableManager {
    /**
     * The item being managed. Its id goes into every relate and unrelate request, and its
     * mViewMode decides whether a search asks for groups (type 1) or channels (type 8).
     */
    private ChannelGroupItemBase groupItem;
    /**
     * Row cache keyed by HashKeys strings. Entries outlive list refreshes, so the setters in the
     * handlers update the same instance an observer already holds. Only reset empties it.
     */
    private Hashtable<String, BaseViewData> objCache;
    /**
     * The list currently shown. Each list reply clears it and refills it, whether that reply holds
     * groups or channels.
     */
    private List<IndexedViewData> channelList;
    /**
     * Rows from the last search reply (sub-command 29), replaced on each such reply.
     */
    private List<IndexedViewData> searchResults;

    public ChannelGroupPresenter(ChannelGroupItemBase groupItem) {
        this.groupItem = groupItem;
        objCache = new Hashtable<>();
        channelList = new ArrayList<>();
        searchResults = new ArrayList<>();
    }

    public ChannelGroupItemBase.ViewMode getViewMode() {
        return groupItem.mViewMode;
    }

    /**
     * Returns the live list, so a caller holding it sees every later clear and refill through the
     * same reference.
     */
    public List<IndexedViewData> getChannelList() {
        return channelList;
    }

    public List<IndexedViewData> getSearchResults() {
        return searchResults;
    }

    /**
     * Requests the groups (28) or channels (27) for groupItem. The reply is handled by the command
     * 53 listener under the same sub-command. Any other notify string sends nothing.
     */
    public void sendNotify(BaseActivity activity, String notify) {
        switch (notify) {
            case "notify_group":
                GroupSearchMessage gMessage = GroupSearchMessage.create(28);
                gMessage.setId(groupItem.getId());
                activity.registerProcessMessage(gMessage);
                break;
            case "notify_channel":
                gMessage = GroupSearchMessage.create(27);
                gMessage.setId(groupItem.getId());
                activity.registerProcessMessage(gMessage);
                break;
        }
    }

    /**
     * Registers listeners for commands 4, 52 and 53 on the activity. Each listener finishes
     * rewriting the shared list before it calls notifyObservers, so observers never read a
     * half-filled list.
     */
    public void registerMessageHandlers(final BaseActivity activity) {
        activity.registerCmdListener(4, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                Bundle data = msg.getData();
                GroupListPM gm = GroupListPM.fromBundle(data);
                switch (gm.getSubCMD()) {
                    case 21:
                        // Clearing first makes the reply replace the previous rows instead of
                        // adding to them.
                        channelList.clear();
                        // The reply holds spSize sections, each with getGroupSize(i) entries, but
                        // entries are read by one flat index. childPos runs across all sections:
                        // with section sizes 2 and 3 it reads indexes 0 and 1, then 2, 3 and 4.
                        int spSize = gm.getNorGroupSpSize();
                        int childPos = 0;
                        for (int i = 0; i < spSize; i++) {
                            int ckSize = gm.getGroupSize(i);
                            for (int j = 0; j < ckSize; j++) {
                                int groupID = gm.getGroupId(childPos);
                                String groupName = gm.getGroupName(childPos);
                                int rank = gm.getRankAt(childPos);
                                String key = HashKeys.makeKey(1, groupID);
                                GroupViewData group = findItem(key);
                                group.setText(groupName);
                                // The rank from the reply is what goes into the member count here.
                                group.setMemberCount(rank);
                                channelList.add(group);
                                childPos++;
                            }
                        }
                        // Unlike sub-command 28 on command 53, this list keeps the order of the
                        // reply and is not sorted.
                        notifyObservers("notify_group");
                        AppLog.info("selectMember", "ChannelGroupFG SUB_REFRESH_MY_OWNER_NORMAL_GROUP spSize=" + spSize);
                        break;
                    default:
                        break;
                }
            }
        });
        activity.registerCmdListener(52, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                Bundle data = msg.getData();
                ChannelMessage cm = ChannelMessage.wrap(data);
                switch (cm.getSubCMD()) {
                    case 23:
                        // On a false result channelList keeps its old rows and the normal group
                        // manager is opened instead.
                        if (!cm.getResultBoolean()) {
                            ActivitySwitcher.openNormalGroupManagerDefault(activity);
                            return;
                        }
                        channelList.clear();
                        int size = cm.getCount();
                        AppLog.wtf("ChannelGroup", "ChannelGroupFG handleChannel  size=" + size);
                        for (int i = 0; i < size; i++) {
                            int keyId = cm.getKeyId(i);
                            String key = HashKeys.makeKey(8, keyId);
                            // Key type 8 makes getOrCreateItem build a ChannelViewData, which is
                            // stored here through its IndexedViewData type.
                            IndexedViewData channel = findItem(key);
                            channel.setText(cm.getKeyName(i));
                            channelList.add(channel);
                        }
                        // This notification alone passes an extra argument: whether at least one
                        // channel came back.
                        notifyObservers("notify_channel", size > 0);

                        break;
                    default:
                        break;
                }
            }
        });

        activity.registerCmdListener(53, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                Bundle data = msg.getData();
                GroupSearchMessage gm = GroupSearchMessage.wrap(data);
                switch (gm.getSubCMD()) {
                    case 28: // groups owned by the user
                        boolean result = gm.getResult();
                        int group_id = gm.getGroupId();
                        // A failed result leaves channelList unchanged and no notification is
                        // sent.
                        if (!result) {
                            ActivitySwitcher.openNormalGroupManagerDefault(activity);
                        } else {
                            channelList.clear();
                            int spSize = gm.getSize();
                            for (int i = 0; i < spSize; i++) {
                                int id = gm.getOwnId(i);
                                String name = gm.getOwnName(i);
                                String url = gm.getOwnUrl(i);

                                // The key carries type 1, so getOrCreateItem builds a
                                // GroupViewData for it, which matches the unchecked cast in
                                // findItem.
                                String key = HashKeys.makeKey(1, id);
                                GroupViewData context = findItem(key);
                                context.setText(name);
                                context.setHeadUrl(url);
                                // The row's member count is filled from getVerifyType(i), not from
                                // a member total.
                                context.setMemberCount(gm.getVerifyType(i));
                                channelList.add(context);
                            }
                            // Rows are sorted by display text before observers are told, so the
                            // reply order is not kept.
                            sortByName(channelList);

                            notifyObservers("notify_group");
                            AppLog.info("ChannelGroup", "ChannelGroupFG SUB_REFRESH_MY_OWNER_NORMAL_GROUP spSize=" + spSize);
                        }
                        break;
                    case 27: // channels owned by the user
                        result = gm.getResult();
                        group_id = gm.getGroupId();
                        if (!result) {
                            ActivitySwitcher.openNormalGroupManagerDefault(activity);
                        } else {
                            channelList.clear();
                            int spSize = gm.getSize();
                            for (int i = 0; i < spSize; i++) {
                                int id = gm.getOwnId(i);
                                String name = gm.getOwnName(i);
                                String url = gm.getOwnUrl(i);

                                String key = HashKeys.makeKey(8, id);
                                ChannelViewData context = findItem(key);
                                context.setText(name);
                                // Channel rows take the URL through setDisplayName, where group
                                // rows use setHeadUrl.
                                context.setDisplayName(url);
                                channelList.add(context);
                            }

                            sortByName(channelList);
                            notifyObservers("notify_channel");
                            AppLog.warn("ChannelGroup", "ChannelGroupFG SUB_REFRESH_MY_OWNER_NORMAL_GROUP spSize=" + spSize);
                        }
                        break;
                    case 23: // relate group

                        // On success a toast is shown and the channel manager opens. On failure
                        // the server's error text is shown and nothing is opened.
                        result = gm.getResult();
                        group_id = gm.getId();
                        int parent_id = gm.getGroupId();
                        if (result) {
                            ClipboardHelper.showToast(activity.getMainApp(), R.string.relate_group_success);
                            ActivitySwitcher.openChannelManagerDefault(activity);
                        } else {
                            ClipboardHelper.showToast(activity.getMainApp(), gm.getErrMsg());
                        }
                        break;
                    case 24: // relate channel
                        result = gm.getResult();
                        group_id = gm.getId();
                        parent_id = gm.getGroupId();
                        // A successful link here opens the normal group manager, the reverse of
                        // case 23.
                        if (result) {
                            ClipboardHelper.showToast(activity.getMainApp(), R.string.relate_channel_success);
                            ActivitySwitcher.openNormalGroupManagerDefault(activity);
                        } else {
                            String s = gm.getErrMsg();
                            ClipboardHelper.showToast(activity.getMainApp(), s);
                        }
                        break;
                    case 25: // cancel group relation
                        result = gm.getResult();
                        group_id = gm.getId();
                        parent_id = gm.getGroupId();
                        // Only success is handled. A failed cancel shows no message.
                        if (result) {
                            ClipboardHelper.showToast(activity.getMainApp(), R.string.already_cancel_relate_group);
                            ActivitySwitcher.openChannelManagerDefault(activity);
                        }
                        break;
                    case 26: // cancel channel relation
                        result = gm.getResult();
                        group_id = gm.getId();
                        parent_id = gm.getGroupId();
                        if (result) {
                            ClipboardHelper.showToast(activity.getMainApp(), R.string.already_cancel_relate_channel);
                            ActivitySwitcher.openNormalGroupManagerDefault(activity);
                        }
                        break;
                    case 29: // search
                        // Type 1 builds group rows and type 8 builds channel rows. For any other
                        // type searchResults keeps its old rows, yet it is still sorted and
                        // "search_list" is still sent.
                        int type = gm.getSearchType();
                        int spSize = gm.getSize();
                        switch (type) {
                            case 1:
                                if (searchResults == null)
                                    searchResults = new ArrayList<IndexedViewData>();
                                searchResults.clear();

                                for (int i = 0; i < spSize; i++) {
                                    int id = gm.getOwnId(i);
                                    String name = gm.getOwnName(i);
                                    String url = gm.getOwnUrl(i);

                                    String key = HashKeys.makeKey(1, id);
                                    GroupViewData context = findItem(key);
                                    context.setText(name);
                                    context.setHeadUrl(url);
                                    context.setMemberCount(gm.getVerifyType(i));
                                    searchResults.add(context);
                                }
                                break;
                            case 8:
                                if (searchResults == null)
                                    searchResults = new ArrayList<IndexedViewData>();
                                searchResults.clear();

                                for (int i = 0; i < spSize; i++) {
                                    int id = gm.getOwnId(i);
                                    String name = gm.getOwnName(i);
                                    String url = gm.getOwnUrl(i);

                                    String key = HashKeys.makeKey(8, id);
                                    ChannelViewData context = findItem(key);
                                    context.setText(name);
                                    context.setDisplayName(url);
                                    searchResults.add(context);
                                }
                                break;
                            default:
                                break;
                        }
                        sortByName(searchResults);
                        notifyObservers("search_list");
                        AppLog.warn("ChannelGroup", "ChannelGroupFG SUB_SEARCH spSize=" + spSize);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Casts the cached object, unchecked, to whatever type the caller assigns it to, so the key's
     * type part must match that type: a key made with type 8 goes to a ChannelViewData. Never
     * returns null, because a miss creates the entry.
     */
    @NonNull
    private <T> T findItem(String key) {
        BaseViewData item = getOrCreateItem(key);
        return (T) item;
    }

    /**
     * On a cache miss the key is parsed back into type and id, and a row of the matching class is
     * created. A key made from (8, 42) parses to args {8, 42} and gives new ChannelViewData(42).
     * An unknown type gets a plain BaseViewData built from the whole key.
     */
    private BaseViewData getOrCreateItem(String key) {
        BaseViewData result = objCache.get(key);
        if (result == null) {
            int[] args = new int[2];
            HashKeys.parse(key, args);
            // args[0] is the item type (1: group, 8: channel), args[1] its id
            switch (args[0]) {
                case 1:
                    result = new GroupViewData(1, args[1]);
                    break;
                case 8:
                    result = new ChannelViewData(args[1]);
                    break;
                default:
                    result = new BaseViewData(key);
                    break;
            }

            // Cached before it is returned, so later lookups with the same key reuse this object.
            objCache.put(key, result);
        }
        return result;
    }

    @Override
    public void reset() {
        super.reset();
        objCache.clear();
    }

    /**
     * A frozen (hidden) channel gets only a notice. Otherwise a confirmation is shown; confirming
     * sends sub-command 24 with groupItem as the group and the channel as the id. When groupItem's
     * verify type is 2 it also sends GroupInfoPM sub-command 21 for groupItem's relate id. The
     * result arrives in case 24 of the command 53 listener.
     */
    public void openChannel(final BaseActivity activity, final ChannelViewData channel) {
        if (channel.isHidden()) {
            new Dialog.DialogBuilder(activity)
                    .setMessage(activity.getString2(R.string.this_channel_is_freeze))
                    .show();
            return;
        }
        String msg1 = activity.getString(R.string.relate_channel_tips1, channel.getText());
        String msg2 = activity.getString(R.string.relate_channel_tips2);
        // The red warning is added only for verify type 2. In every other case the message simply
        // ends after the second pair of breaks.
        String msg3 = (groupItem.mVerifyType == 2) ?
                "<font color='red'>" + activity.getString(R.string.relate_group_verify_tips) + "</font>" : "";
        // The parts are joined with HTML breaks because the text is passed to setHtmlMessage,
        // which also carries the font tag.
        String message = msg1 + "<br><br>" + msg2 + "<br><br>" + msg3;
        new Dialog.DialogBuilder(activity)
                .setHtmlMessage(message)
                .setPositiveButton(R.string.relate_channel, new ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dlg) {
                        GroupSearchMessage gMessage = GroupSearchMessage.create(24);
                        gMessage.setGroupId(groupItem.getId());
                        gMessage.setId(channel.getHeight());//height为频道id
                        activity.registerProcessMessage(gMessage);

                        // The verify check reads groupItem here, whereas openGroup checks the
                        // chosen group.
                        if (groupItem.mVerifyType == 2) {
                            //成员验证模式
                            GroupInfoPM gi = GroupInfoPM.forSubCmdType1(21);
                            gi.setGroupId(groupItem.getRelateID());
                            gi.setIndex(1);
                            activity.registerProcessMessage(gi);
                        }

                        return true;
                    }
                }).setNegativeListener(new ButtonClickListener() {
            @Override
            public boolean onClick(Dialog dlg) {
                return true;
            }
        }).show();
    }

    /**
     * Works like openChannel with the roles swapped. The chosen group is the group id and
     * groupItem is the id of sub-command 23. The verify check and the GroupInfoPM request use the
     * chosen group's own id, and the result arrives in case 23 of the command 53 listener.
     */
    public void openGroup(final BaseActivity activity, final GroupViewData group) {

        if (group.isHidden()) {
            new Dialog.DialogBuilder(activity)
                    .setMessage(activity.getString2(R.string.this_group_is_freeze))
                    .show();
            return;
        }
        String msg1 = activity.getString(R.string.relate_group_tips1, group.getText());
        String msg2 = activity.getString(R.string.relate_group_tips2);
        String msg3 = (group.getVerifyType() == 2) ?
                "<font color='red'>" + activity.getString(R.string.relate_group_verify_tips) + "</font>" : "";
        String message = msg1 + "<br><br>" + msg2 + "<br><br>" + msg3;
        new Dialog.DialogBuilder(activity)
                .setHtmlMessage(message)
                .setPositiveButton(R.string.relate_group, new ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dlg) {
                        GroupSearchMessage gMessage = GroupSearchMessage.create(23);
                        gMessage.setGroupId(group.getId());
                        gMessage.setId(groupItem.getId());
                        activity.registerProcessMessage(gMessage);

                        if (group.getVerifyType() == 2) {
                            //成员验证模式
                            GroupInfoPM gi = GroupInfoPM.forSubCmdType1(21);
                            gi.setGroupId(group.getId());
                            gi.setIndex(1);
                            activity.registerProcessMessage(gi);
                        }
                        return true;
                    }
                }).setNegativeListener(new ButtonClickListener() {
            @Override
            public boolean onClick(Dialog dlg) {
                return true;
            }
        }).show();
    }

    /**
     * Confirming sends sub-command 26 with groupItem's relate id and groupItem's id. The result is
     * handled in case 26 of the command 53 listener, which reacts only on success.
     */
    public void showRemoveChannelDialog(final BaseActivity activity) {
        String message = activity.getString(R.string.remove_channel_tips, groupItem.getRelateName());
        new Dialog.DialogBuilder(activity)
                .setHtmlMessage(message)
                .setPositiveButton(R.string.remove_relevance, new ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dlg) {
                        GroupSearchMessage gMessage = GroupSearchMessage.create(26);
                        gMessage.setGroupId(groupItem.getRelateID());
                        gMessage.setId(groupItem.getId());
                        activity.registerProcessMessage(gMessage);
                        return true;
                    }
                }).setNegativeListener(new ButtonClickListener() {
            @Override
            public boolean onClick(Dialog dlg) {
                return true;
            }
        }).show();
    }

    /**
     * Same flow as showRemoveChannelDialog, but it sends sub-command 25, answered in case 25.
     */
    public void showRemoveGroupDialog(final BaseActivity activity) {
        String message = activity.getString(R.string.remove_group_tips, groupItem.getRelateName());
        new Dialog.DialogBuilder(activity)
                .setHtmlMessage(message)
                .setPositiveButton(R.string.remove_relevance, new ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dlg) {
                        GroupSearchMessage gMessage = GroupSearchMessage.create(25);
                        gMessage.setGroupId(groupItem.getRelateID());
                        gMessage.setId(groupItem.getId());
                        activity.registerProcessMessage(gMessage);
                        return true;
                    }
                }).setNegativeListener(new ButtonClickListener() {
            @Override
            public boolean onClick(Dialog dlg) {
                return true;
            }
        }).show();

    }

    public ChannelGroupItemBase getGroupItem() {
        return groupItem;
    }

    /**
     * Sends sub-command 29 with the typed text. The search type is 1 when the view mode is GROUP
     * and 8 otherwise, and the reply handler picks its row class from that same type.
     */
    public void searchMembers(BaseActivity activity, String constraintStr) {
        GroupSearchMessage gMessage = GroupSearchMessage.create(29);
        gMessage.setSearchStr(constraintStr);
        gMessage.setSearchType(getViewMode() == ChannelGroupItemBase.ViewMode.GROUP ? 1 : 8);
        activity.registerProcessMessage(gMessage);
    }

    /**
     * Sorts in place by display text with StringUtil.compare and returns the same list object.
     * Every caller ignores the return value. Collections.sort is stable, so rows whose names
     * compare equal keep their reply order.
     */
    private List<IndexedViewData> sortByName(List<IndexedViewData> list) {
        Comparator<IndexedViewData> byName = new Comparator<IndexedViewData>() {
            @Override
            public int compare(IndexedViewData x, IndexedViewData y) {
                return compareItems(x, y);
            }

            private int compareItems(IndexedViewData x, IndexedViewData y) {
                String s1 = x.getText();
                String s2 = y.getText();
                return StringUtil.compare(s1, s2);
            }
        };
        Collections.sort(list, byName);
        return list;
    }
}
