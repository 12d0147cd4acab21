/*
 * Keeps the data behind a member-picker screen: the recent, search, channel, friend-group and
 * enterprise-group lists, the selected and preselected entries, and the blocked ids. attach
 * registers handlers for service replies, and openList sends the requests, either directly or
 * through setActivity. Each reply handler refills its map and notifies observers under a string
 * topic such as "10" for the channel map. All lists share view data through the per-key cache that
 * createViewData fills, so a later GroupInfoProcess update changes every list that holds that key.
 * Clicks pass through clickOneItem's checks before reaching itemBase or the picker activity's
 * selection, and release clears the state and drops itemBase.
 */
package com.taltevan.objmgr;

import android.os.Message;
import android.view.View;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.base.BaseActivityWithSelection;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.CollectionUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.ObservableManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.serialization.selectMember.SelectMemberItemBase;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.GroupListViewData;
import com.taltevan.viewData.NorGroupViewData;
import com.taltevan.viewData.SelectMemberViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.msgpack.annotation.NotNullable;

public class SelectMemberFG extends ObservableManager {
    /**
     * Told by changeViewType of a requested list switch; it may stay null, and changeViewType
     * checks for that.
     */
    private ViewTypeListener viewTypeListener;
    private SelectedStateListener selectedStateListener;

    //选中的成员
    private IndexedMap<String, BaseViewData> selectedMembers;

    //初始的时候已经选中的.
    private IndexedMap<String, BaseViewData> preselectedMembers;

    /**
     * One view data object per hash key, shared by the type maps, group members and enterprise
     * groups. The GroupInfoProcess handler updates only keys already here, so an entry must be
     * created before its details can arrive.
     */
    private Hashtable<String, BaseViewData> viewDataCache;

    private ViewType viewType;

    /**
     * Lists keyed by list type; getTypeMap and getOrCreateTypeMap only create and return maps for
     * types 1, 4 and 10.
     */
    private IndexedMap<Integer, IndexedMap<String, BaseViewData>> viewDataByType;

    /**
     * Filled by addAvailableTypes; getCurrentViewType uses only its size and first element.
     */
    private List<ViewType> availableTypes;

    /**
     * Rows of the friend-group list, in reply order; the SpManagePacket sub-command 12 reply
     * rebuilds it, and each row's key indexes groupMembers.
     */
    private ObjectList<GroupItem> groupItems;

    /**
     * Members of each friend group, keyed by the GroupItem key; a group whose reply carried no
     * member ids gets no entry here.
     */
    private IndexedMap<String, IndexedMap<String, BaseViewData>> groupMembers;

    /**
     * Enterprise group lists keyed by enterprise id, kept sorted by sortNormalGroups so that
     * positions match the rows the observers draw.
     */
    private IndexedMap<Integer, GroupListViewData> normalGroups;

    //频道.
    private IndexedMap<Integer, ChannelViewData> channels;

    //禁止的id 和 默认选中的数据
    private int[] disabledIds;
    /**
     * Both arrays are sorted in place whenever they are read through their getters, because
     * clickOneItem binary-searches them.
     */
    private int[] defaultSelected;

    //选中的成员已经禁止了, 无法被选中. 将toast一个提示
    private int bannedStringRes = R.string.have_ban_you;

    /**
     * Supplies the rules (which kinds are selectable, single or multi select, max size) and
     * receives the result; it is nulled by release.
     */
    private SelectMemberItemBase itemBase;
    /**
     * These flags are only ever set to true, by the recent-list and friend-group reply handlers.
     */
    private boolean memberLoaded = false;
    private boolean groupLoaded = false;
    /**
     * Any value above zero makes confirmSelection skip itemBase.confirm; it is otherwise only
     * incremented there.
     */
    private int retryCount = 0;

    /**
     * The disabled and default ids are taken from itemBase once, here; the setters replace the
     * arrays later.
     */
    public SelectMemberFG(@NonNull SelectMemberItemBase itemBase) {
        this.itemBase = itemBase;
        this.viewDataCache = new Hashtable<>();
        this.selectedMembers = new IndexedMap<>();
        this.preselectedMembers = new IndexedMap<>();
        this.viewDataByType = new IndexedMap<>();
        this.groupItems = new ObjectList<>();
        this.groupMembers = new IndexedMap<>();
        this.normalGroups = new IndexedMap<>();
        this.channels = new IndexedMap<>();
        this.availableTypes = new LinkedList<>();
        this.disabledIds = itemBase.displayButForbidden();
        this.defaultSelected = itemBase.defaultSelectedMember();
    }

    public void setListener(ViewTypeListener listener) {
        this.viewTypeListener = listener;
    }

