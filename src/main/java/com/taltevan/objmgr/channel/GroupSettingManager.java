/*
 * Builds a settings list of groups and channels, sorted into three sections keyed 0, 4 and 2 by
 * each entry's mask type. registerHandlers listens for group-list replies (command 4, sub-command
 * 12, type 1) and channel replies (command 52, sub-command 11, type 8). Each entry gets its name
 * and mask type and is then placed by updateSectionMembership. An empty section holds a
 * placeholder item under key -1. setActivity must be called before refreshSettings or
 * updateSelected, which read section titles through it; the adapter is optional and is told to
 * redraw after changes.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.GroupsMsgSettingActivity;
import com.taltevan.adapter.GroupSettingAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.viewData.IndexedViewData;
import com.taltevan.viewData.ListViewData;
import com.taltevan.viewData.TopLevelViewData;
import com.taltevan.viewData.ViewDataResources;

public class GroupSettingManager extends GroupedListManager {
    private GroupsMsgSettingActivity activity = null;
    private GroupSettingAdapter adapter = null;
    /**
     * Passed to every new item. createMemberItem returns null while it is -1, so callers set it to
     * the list type (1 or 8) before calling getItem and then check the result for null.
     */
    private int selectedId = -1;

    @Override
    protected Object createItem(int id) {
        return createMemberItem(id);
    }

    @Override
    protected void bindItem(Object item) {
        initItem((IndexedViewData) item);
    }

    @Override
    protected ListViewData createHeader(int id) {
        return createSectionItem(id);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    public void registerHandlers(BaseActivity activity) {
        activity.registerCmdListener(4, new MessageHandlers.MessageHandler() {

            @Override
            public void onMessage(Message msg) {
                GroupListPM grpListPM = GroupListPM.fromBundle(msg.getData());
                switch (grpListPM.getSubCMD()) {
                    case 12:
                        // Group lists use type 1, which keeps section 2.
                        applyGroupItems(grpListPM, 1);
                        break;
                    default:
                        break;
                }
            }

        });

        activity.registerCmdListener(52, new MessageHandlers.MessageHandler() {

            @Override
            public void onMessage(Message msg) {
                ChannelMessage pm = ChannelMessage.wrap(msg.getData());
                switch (pm.getSubCMD()) {
                    case 11:
                        // Channel lists use type 8, for which section 2 is removed.
                        applyUserItems(pm, 8);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected IndexedViewData createMemberItem(int id) {
        return (selectedId != -1) ? new IndexedViewData(selectedId, id) : null;
    }

    /**
     * Every item is bound in the disabled state.
     */
    protected void initItem(IndexedViewData item) {
        item.setDisabled(true);
    }

    protected TopLevelViewData createSectionItem(int id) {
        return new TopLevelViewData(id);
    }

    public void setAdapter(GroupSettingAdapter adapter) {
        this.adapter = adapter;
    }

    public void setActivity(GroupsMsgSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Resets the list to the three section headers with their titles and no items. If activity has
     * not been set, this throws NullPointerException.
     */
    public void refreshSettings() {
        clearData();

        TopLevelViewData cvdl = (TopLevelViewData) getGroup(0);
        cvdl.setText(activity.getString2(ViewDataResources.getTitleResId(0)));

        cvdl = (TopLevelViewData) getGroup(4);
        cvdl.setText(activity.getString2(ViewDataResources.getTitleResId(4)));

        cvdl = (TopLevelViewData) getGroup(2);
        cvdl.setText(activity.getString2(ViewDataResources.getTitleResId(2)));

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.expandAll();
        }
    }

    /**
     * Works like refreshSettings, except that each section gets a placeholder built with
     * selectedId set to type.
     */
    public void updateSelected(int type) {
        clearData();
        TopLevelViewData cvdl = (TopLevelViewData) getGroup(0);
        cvdl.setText(activity.getString2(ViewDataResources.getTitleResId(0)));
        cvdl.putItem(-1, selectItem(type));

        cvdl = (TopLevelViewData) getGroup(4);
        cvdl.setText(activity.getString2(ViewDataResources.getTitleResId(4)));
        cvdl.putItem(-1, selectItem(type));

        cvdl = (TopLevelViewData) getGroup(2);
        cvdl.setText(activity.getString2(ViewDataResources.getTitleResId(2)));
        cvdl.putItem(-1, selectItem(type));

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.expandAll();
        }
    }

    /**
     * Changes selectedId as a side effect, so items built later use this type as well.
     */
    private IndexedViewData selectItem(int type) {
        setSelectedId(type);
        return (IndexedViewData) getItem(-1);
    }

    /**
     * Walks the group list section by section. m indexes the flat entry list across sections: with
     * sizes 2 and 3, m runs 0..1 for the first section and 2..4 for the second. The adapter
     * redraws only when at least one section exists, while onDataLoaded runs on every reply
     * whenever a view exists.
     */
    private void applyGroupItems(GroupListPM grpListPM, int type) {
        int spN = 0, NameN;

        switch (type) {
            case 1:
                spN = grpListPM.getNorGroupSpSize();
                if (spN > 0) {
                    int m = 0;
                    for (int k = 0; k < spN; k++) {
                        NameN = grpListPM.getGroupSize(k);
                        for (int i = 0; i < NameN; i++) {
                            final int id = grpListPM.getGroupId(m);
                            String groupName = grpListPM.getGroupName(m);
                            int masktype = grpListPM.getMsgHintFlag(m);
                            setSelectedId(type);
                            IndexedViewData civd = (IndexedViewData) getItem(id);
                            if (civd != null) {
                                civd.setText(groupName);
                                civd.setMaskType(masktype);
                                updateSectionMembership(masktype, id, type);
                            }
                            m++;
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (spN > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (activity != null && activity.getMsgSettingView() != null) {
            this.activity.getMsgSettingView().onDataLoaded();
        }
    }

    /**
     * Works like applyGroupItems, but for a flat channel list indexed directly by k.
     */
    private void applyUserItems(ChannelMessage pm, int type) {
        int spN = 0;
        switch (type) {
            case 8:
                spN = pm.getChannelCount();
                if (spN > 0) {
                    for (int k = 0; k < spN; k++) {
                        final int id = pm.getKeyId(k);
                        String groupName = pm.getKeyName(k);
                        int masktype = pm.getMsgHintFlag(k);
                        setSelectedId(type);
                        IndexedViewData civd = (IndexedViewData) getItem(id);
                        if (civd != null) {
                            civd.setText(groupName);
                            civd.setMaskType(masktype);
                            updateSectionMembership(masktype, id, type);
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (spN > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (activity != null && activity.getMsgSettingView() != null) {
            this.activity.getMsgSettingView().onDataLoaded();
        }
    }

    /**
     * Puts the item into the section that matches maskType and takes it out of the others: 0 goes
     * to section 0, 2 to section 2 (type 1 only) and 4 to section 4. Any other value leaves the
     * item in none of them. A real item replaces the -1 placeholder, and a section left empty gets
     * a placeholder back. For example, maskType 2 with type 1 removes the id from sections 0 and
     * 4, drops section 2's placeholder and adds the item there.
     */
    private void updateSectionMembership(int maskType, int id, int type) {
        IndexedViewData civd = (IndexedViewData) getItem(id);
        TopLevelViewData list = (TopLevelViewData) getGroup(0);

        if (maskType == 0) {
            // The placeholder is removed before a real item is added.
            if (null != list.getItemByKey(-1)) {
                list.removeItem(-1);
            }
            list.putItem(id, civd);
        } else {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAt(i).getId() == id) {
                    list.removeItem(id);
                }
            }
        }
        // A section emptied by the removal gets a placeholder built for this type.
        if (list.getCount() == 0) {
            list.putItem(-1, selectItem(type));
        }

        if (type != 8) {
            list = (TopLevelViewData) getGroup(2);
            if (maskType == 2) {
                if (null != list.getItemByKey(-1)) {
                    list.removeItem(-1);
                }
                list.putItem(id, civd);
            } else {
                for (int i = 0; i < list.getCount(); i++) {
                    if (list.getItemAt(i).getId() == id) {
                        list.removeItem(id);
                    }
                }
            }
            if (list.getCount() == 0) {
                list.putItem(-1, selectItem(type));
            }

        } else {
            // Channel lists (type 8) have no section 2, and it is removed on every call.
            removeGroup(2);
        }

        list = (TopLevelViewData) getGroup(4);
        if (maskType == 4) {
            if (null != list.getItemByKey(-1)) {
                list.removeItem(-1);
            }
            list.putItem(id, civd);
        } else {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAt(i).getId() == id) {
                    list.removeItem(id);
                }
            }
        }
        if (list.getCount() == 0) {
            list.putItem(-1, selectItem(type));
        }
    }
}
