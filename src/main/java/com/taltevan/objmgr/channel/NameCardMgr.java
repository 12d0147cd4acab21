/*
 * Holds the address-book data shown on name-card screens: SP groups with their members, group name
 * cards, search results and contacts, all built from server packets received through command
 * listeners on an activity. Each view-data object is created once per hash key in the shared
 * entries table. The same object can therefore appear in spGroups, nameCardMap and friendMap, and
 * one update reaches all of them. Friend and name-card lists are requested only while not loaded;
 * each refresh reply sets the loaded flag, and change notices clear it and request again. After
 * updates, observers are notified on channel strings such as "3/" or "5/".
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.zallarix.sdk.contact.ContactSDKCallback2;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.processPM.WebUrlMessage;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.GroupInfo;
import com.taltevan.viewData.JsonItem;
import com.taltevan.viewData.UserInfo;
import com.taltevan.viewData.UserListViewData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameCardMgr extends ObservableManager {

    /**
     * Single owner of view-data objects by hash key; the other maps hold references into it and
     * are cleared without removing anything here.
     */
    private Hashtable<String, BaseViewData> entries;
    private IndexedMap<String, UserListViewData> spGroups;
    private IndexedMap<String, BaseViewData> memberMap;
    private IndexedMap<String, JsonItem> friendMap;
    private IndexedMap<String, GroupInfo> nameCardMap;
    private boolean contactsLoaded;
    /**
     * Set by the command 3 sub-command 12 reply and cleared by change notices; while true,
     * requestFriendList sends nothing.
     */
    private boolean friendsLoaded;
    private boolean nameCardsLoaded;
    /**
     * Empty until a command 19 reply of type 20000 arrives; fetchContactList passes it on each
     * call.
     */
    private String token;

    public NameCardMgr() {
        super();
        this.entries = null;
        this.spGroups = null;
        this.token = "";

        entries = new Hashtable<>();
        spGroups = new IndexedMap<>();
        memberMap = new IndexedMap<>();
        friendMap = new IndexedMap<>();
        nameCardMap = new IndexedMap<>();
        contactsLoaded = false;
        friendsLoaded = false;
        nameCardsLoaded = false;
    }

    /**
     * Returns the map itself, not a copy, so callers see later rebuilds.
     */
    public IndexedMap<String, UserListViewData> getSpGroups() {
        return spGroups;
    }

    public IndexedMap<String, GroupInfo> getNameCards () {
        return nameCardMap;
    }

    public IndexedMap<String, BaseViewData> getMembers() {
        return memberMap;
    }

    public boolean hasMember(String key) {
        return memberMap.containsKey(key);
    }

    public IndexedMap<String, JsonItem> getFriends() {
        return friendMap;
    }

    public String getToken() {
        return token;
    }

    /**
     * Notifies four channels in this fixed order; the packet handlers call it after their changes.
     */
    public void refreshAll() {
        notifyObservers("2/");
        notifyObservers("1/");
        notifyObservers("4/");
        notifyObservers("5/");
    }

    /**
     * Item-level notice on channel "3/" for one member's key.
     */
    public void notifyMemberChanged(BaseViewData member) {
        notifyItemChanged("3/", member.getKey());
    }

    public void clearFriends() {
        friendMap.clear();
    }

    /**
     * Does nothing once the list is loaded; a command 3 change notice resets the flag first.
     */
    public void requestFriendList(BaseActivity activity) {
        if (!friendsLoaded)
            activity.registerProcessMessage(SpManagePacket.create(12));
    }

    public void requestNameCardList(BaseActivity activity){
        if (!nameCardsLoaded)
            activity.registerProcessMessage(GroupListPM.forSubCmd(12));
    }

    /**
     * Hash type 0 becomes a UserInfo and any other type a GroupInfo; an existing entry is returned
     * as is, whatever its class.
     */
    private JsonItem getOrCreateContact(String key) {
        BaseViewData c = entries.get(key);
        if (c == null) {
            if (HashKeys.getType(key) == 0)
                c = new UserInfo(key);
            else
                c = new GroupInfo(key);
            entries.put(key, c);
        }
        return (JsonItem)c;
    }

    /**
     * Reuses the object already stored under the key, so group text survives a rebuild of
     * spGroups.
     */
    private UserListViewData getOrCreateSp(String key) {
        UserListViewData s = (UserListViewData)entries.get(key);
        if (s == null) {
            s = new UserListViewData(key);
            entries.put(key, s);
        }
        return s;
    }

    // 按类型分段：类型标签 + JSON 数组 + "#!@"
    public String encodeContacts(){
        // Members are walked in map order, and a new segment starts only when getWidth() changes.
        // Widths 0, 0, 1 give the width-0 label, a two-item array and "#!@", then the other label,
        // a one-item array and "#!@". An empty map gives just "[]#!@".
        String result = "";
        int count = memberMap.size();
        JSONArray jsonArray = new JSONArray();
        int positionTemp = -1,currentType = -1;
        for (int i = 0; i < count; i++) {
            JsonItem o = (JsonItem)memberMap.valueAt(i);
            if (positionTemp == -1)
                positionTemp = i;
            String labels = o.getWidth() == 0 ? "@!#10&" : "@!#16&";
            JSONObject json = o.toJson();
            if (i == positionTemp) {
                currentType = o.getWidth();
                result += labels;
            } else {
                // Compares the exact width, so two different non-zero widths share a label but
                // form separate segments.
                if (currentType != o.getWidth()) {
                    result += jsonArray.toString() + "#!@" + labels;
                    currentType = o.getWidth();
                    jsonArray = new JSONArray();
                }
            }
            jsonArray.put(json);
        }
        // Closes the last segment; this also runs when there are no members.
        result += jsonArray.toString() + "#!@";
        return result;
    }

    public List<ContactInfo> getContactList() {
        List<ContactInfo> list = new LinkedList<ContactInfo>();
        for (int j = 0; j < memberMap.size(); j++) {
            BaseViewData c = memberMap.valueAt(j);
        }
        return list;
    }

    /**
     * Asynchronous: the SDK reports back through the callback and uses the token stored from the
     * command 19 reply.
     */
    public void fetchContactList(BaseActivity activity, String cuid) {
        activity.getMainApp().getContactSdk().getContactListInfo(activity, cuid, token, new ContactSDKCallback2() {

            @Override
            public void onSuccess(Object result) {
                handleContacts((List<ContactInfo>) result);
            }

            // Notifies channel "5/" once per returned contact; a null list notifies nothing.
            public void handleContacts(List<ContactInfo> result) {
                if (result != null) {
                    TaltevanLog.verbose("kwt GetNameCardListFG(setContactList onSuccess) : size=" + result.size());

                    for (int i = 0; i < result.size(); i++) {
                        HashKeys.makeKey(4, i);
                        notifyObservers("5/");
                    }
                }
            }

            @Override
            public void onException(Throwable error) {
                // Failures are only logged, and no observer is notified.
                TaltevanLog.error("kwt crm getContactList error", error);
            }
        });
    }

    public void registerListeners(final BaseActivity activity) {
        // Sub-commands 0, 2, 4, 9 and 10 mark the friend list stale, and 12 rebuilds it;
        // refreshAll runs for every command 3 message.
        activity.registerCmdListener(3, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SpManagePacket packet = SpManagePacket.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 0:
                    case 2:
                    case 4:
                    case 9:
                    case 10: {
                        // Only a list already loaded is requested again, so notices that arrive
                        // before the first load send nothing.
                        if (friendsLoaded) {
                            friendsLoaded = false;
                            requestFriendList(activity);
                        }
                    }
                    break;

                    case 12: {
                        friendsLoaded = true;
                        // spGroups is emptied, but entries keeps every object, so existing SP and
                        // contact objects are reused.
                        spGroups.clear();

                        int spNum = packet.getSpCount();
                        for (int i = 0; i < spNum; ++i) {
                            String spKey = HashKeys.makeKey(100, packet.getSpIdAt(i));
                            UserListViewData sp = getOrCreateSp(spKey);
                            spGroups.put(spKey, sp);

                            sp.setText(packet.getMemberName(i));
                            sp.setDisabled(true);
                            // Members are cleared before refilling, so ids the server no longer
                            // lists drop out of the group.
                            sp.clearItems();

                            ArrayList<Integer> p = packet.getMemberIds(i);
                            if (p != null) {
                                for (Integer j : p) {
                                    String key = HashKeys.makeKey(0, j);
                                    UserInfo pp = (UserInfo)getOrCreateContact(key);
                                    // Members are keyed by the contact's id, and the contacts are
                                    // made under hash type 0.
                                    sp.putItem(pp.getId(), pp);
                                }
                            }

                            TaltevanLog.debug("FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER [" + i + "] " + sp.getId() + " size=" + sp.getCount());
                        }
                        TaltevanLog.debug("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num=" + spNum);
                    }
                    break;
                }
                refreshAll();
            }
        });

        activity.registerCmdListener(4, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupListPM packet = GroupListPM.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 9: {
                        if (nameCardsLoaded) {
                            nameCardsLoaded = false;
                            requestNameCardList(activity);
                        }
                        break;
                    }

                    case 12: {
                        nameCardsLoaded = true;
                        nameCardMap.clear();

                        // Group ids and names are stored flat across all sections, and h is the
                        // running index into them. With section sizes 2 and 1, section 0 reads h =
                        // 0 and 1, then section 1 reads h = 2.
                        int sps = packet.getNorGroupSpSize();
                        for (int i = 0, h = 0; i < sps; ++i) {
                            int ids = packet.getGroupSize(i);
                            for (int j = 0; j < ids; ++j,++h) {
                                int id = packet.getGroupId(h);
                                String name = packet.getGroupName(h);

                                // Type 1 is not 0, so getOrCreateContact makes GroupInfo objects
                                // for these keys.
                                String key = HashKeys.makeKey(1, id);
                                GroupInfo group = (GroupInfo)getOrCreateContact(key);
                                group.setText(name);
                                nameCardMap.put(key, group);
                            }
                        }
                    }
                    break;
                }
                refreshAll();
            }
        });

        activity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                boolean changed = false;

                GroupInfoProcess packet = GroupInfoProcess.fromBundle(msg.getData());
                int size = packet.getOption();
                for (int i = 0; i < size; ++i) {
                    // Only keys already in entries are updated; unknown ones are skipped, not
                    // created.
                    String key = packet.getEntryText(i);
                    BaseViewData c = entries.get(key);
                    if (c == null)
                        continue;


                    // getWidth() picks the kind: 0 for a user, 100 for an SP. Any other value
                    // updates nothing but is still counted as changed.
                    switch (c.getWidth()) {
                        case 0:
                            UserInfo uc = (UserInfo)c;
                            uc.setText(packet.getThirdText(i));
                            uc.setDigitId(packet.getTextA12(i));
                            uc.setDigitId(packet.getDigitId(i));
                            uc.setSubtitle(packet.getTextA9(i));
                            uc.setTitle(packet.getIconUrl(i));
                            uc.setDisabled(true);
                            break;

                        case 100:
                            UserListViewData s = (UserListViewData)c;
                            s.setText(packet.getThirdText(i));
                            s.setDisabled(true);
                            break;
                    }

                    changed = true;
                    notifyItemChanged(String.valueOf("3/"), c.getKey());

                }
                // A single refreshAll after the loop, and none when no key matched.
                if (changed)
                    refreshAll();
            }
        });

        activity.registerCmdListener(11, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM packet = GroupInfoPM.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 19:
                        int groupId = packet.getGroupId();
                        int role = packet.getRole();
                        // The group object is created if missing. Role 0 sets level 3 and the
                        // packet's images and hint; any other role only sets level 2. No observer
                        // is notified here.
                        GroupInfo groupInfo = (GroupInfo)getOrCreateContact(HashKeys.makeKey(1, groupId));
                        if (role == 0) {
                            String imagePath = packet.getAvatarUrl();
                            String imagePathBg = packet.getCoverUrl();
                            groupInfo.setLevel2(3);
                            groupInfo.setAvatarUrl(imagePath);
                            groupInfo.setText(imagePathBg);
                            groupInfo.setHint(packet.getHint());
                        } else {
                            groupInfo.setLevel2(2);
                        }
                        groupInfo.setDisabled(true);
                        break;
                }
            }
        });

        activity.registerCmdListener(9, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SearchRequest packet = SearchRequest.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 0:
                        // Search results replace the previous friendMap contents.
                        friendMap.clear();
                        int size = packet.getSize();
                        for(int i = 0; i < size; ++i) {
                            String key = packet.getObjHashKeyAt(i);
                            // Every result key gets an object in entries, but only widths 0 and 1
                            // are kept in friendMap.
                            JsonItem item = getOrCreateContact(key);
                            if (item.getWidth() == 0 || item.getWidth() == 1)
                                friendMap.put(key, item);
                        }
                    break;
                }
                // Notifies "3/" for any command 9 sub-command.
                notifyObservers("3/");
            }
        });


        activity.registerCmdListener(19, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                WebUrlMessage packet = WebUrlMessage.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 9:
                        int type = packet.getType();
                        String newToken = packet.getToken();
                        // Only type 20000 with user view data present stores the token and starts
                        // a contact fetch; otherwise the token stays unchanged.
                        if (type == 20000) {
                            TaltevanLog.info("kwt newNameCardCRMSelectTreeView(onBackGroundMsg) : type=" + type);
                            MainApp app = activity.getMainApp();
                            if (app.getUserViewData() != null) {
                                token = newToken;
                                String cuid = app.getUserViewData().getUserKey();
                                fetchContactList(activity, cuid);
                            }
                        }
                        break;
                }
            }
        });
    }

}