    /**
     * Appends in a fixed order: friends, company contacts, groups, channels. Groups need both the
     * group and the normal-group flags. With exactly one type added, getCurrentViewType opens that
     * list directly instead of the recent list.
     */
    public void addAvailableTypes(boolean fromEnterprise) {
        if (canSelectFriend()) {
            availableTypes.add(ViewType.FRIEND_SP);
        }

        if (fromEnterprise) {
            availableTypes.add(ViewType.COMPANY_CONTACT);
        }

        if (canSelectGroup() && canSelectNorGroup()) {
            availableTypes.add(ViewType.GROUP);
        }

        if (canSelectChannel()) {
            availableTypes.add(ViewType.CHANNEL);
        }
    }

    /**
     * Only the listener is told. The field changes through setCurrentViewType, so until then repeated
     * calls with the same type notify again.
     */
    public void changeViewType(ViewType type) {
        if (viewType != type) {
            if (viewTypeListener != null) {
                viewTypeListener.onViewTypeChanged(type);
            }
        }
    }

    /**
     * Returns -1 both for a missing key and for a type with no map, that is, any type other than
     * 1, 4 or 10.
     */
    public int indexOfMember(int type, String key) {
        IndexedMap<String, BaseViewData> typeData = getTypeMap(type);
        return null == typeData ? -1 : typeData.indexOfKey(key);
    }

    public void setCurrentViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public SelectMemberItemBase getItemBase() {
        return itemBase;
    }

    public boolean isMemberLoaded() {
        return memberLoaded;
    }

    public boolean isGroupLoaded() {
        return groupLoaded;
    }

    public boolean canSelectFriend() {
        return itemBase.isAbleSelectFriend();
    }

    public boolean canSelectGroup() {
        return itemBase.isAbleSelectGroup();
    }

    public boolean canSelectChannel() {
        return itemBase.isAbleSelectChannel();
    }

    public boolean canSelectNorGroup() {
        return itemBase.isAbleSelectNorGroup();
    }

    public boolean containsType(ViewType viewType) {
        return availableTypes.contains(viewType);
    }

    /**
     * Sorts the stored array itself and returns that same array, so every caller, including the
     * binary search in clickOneItem, sees it in ascending order.
     */
    public int[] getDisabledIds() {
        Arrays.sort(disabledIds);
        return disabledIds;
    }

    public int[] getDefaultSelected() {
        Arrays.sort(defaultSelected);
        return defaultSelected;
    }

    public void setDisabledIds(int[] disableIds) {
        this.disabledIds = disableIds;
    }

    public void setDefaultSelected(int[] selectMemberIds) {
        this.defaultSelected = selectMemberIds;
    }

    public void setBannedStringRes(int bannedStringRes) {
        this.bannedStringRes = bannedStringRes;
    }

    /**
     * Zero or several available types both give RECENTLY; only a single available type is returned
     * as itself.
     */
    public ViewType getCurrentViewType() {
        return availableTypes.size() == 1 ? availableTypes.get(0) : ViewType.RECENTLY;
    }

    /**
     * Sends the load request for one list; each reply reaches the handler for the same packet
     * class in registerHandlers. Types other than 1, 2, 5 and 10, including the 0 that toListType
     * gives for RECENTLY, send nothing.
     */
    public void openList(BaseActivity theActivity, int type) {
        switch (type) {
            case 1:
                theActivity.registerProcessMessage(SearchRequest.createFiltered
                        (1, itemBase.getMemberFilter(1)));
                break;
            case 2:
                theActivity.registerProcessMessage(SpManagePacket.create(12));
                break;
            case 5:
                theActivity.registerProcessMessage(GroupListPM.forSubCmd(12));
                break;
            case 10:
                theActivity.registerProcessMessage(ChannelMessage.create(22));
                break;
        }
    }

    /**
     * The keys in values are the entries isSelectionComplete requires to be selected or
     * preselected.
     */
    public class SelectionState {
        IndexedMap<String, BaseViewData> values;
    }

    /**
     * The cast is unchecked, so a cached object of another class fails with ClassCastException at
     * the caller's assignment, not inside this method.
     */
    @NonNull
    private <T> T castViewData(String key) {
        return (T) createViewData(key);
    }

    /**
     * Returns the cached object for the key, or builds one from the two numbers HashKeys.parse
     * writes into ids. Slot 0 chooses the class, and slot 1 is the id given to the group, channel
     * and group-list classes. For example, a key whose first slot is 8 yields a ChannelViewData
     * built from slot 1, and any unlisted first slot yields a plain BaseViewData.
     */
    public BaseViewData createViewData(String key) {
        BaseViewData viewData = viewDataCache.get(key);
        if (viewData == null) {
            int[] ids = new int[2];
            HashKeys.parse(key, ids);
            switch (ids[0]) {
                case 0:
                case 99:
                    viewData = new SelectMemberViewData(key);
                    break;
                case 4:
                    viewData = new BaseViewData(key);
                    break;
                case 1:
                    viewData = new NorGroupViewData(ids[1]);
                    break;
                case 8:
                    viewData = new ChannelViewData(ids[1]);
                    break;
                case 105:
                    viewData = new GroupListViewData(ids[1]);
                    break;
                default:
                    viewData = new BaseViewData(key);
                    break;
            }
            // Caching here is what lets later calls for the same key, from any list, return this
            // same object.
            viewDataCache.put(key, viewData);
        }
        return viewData;
    }

