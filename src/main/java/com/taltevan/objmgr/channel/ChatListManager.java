/*
 * Holds the results of a contact search, split into four sections keyed by type codes 0
 * (contacts), 1 (groups), 4 (service) and 8 (channels). requestList stores the search key and
 * sends a search request. The command 9 handler takes only responses whose search string matches
 * that key. It clears every section, reuses or creates one AvatarViewData per item key, places
 * each item by its width code, reorders sections and notifies observers with "1/". The command 2
 * handler adds details to items already cached, may move an item from contacts to service, and
 * reports the item's position as changed.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.expandable.model.ChildPosition;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.viewData.AvatarViewData;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.util.Hashtable;

public class ChatListManager extends ObservableManager {

    /**
     * Search string of the latest request. Responses for any other string are dropped, and after
     * clearKey sets it to null every search response is dropped.
     */
    private String currentKey = null;
    /**
     * Cache of items by hash key, shared by both handlers. Entries are only added in this code, so
     * the same item object is reused across searches and detail updates.
     */
    private Hashtable<String, AvatarViewData> itemsByKey = null;

    /**
     * Sections keyed by type code. Their order is what the list shows, and updateSectionVisibility
     * changes it by checking the first and last keys.
     */
    private IndexedMap<Integer, Section> sections = null;
    private Section contactSection = null;

    private Section groupSection = null;
    private Section channelSection = null;
    private Section serviceSection = null;

    public ChatListManager(BaseActivity activity) {

        itemsByKey = new Hashtable<>();

        this.sections = new IndexedMap<>();
        createSections(activity);

        registerListeners(activity);
    }

    /**
     * Sections are added in the order 0, 1, 4, 8, which is the starting order of the list.
     */
    private void createSections(BaseActivity activity) {
        contactSection = new Section(activity, 0);
        groupSection = new Section(activity, 1);
        serviceSection = new Section(activity, 4);
        channelSection = new Section(activity, 8);


        sections.put(0, contactSection);
        sections.put(1, groupSection);
        sections.put(4, serviceSection);
        sections.put(8, channelSection);
    }

    /**
     * Clears the disabled flag on every call, so an item reused from an earlier search shows as
     * enabled until command 2 details set the flag again.
     */
    private AvatarViewData getOrCreateItem(String key) {
        AvatarViewData l = itemsByKey.get(key);
        if (l == null) {
            l = new AvatarViewData(key);
            itemsByKey.put(key, l);
        }
        l.setDisabled(false);
        return l;
    }

    /**
     * One expandable group of the list. Its children are its items in insertion order, followed by
     * one trailing "more" entry for types 0, 1 and 8.
     */
    public static class Section implements ChildPosition {
        private BaseActivity activity = null;

        private int type = 0;
        private String title = "";
        private IndexedMap<String, BaseViewData> items = null;
        private BaseViewData moreItem = null;

        /**
         * The title is picked by type code; any other code keeps the empty title.
         */
        private Section(BaseActivity activity, int type) {
            this.activity = activity;
            this.type = type;
            switch (type) {
                case 0:
                    title = activity.getString2(R.string.contact_people);
                    break;

                case 1:
                    title = activity.getString2(R.string.cogroup);
                    break;

                case 4:
                    title = activity.getString2(R.string.service_acc);
                    break;

                case 8:
                    title = activity.getString2(R.string.channel);
                    break;

            }
            items = new IndexedMap<>();
        }

        @Override
        public Object getChildByPosition(int pos) {
            return getItem(pos);
        }

        @Override
        public boolean isInitiallyExpanded() {
            return false;
        }

        public String getTitle() {
            return title;
        }


        private void addItem(BaseViewData item) {
            items.put(item.getKey(), item);
        }

        private void clearItems() {
            items.clear();
        }

        // Lazily builds the trailing "more" entry for contact, group and channel sections
        private void ensureMoreItem() {
            if (moreItem != null) {
                return;
            }
            // A service section (type 4) gets no more entry, so moreItem stays null for it.
            if (type != 1 && type != 0 && type != 8) {
                return;
            }
            String title = "";
            switch (type) {
                case 1:
                    title = activity.getString2(R.string.more_normalgroup);
                    break;
                case 0:
                    title = activity.getString2(R.string.more_contact_people);
                    break;
                case 8:
                    title = activity.getString2(R.string.more_channel);
                    break;
            }
            // The more entry is disabled and shares the section's type code.
            moreItem = new BaseViewData(type, -100);
            moreItem.setText(title);
            moreItem.setDisabled(true);
        }

        @Override
        public int getChildSize() {

            int delta = 0;
            if (type == 0 || type == 1 || type == 8) {
                delta = 1;
            }
            return items.size() + delta;
        }

        /**
         * An index equal to the item count selects the more entry, which is built on first use.
         * For a type 4 section that index returns null, since no more entry is built.
         */
        public BaseViewData getItem(int index) {
            if (index == items.size()) {
                ensureMoreItem();
                return moreItem;
            }
            return items.valueAt(index);
        }

        /**
         * Linear scan of the keys in order. Returns -1 for a null or absent key.
         */
        public int indexOfKey(String key) {
            if (key != null) {
                int count = items.size();
                for (int i = 0; i < count; ++i) {
                    if (key.equals(items.keyAt(i))) {
                        return i;
                    }
                }
            }
            return -1;
        }

    }

    /**
     * The constructor already sets this map; the null check only covers a missing one.
     */
    public IndexedMap<Integer, Section> getSections() {
        if (sections == null) {
            sections = new IndexedMap<>();
        }

        return sections;
    }

    /**
     * Uses search type 14 when extended search is on, otherwise 1. The key is stored before
     * sending so the response can be matched.
     */
    public void requestList(BaseActivity activity, String key) {
        SearchRequest req = SearchRequest.create(activity.getMainApp().isExtendedSearch() ? 14 : 1);
        this.currentKey = key;
        req.setSearchString(key);
        activity.registerProcessMessage(req);
    }

    public void clearKey() {
        this.currentKey = null;
    }

    @Override
    public void release() {
        super.release();
    }


    /**
     * If the contact section has no children and is not last, it is put again under key 0; if it
     * has children and is not first, it is inserted at position 0. The channel section is put
     * again under key 8 when both group and channel sections are empty and it is not last.
     */
    private void updateSectionVisibility() {

        if (contactSection.getChildSize() == 0 && sections.lastKey().intValue() != 0) {
            sections.put(0, contactSection);
        } else if (contactSection.getChildSize() != 0 && sections.firstKey().intValue() != 0) {
            sections.insert(0, 0, contactSection);
        }
        if (groupSection.getChildSize() == 0 && channelSection.getChildSize() == 0 && sections.lastKey().intValue() != 8) {
            sections.put(8, channelSection);
        }
    }

    /**
     * Empties only the sections' item lists; cached items in itemsByKey stay.
     */
    private void clearAllSections() {
        for (int i = 0; i < sections.size(); ++i) {
            Section s = sections.valueAt(i);
            s.clearItems();
        }
    }

    /**
     * Called from the constructor, so both handlers are active once the manager exists.
     */
    public void registerListeners(BaseActivity activity) {

        activity.registerCmdListener(9, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                SearchRequest resp = SearchRequest.fromBundle(msg.getData());

                switch (resp.getSubCMD()) {
                    case 0:

                        String key = resp.getSearchString();
                        // A response for an older search string falls through and changes nothing.
                        if (currentKey != null && currentKey.equals(key)) {
                            clearAllSections();

                            int count = resp.getSize();
                            for (int i = 0; i < count; ++i) {
                                String itemKey = resp.getObjHashKeyAt(i);
                                AvatarViewData item = getOrCreateItem(itemKey);
                                item.setText(resp.getObjNameAt(i));
                                item.setRelation(resp.getRelationAt(i));

                                // The item's width serves as its section code. Width 0 goes to
                                // contacts only if the relation is nonzero and the item is not an
                                // online avatar type 1. For example, relation 2 with avatar type 1
                                // and online goes to service, and relation 0 always goes to
                                // service.
                                switch (item.getWidth()) {
                                    case 1:
                                        groupSection.addItem(item);
                                        break;
                                    case 4:
                                        serviceSection.addItem(item);
                                        break;
                                    case 8:
                                        channelSection.addItem(item);
                                        break;
                                    case 0:
                                        if (item.getRelation() != 0 &&
                                                (1 != item.getAvatarType() || !item.isOnline())) {
                                            contactSection.addItem(item);
                                        } else {
                                            serviceSection.addItem(item);
                                        }
                                        break;
                                } //switch

                            } //for
                            // Reorders sections before notifying, so observers read the final
                            // order.
                            updateSectionVisibility();

                            notifyObservers("1/");
                        } //if currentKey

                        break;
                } // switch


            }
        });

        // Sub-command 3 carries details for a batch of items, with getOption as the count.
        activity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoProcess info = GroupInfoProcess.fromBundle(msg.getData());

                switch (info.getSubCMD()) {
                    case 3:
                        int count = info.getOption();
                        for (int i = 0; i < count; ++i) {
                            String key = info.getEntryText(i);

                            // Only items already cached by a search are updated; unknown keys are
                            // skipped.
                            AvatarViewData item = itemsByKey.get(key);
                            if (item != null) {
                                item.setText(info.getNameAt(i));
                                item.setDescription(info.getDescriptionAt(i));
                                item.setExtraInfo(info.getExtraInfoAt(i));
                                // Entries with first number 8 or 1 take the group category; all
                                // others take the plain category.
                                if (info.getFirstNumber(i) == 8 || info.getFirstNumber(i) == 1) {
                                    item.setCategory(info.getGroupCategoryAt(i));
                                } else {
                                    item.setCategory(info.getCategoryAt(i));
                                }

                                item.setFlag(info.getFlagAt(i));
                                item.setFlagExt(info.getFlagExtAt(i));
                                item.setLevel(info.getLevelAt(i));
                                item.setLevelDesc(info.getLevelDescAt(i));

                                // Set once details arrive; getOrCreateItem clears it again on the
                                // next search.
                                item.setDisabled(true);

                                // Move the item from the contact section to the service section
                                if (1 == item.getAvatarType() && item.isOnline() && contactSection.items.containsKey(item.getKey())) {
                                    contactSection.items.remove(item.getKey());
                                    serviceSection.addItem(item);
                                    notifyObservers("1/");
                                }

                                // Finds the section the item sits in now. Width 0 items no longer
                                // in contacts are looked up under code 4; others use their width.
                                // sec is a position in sections, not a type code, and the change
                                // notice is sent only if the key is found in that section.
                                int sec = sections.indexOfKey(item.getWidth() == 0 && contactSection.indexOfKey(item.getKey()) < 0 ? 4 : item.getWidth());
                                if (sections.valueAt(sec) != null && sections.valueAt(sec).indexOfKey(item.getKey()) >= 0) {
                                    notifyItemChanged("1/", sec, sections.valueAt(sec).indexOfKey(item.getKey()));
                                }
                            } //if item

                        } //for

                        break;
                } // switch
            }
        });
    }

}