    /**
     * A null or empty list changes nothing; repeated ids just store the same cached object again.
     */
    public void addPreselectedMembers(@Nullable List<String> objectIds) {
        if (!CollectionUtil.isEmpty(objectIds)) {
            for (String objectId : objectIds) {
                preselectedMembers.put(objectId, createViewData(objectId));
            }
        }
    }

    public void addSelectedMembers(@Nullable List<String> objectIds) {
        if (!CollectionUtil.isEmpty(objectIds)) {
            for (String objectId : objectIds) {
                selectedMembers.put(objectId, createViewData(objectId));
            }
        }
    }

    /**
     * Same lazy creation as getTypeMap: the map is made on first use and stored so the next call
     * returns the same object.
     */
    public IndexedMap<String, BaseViewData> getOrCreateTypeMap(int type) {
        switch (type) {
            case 1:
            case 4:
            case 10:
                IndexedMap<String, BaseViewData> typeData = viewDataByType.get(type);
                if (typeData == null) {
                    typeData = new IndexedMap<>();
                    viewDataByType.put(type, typeData);
                }
                return typeData;
        }
        return null;
    }

    /**
     * Empties the map in place, so any holder of this map object sees it empty; a type with no map
     * is ignored.
     */
    public void clearType(int type) {
        IndexedMap<String, BaseViewData> data = viewDataByType.get(type);
        if (data != null) {
            data.clear();
        }
    }

    /**
     * Lazily creates the map for types 1, 4 and 10 and returns null for every other type;
     * getTypeCount and indexOfMember rely on that null.
     */
    @NotNullable
    public IndexedMap<String, BaseViewData> getTypeMap(int type) {
        switch (type) {
            case 1:
            case 4:
            case 10:
                IndexedMap<String, BaseViewData> typeData = viewDataByType.get(type);
                if (typeData == null) {
                    typeData = new IndexedMap<>();
                    viewDataByType.put(type, typeData);
                }
                return typeData;
        }
        return null;
    }

    public int getTypeCount(int type) {
        IndexedMap<String, BaseViewData> typeData = getTypeMap(type);
        return null == typeData ? 0 : typeData.size();
    }

    /**
     * Looks up by position in the type's map, in insertion order. Unsupported types are logged and
     * give null, which clickOneItem then logs and ignores.
     */
    @NotNullable
    public BaseViewData getViewData(int type, int pos) {
        switch (type) {
            case 1:
            case 4:
            case 10:
                IndexedMap<String, BaseViewData> typeData = getTypeMap(type);
                if (typeData == null) {
                    TaltevanLog.error("debugTest", "SelectMemberFG(getViewData)  " + type + " , " + pos);
                    return null;
                }
                return typeData.valueAt(pos);
            default:
                TaltevanLog.error("debugTest", "SelectMemberFG(getViewData)  " + type);
                return null;
        }
    }

    public boolean isSelected(String key) {
        return selectedMembers.containsKey(key);
    }

    /**
     * The live map, not a copy; attach hands this same object to the picker through useSelection,
     * so the picker's selection changes it.
     */
    public IndexedMap<String, BaseViewData> getSelectedMembers() {
        return selectedMembers;
    }

    public boolean isPreselected(String key) {
        return preselectedMembers.containsKey(key);
    }

    /**
     * Each kind of entry notifies the list it can appear in. Member keys go to topic "2", channels
     * to "10", and a normal group goes to its row in enterprise list 2. Topic "4" is notified for
     * every kind afterwards.
     */
    private void notifyItemChanged(BaseViewData viewData) {
        switch (viewData.getType()) {
            case 0:
            case 99:
                notifyItemChanged(String.valueOf(2), viewData.getKey());
                break;
            case 1:
                selectNormalGroupItem(2, viewData.getId());
                break;
            case 8:
                notifyItemChanged(String.valueOf(10), viewData.getKey());
                break;
        }
        notifyItemChanged(String.valueOf(4), viewData.getKey());
    }

    /**
     * Notifies topic "5" with two positions: the list's index within normalGroups and the group's
     * index within that list. For example, the third group of the first sorted list gives (0, 2).
     * Nothing is sent if the list or the group is absent.
     */
    private void selectNormalGroupItem(int listId, int groupId) {
        GroupListViewData listViewData = normalGroups.get(listId);
        if (listViewData != null) {
            int value = listViewData.indexOfKey(groupId);
            if (value >= 0) {
                notifyItemChanged(String.valueOf(5), normalGroups.indexOfKey(listId), value);
            }
        }
    }

    /**
     * Topic "1" carries whether the type 1 list has entries; topic "2" is sent without a value.
     */
    public void refreshTypeStates() {
        notifyObservers(String.valueOf(1), getTypeCount(1) > 0);
        notifyObservers(String.valueOf(2));
    }

    public boolean isSingleSelect() {
        return itemBase.isSingleSelect();
    }

    public SelectionState getSelectionState() {
        return null;
    }

    /**
     * Returns false with no state or an empty requirement. It also returns false when more keys
     * are required than selected and preselected together hold. Otherwise every required key must
     * be in one of the two maps. Example: required {a, b}, preselected {a}, selected {b, c}: 2 ≤
     * 3, both found, so true.
     */
    public boolean isSelectionComplete() {
        SelectionState state = getSelectionState();
        if (state == null) {
            return false;
        }

        if (state.values.size() == 0 || state.values.size() > (selectedMembers.size() + preselectedMembers.size())) {
            return false;
        }

        //每个需要的成员都必须已选中或初始选中.
        Collection<String> keys = state.values.keys();
        for (String needKey : keys) {
            if (preselectedMembers.containsKey(needKey) || selectedMembers.containsKey(needKey)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * True only while the company-contact list is current and the key is one of the required
     * selection keys.
     */
    private boolean isCompanyContact(String key) {
        SelectionState state = getSelectionState();
        return viewType == ViewType.COMPANY_CONTACT && state != null &&
                state.values.containsKey(key);
    }

    public void onItemClick(final BaseActivityWithSelection<BaseViewData> activity, int type, int index) {
        clickOneItem(activity, getViewData(type, index));
    }

    private void notifySelectionChanged() {
        if (selectedStateListener != null) {
            selectedStateListener.onSelectedStateChanged(isSelectionComplete());
        }
    }

    /**
     * Resolves the row through the group item's key into groupMembers, then takes the member at
     * the given position.
     */
    public void onGroupItemClick(final BaseActivityWithSelection<BaseViewData> activity, int groupIndex, int index) {
        GroupItem item = groupItems.get(groupIndex);
        IndexedMap<String, BaseViewData> members = groupMembers.get(item.getKey());
        BaseViewData viewData = members.valueAt(index);
        clickOneItem(activity, viewData);
    }

    /**
     * Checks run in order, and the first match decides: a null item is logged; a preselected item
     * is ignored; yourself is refused unless itemBase allows it; a default-selected id is silently
     * ignored; a disabled id shows the banned toast. Only after all of these does the item reach
     * single or multi selection.
     */
    public void clickOneItem(final BaseActivityWithSelection<BaseViewData> activity, BaseViewData viewData) {
        if (viewData == null) {
            TaltevanLog.error("debugTest", "SelectMemberFG(clickOneItem)  " + TaltevanLog.stackTraceText());
            return;
        }

        if (isPreselected(viewData.getKey())) {
            return;
        }

        // isMe compares the current user's id with the item's id, and a missing user view data
        // counts as not me.
        UserViewData myselfViewData = activity.getMainApp().getUserViewData();
        boolean isMe = myselfViewData == null ?
                false : myselfViewData.getUserId() == viewData.getId();
        if (itemBase.isAbleSelectMyself() || !isMe) {
            // binarySearch needs sorted arrays, which the two getters guarantee by sorting in
            // place on each call.
            if (Arrays.binarySearch(getDefaultSelected(), viewData.getId()) >= 0) {
                return;
            } else if (Arrays.binarySearch(getDisabledIds(), viewData.getId()) >= 0) {
                activity.showToastRes(bannedStringRes);
                return;
            } else {
                // Single select skips the picker and hands the item straight to
                // itemBase.confirmSingle.
                if (isSingleSelect()) {
                    itemBase.confirmSingle(viewData);
                } else {
                    selectItem(activity, viewData);
                }
            }
        } else {
            activity.showToastRes(R.string.can_not_select_me);
        }
    }

    /**
     * activity.select runs the listeners installed by setupSelection, which decide whether the
     * selection change goes through.
     */
    private void selectItem(BaseActivityWithSelection<BaseViewData> activity, BaseViewData viewData) {
        if (!isPreselected(viewData.getKey())) {
            activity.select(viewData);
        }
    }

    /**
     * Sets the picker's size limit from itemBase and installs two listeners: one that decides
     * whether each selection is accepted, and one that reports completion changes for company
     * contacts.
     */
    public void setupSelection(final BaseActivityWithSelection<BaseViewData> activity) {
        activity.setMaxSelectSize(itemBase.getMaxSelectSize());
        activity.setOnSelectListener(new BaseActivityWithSelection.OnSelectListener() {
            @Override
            public boolean onSelect(BaseViewData viewData, boolean rejectByRule, boolean reach) {
                // Hitting the max count shows itemBase's toast and rejects the item.
                if (reach) {
                    activity.showToast(itemBase.mMaxCountToast);
                } else {
                    // An item the picker's rule rejected is still accepted if
                    // itemBase.checkDataValid passes; either accepted path refreshes the type
                    // states and the item's rows.
                    if(rejectByRule) {
                        if (itemBase.checkDataValid(viewData)) {
                            refreshTypeStates();
                            notifyItemChanged(viewData);
                            return true;
                        }
                        return false;
                    }
                    refreshTypeStates();
                    notifyItemChanged(viewData);
                    return true;
                }
                return false;
            }
        });

        // Only changes to required company-contact keys are forwarded, as a fresh completeness
        // check, to the selected-state listener.
        activity.setOnSelectChangedListener(new BaseActivityWithSelection.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(BaseViewData viewData, boolean isSelect) {
                if (isCompanyContact(viewData.getKey())) {
                    notifySelectionChanged();
                }
            }
        });
    }

    /**
     * The list with id 2 always sorts after the others, which are ordered by text. Example: ids 2
     * "A", 7 "B", 5 "C" sort as 7, 5, 2.
     */
    private void sortNormalGroups(final BaseActivity theActivity) {
        normalGroups.sort(new ItemComparator<GroupListViewData>() {

            @Override
            public int compare(GroupListViewData left, GroupListViewData right) {
                //id为2的排在最后
                return left.getId() == 2 ? 1 : right.getId() == 2 ? -1 :
                        StringUtil.compare(left.getText(), right.getText());
            }
        });
    }

    /**
     * With retryCount above zero, the call only counts another attempt and shows the network toast
     * once the count is above 3. For example, a count of 4 shows the toast and becomes 5. At zero
     * the selected map is confirmed through itemBase.
     */
    public void confirmSelection(BaseActivity activity) {
        if (retryCount > 0) {
            if (retryCount > 3) {
                activity.showToast(activity.getString2(R.string.net_error_please_check));
            }
            retryCount++;
            return;
        }

        itemBase.confirm(selectedMembers);
    }

    public ObjectList<GroupItem> getGroupItems() {
        return groupItems;
    }

    public IndexedMap<String, IndexedMap<String, BaseViewData>> getGroupMembers() {
        return groupMembers;
    }

    public IndexedMap<Integer, GroupListViewData> getNormalGroups() {
        return normalGroups;
    }

    /**
     * Returns the existing map for the key, or stores a new empty one so that later lookups find
     * it.
     */
    private IndexedMap<String, BaseViewData> getOrCreateGroupMembers(String groupItemKey) {
        IndexedMap<String, BaseViewData> groupMember = groupMembers.get(groupItemKey);
        if (groupMember == null) {
            groupMember = new IndexedMap<>();
            groupMembers.put(groupItemKey, groupMember);
        }
        return groupMember;
    }

    public interface ViewTypeListener {
        void onViewTypeChanged(ViewType viewType);
    }

    public interface SelectedStateListener {
        void onSelectedStateChanged(boolean completed);
    }

    /**
     * One friend-group row: key is the groupMembers key, value is the name shown, and count is the
     * number of member ids the reply carried, or 0 when it carried none.
     */
    public static class GroupItem {
        String key = "";
        String value = "";
        int count = 0;

        GroupItem(String key, String value, int count) {
            this.key = key;
            this.value = value;
            this.count = count;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    @Nullable
    public GroupItem getGroupItem(int groupIndex) {
        // Bounds-checked against the row count, so an index past the end gives null instead of
        // failing.
        return groupIndex < groupItems.size() ? groupItems.get(groupIndex) : null;
    }

    @Nullable
    public SelectMemberViewData getGroupMember(int groupIndex, int position) {
        GroupItem groupItem = groupItems.get(groupIndex);
        if (groupItem == null) {
            return null;
        } else {
            IndexedMap<String, BaseViewData> members = groupMembers.get(groupItem.getKey());
            return members == null ? null : (SelectMemberViewData) members.valueAt(position);
        }
    }

    @StringRes
    public int getUnableSelectedStringRes() {
        return itemBase.getUnableSelectedStringRes();
    }

    public void search(String s) {
        itemBase.search(s);
    }

    /**
     * Filter type 1 maps to list 1; every other filter type, which in the search handler means 0,
     * maps to list 4.
     */
    private int toMapType(int filterType) {
        switch (filterType) {
            case 1:
                return 1;
            default:
                return 4;
        }
    }

    /**
     * Registers one handler per service command, each switching on the sub-command. A recognised
     * reply either rebuilds a list in place and then notifies its topic, or updates cached
     * entries. Sub-commands not listed are ignored.
     */
    public void registerHandlers(final BaseActivity theActivity) {
        theActivity.registerCmdListener(1,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handle(Message msg) {
                        RecentlyPM recentlyPM = RecentlyPM.fromBundle(msg.getData());
                        switch (recentlyPM.getSubCMD()) {
                            case 8:
                                // Marked loaded before the map is filled, so the flag is set even
                                // when the reply has no entries.
                                memberLoaded = true;
                                IndexedMap<String, BaseViewData> dataMapCopy = getOrCreateTypeMap(1);
                                // The list is replaced, not merged: the old entries go, while
                                // their view data stays in the cache.
                                dataMapCopy.clear();
                                int size = recentlyPM.getSize();
                                for (int i = 0; i < size; i++) {
                                    String key = recentlyPM.getObjHashKey(i);
                                    dataMapCopy.put(key, createViewData(key));
                                }
                                // The boolean tells observers whether the recent list has anything
                                // to show.
                                notifyObservers(String.valueOf(1), size > 0);
                                break;
                        }
                    }
                });

        theActivity.registerCmdListener(3,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handle(Message msg) {
                        SpManagePacket spManagePacket = SpManagePacket.fromBundle(msg.getData());
                        switch (spManagePacket.getSubCMD()) {
                            case 12:
                                // The full group list is rebuilt: rows are cleared and re-added in
                                // reply order, while member maps of groups present in this reply
                                // are reused and cleared.
                                groupLoaded = true;
                                int totalGroups = spManagePacket.getSpCount();
                                groupItems.clear();

                                for (int i = 0; i < totalGroups; i++) {
                                    String groupMemberKey = HashKeys.makeKey(100, spManagePacket.getSpIdAt(i));
                                    ArrayList<Integer> memberIds = spManagePacket.getMemberIds(i);
                                    // A group without member ids gets a row with count 0 and no
                                    // groupMembers entry.
                                    if (memberIds == null) {
                                        groupItems.add(new GroupItem(groupMemberKey, spManagePacket.getMemberName(i), 0));
                                    } else {
                                        groupItems.add(new GroupItem(groupMemberKey, spManagePacket.getMemberName(i), memberIds.size()));
                                        IndexedMap<String, BaseViewData> groupMember = getOrCreateGroupMembers(groupMemberKey);
                                        groupMember.clear();
                                        for (Integer memberId : memberIds) {
                                            String userKey = HashKeys.makeKey(0, memberId);
                                            groupMember.put(userKey, createViewData(userKey));
                                        }
                                    }
                                }
                                notifyObservers(String.valueOf(2));
                                break;
                            case 6:
                                // Adds members to a group already known from the full list; a
                                // group key not in groupMembers is ignored.
                                String groupId = spManagePacket.getGroupKey();
                                IndexedMap<String, BaseViewData> members = groupMembers.get(groupId);
                                if (members != null) {
                                    int[] memberIds = spManagePacket.getMemberIdsInOneSp();
                                    for (int memberId : memberIds) {
                                        String userKey = HashKeys.makeKey(0, memberId);
                                        members.put(userKey, createViewData(userKey));
                                    }
                                    notifyObservers(String.valueOf(2));
                                }
                                break;
                            case 2:
                                String groupIdKey = spManagePacket.getGroupKey();
                                // Removes and empties the group's member map; the row in
                                // groupItems stays as it is.
                                IndexedMap<String, BaseViewData> groupMember = groupMembers.remove(groupIdKey);
                                if (groupMember != null) {
                                    groupMember.clear();
                                }
                                notifyObservers(String.valueOf(2));
                                break;
                        }
                    }
                });

        theActivity.registerCmdListener(9,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handle(Message msg) {
                        SearchRequest searchRequest = SearchRequest.fromBundle(msg.getData());
                        switch (searchRequest.getSubCMD()) {
                            case 0:
                                // Only search type 6 with filter 0 or 1 fills a list; other search
                                // results are ignored here.
                                if (searchRequest.getSearchType() == 6) {
                                    int filterType = searchRequest.getFilterType();
                                    switch (searchRequest.getFilterType()) {
                                        case 0:
                                        case 1:
                                            int type = toMapType(filterType);
                                            IndexedMap<String, BaseViewData> dataMapCopy = getOrCreateTypeMap(type);
                                            dataMapCopy.clear();
                                            int size = searchRequest.getResultCount();
                                            TaltevanLog.wtf("selectMember", "SelectMemberFG handleSearch  size="
                                                    + size + " filterType=" + filterType);
                                            for (int i = 0; i < size; i++) {
                                                String viewKey = searchRequest.getObjHashKeyAt(i);
                                                // Reuses or creates the shared view data and
                                                // overwrites its text with the search result's name.
                                                BaseViewData baseViewData = castViewData(viewKey);
                                                baseViewData.setText(searchRequest.getObjNameAt(i));
                                                dataMapCopy.put(viewKey, baseViewData);
                                            }
                                            // The topic is the target list type, 1 or 4, with
                                            // whether any result came back.
                                            notifyObservers(String.valueOf(type), size > 0);
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                });

        theActivity.registerCmdListener(4,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handle(Message msg) {
                        GroupListPM groupListPM = GroupListPM.fromBundle(msg.getData());
                        switch (groupListPM.getSubCMD()) {
                            case 12:
                                // Rebuilds every enterprise list; the group-list objects
                                // themselves come from the cache and keep their identity between
                                // replies.
                                normalGroups.clear();
                                int enterpriseSize = groupListPM.getNorGroupSpSize();
                                int totalGroupSize = 0;
                                for (int i = 0; i < enterpriseSize; i++) {
                                    int groupSize = groupListPM.getGroupSize(i);
                                    int enterpriseId = groupListPM.getEnterpriseId(i);
                                    String enterpriseName = groupListPM.getEnterpriseName(i);
                                    GroupListViewData enterpriseItem = (GroupListViewData) createViewData(HashKeys.makeKey(105, enterpriseId));
                                    enterpriseItem.setText(enterpriseName);
                                    for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                                        // Group ids and names are read at a running index across
                                        // all enterprises. For example, an enterprise with 2
                                        // groups reads 0 and 1, and the next one with 3 groups
                                        // reads 2, 3 and 4.
                                        int groupId = groupListPM.getGroupId(totalGroupSize);
                                        String groupName = groupListPM.getGroupName(totalGroupSize);
                                        String United_key = HashKeys.makeKey(1, groupId);
                                        NorGroupViewData viewData = castViewData(United_key);
                                        viewData.setText(groupName);
                                        enterpriseItem.putItem(groupId, viewData);
                                        totalGroupSize++;
                                    }

                                    normalGroups.put(enterpriseId, enterpriseItem);
                                }
                                // Sorted before notifying, so the positions sent with topic "5"
                                // match the sorted order.
                                sortNormalGroups(theActivity);

                                notifyObservers(String.valueOf(5));

                                TaltevanLog.info("selectMember", "SelectMemberFG SUB_REFRESH_NORMAL_GROUP spSize=" + enterpriseSize);
                                break;
                        }
                    }
                });

        theActivity.registerCmdListener(52,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handle(Message msg) {
                        ChannelMessage channelMessage = ChannelMessage.wrap(msg.getData());
                        switch (channelMessage.getSubCMD()) {
                            case 22:
                                // Replaces the channel list; each key is built from the channel
                                // id, so createViewData makes it a ChannelViewData.
                                IndexedMap<String, BaseViewData> dataMapCopy = getOrCreateTypeMap(10);
                                dataMapCopy.clear();
                                int size = channelMessage.getChannelCount();
                                TaltevanLog.wtf("selectMember", "SelectMemberFG handleChannel  size=" + size);
                                for (int i = 0; i < size; i++) {
                                    String key = HashKeys.makeKey(8, channelMessage.getKeyId(i));
                                    BaseViewData baseViewData = castViewData(key);
                                    baseViewData.setText(channelMessage.getKeyName(i));
                                    dataMapCopy.put(key, baseViewData);
                                }
                                notifyObservers(String.valueOf(10), size > 0);
                                break;
                        }
                    }
                });

        theActivity.registerCmdListener(2,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handle(Message msg) {
                        GroupInfoProcess groupInfoProcess = GroupInfoProcess.fromBundle(msg.getData());
                        // getOption gives the number of entries in this batch, and each entry is
                        // handled on its own.
                        int totalCount = groupInfoProcess.getOption();
                        boolean refreshTypes = false;
                        boolean isSelected = false;
                        for (int i = 0; i < totalCount; i++) {
                            String key = groupInfoProcess.getEntryText(i);
                            BaseViewData viewData = viewDataCache.get(key);
                            // Keys never shown in any list are skipped, so only entries already
                            // created are updated.
                            if (viewData == null) {
                                continue;
                            }
                            refreshTypes = true;
                            // Accumulated over the cached entries, so after the loop it tells
                            // whether any cached key in the batch is selected.
                            isSelected = isSelected || isSelected(key);
                            // The entry's first number picks which fields apply, and the cast must
                            // match the class createViewData built for that key.
                            switch (groupInfoProcess.getFirstNumberValue(i)) {
                                case 0:
                                case 99:
                                    SelectMemberViewData memberViewData = (SelectMemberViewData) viewData;
                                    memberViewData.setText(groupInfoProcess.getThirdText(i));
                                    memberViewData.setRemark(groupInfoProcess.getRemark(i));
                                    memberViewData.setTitle(groupInfoProcess.getIconUrl(i));
                                    memberViewData.setSignature(groupInfoProcess.getSignature(i));
                                    memberViewData.setStatus(groupInfoProcess.getStatus(i));
                                    // The per-entry group names are replaced only when the batch's
                                    // flag is set; otherwise the existing names stay.
                                    if (groupInfoProcess.getFlag()) {
                                        int totalGroups = groupInfoProcess.getGroupTypeCount(i);
                                        memberViewData.clearNames();
                                        for (int j = 0; j < totalGroups; j++) {
                                            memberViewData.putName(groupInfoProcess.getGroupTypeKey(i, j),
                                                    groupInfoProcess.getGroupTypeValue(i, j));
                                        }
                                    }
                                    viewData.setDisabled(true);
                                    break;
                                case 1:
                                    NorGroupViewData norGroupViewData = (NorGroupViewData) viewData;
                                    norGroupViewData.setText(groupInfoProcess.getThirdText(i));
                                    norGroupViewData.setCreatorId(groupInfoProcess.getCreatorId(i));
                                    norGroupViewData.setHeadUrl(groupInfoProcess.getGroupAvatar(i));
                                    norGroupViewData.setDisabled(true);
                                    norGroupViewData.setNotice(groupInfoProcess.getNotice(i));
                                    norGroupViewData.setMemberCount(groupInfoProcess.getMemberCount(i));
                                    // Redraws this group's row in the enterprise list given by the
                                    // entry.
                                    selectNormalGroupItem(groupInfoProcess.getGroupListId(i), norGroupViewData.getId());
                                    break;
                                case 105:
                                    int enterpriseId = groupInfoProcess.getSecondNumber(i);
                                    GroupListViewData viewData1 = normalGroups.get(enterpriseId);
                                    if (viewData1 != null) {
                                        // A changed name re-sorts the enterprise lists and redraws
                                        // them, since the list's position may move.
                                        if (!viewData1.getText().equals(groupInfoProcess.getText(i))) {
                                            viewData1.setText(groupInfoProcess.getName(i));
                                            sortNormalGroups(theActivity);
                                            notifyObservers(String.valueOf(5));
                                        }
                                        viewData1.setDisabled(true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Every updated entry also redraws its own rows through the per-kind
                            // topics.
                            notifyItemChanged(viewData);
                        }
                        // Topic "8" fires once per batch, and only if a selected entry was among
                        // the updated ones.
                        if (isSelected) {
                            notifyObservers(String.valueOf(8));
                        }
                        if (refreshTypes) {
                            refreshTypeStates();
                        }
                    }
                });
    }

    /**
     * Empties the shared state and nulls itemBase, so this manager is not to be used after
     * release.
     */
    @Override
    public void release() {
        super.release();
        viewDataCache.clear();
        selectedMembers.clear();
        preselectedMembers.clear();
        viewDataByType.clear();
        groupItems.clear();
        groupMembers.clear();
        itemBase = null;
        selectedStateListener = null;
    }

    // Used by the select-member screens.
    private boolean autoLoad = true;
    private BaseActivity hostActivity;

    /**
     * Taken from itemBase, so it is not valid after release.
     */
    public String getToolbarTitle() {
        return itemBase.getSelectMemberTitle();
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** The screen's activity: the service messages for the lists reach this manager through it. */
    @SuppressWarnings("unchecked")
    public void attach(BaseActivity activity) {
        // Handlers are registered first; the selection wiring applies only when the activity is a
        // selection picker.
        registerHandlers(activity);
        if (activity instanceof BaseActivityWithSelection) {
            // the picker's selection is selectedMembers; its confirm button confirms them
            final BaseActivityWithSelection<BaseViewData> picker = (BaseActivityWithSelection<BaseViewData>) activity;
            setupSelection(picker);
            picker.useSelection(selectedMembers);
            picker.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection(picker);
                }
            });
        }
    }

    /** The activity the lists open in; with auto load the current list is opened at once. */
    public void setActivity(BaseActivity activity) {
        hostActivity = activity;
        // Nothing is loaded until setCurrentViewType has set a type, and RECENTLY maps to 0, for
        // which openList sends nothing.
        if (autoLoad && viewType != null) {
            openList(activity, toListType(viewType));
        }
    }

    /**
     * Maps a list to the type number openList understands; any other value gives 0.
     */
    private static int toListType(ViewType type) {
        switch (type) {
            case COMPANY_CONTACT:
                return 1;
            case FRIEND_SP:
                return 2;
            case GROUP:
                return 5;
            case CHANNEL:
                return 10;
            default:
                return 0;
        }
    }

    /** The first list shown: the one list offered, else the recent list with its entry rows. */
    public ViewType getInitialViewType() {
        return getCurrentViewType();
    }

    public boolean isMultiSelect() {
        return !isSingleSelect();
    }

    public boolean hasNormalGroup() {
        return canSelectNorGroup();
    }

    /** The list of type changed: its observers redraw. */
    public void refresh(int type) {
        // Sends the bare topic for the type, with no value attached.
        notifyObservers(String.valueOf(type));
    }

    /**
     * Same notifications as refreshTypeStates: topic "1" with whether list 1 has entries, then
     * topic "2".
     */
    public void refresh() {
        refreshTypeStates();
    }

    /** Back from the screen: the item is told, and the screen closes. */
    public void onNavigationClick(BaseActivity activity) {
        // itemBase is told first, while the activity is still open, and then the screen is
        // finished.
        itemBase.onBackActivity();
        activity.finish();
    }

    /**
     * Values of availableTypes and viewType; toListType maps each one to an openList type.
     */
    public enum ViewType {
        RECENTLY,
        COMPANY_CONTACT,
        FRIEND_SP,
        GROUP,
        CHANNEL,
    }
}
