/*
 * Mirrors a group's permission settings from command-56 replies: an on/off switch, a uid list, a
 * second uid list with two per-uid values, and on/off uid lists from a status reply. The request
 * and update methods send sub-commands 0, 2, 3, 4 and 5. loadData registers the listener that
 * writes replies into the fields and notifies observers with "switch" or "changed". The switch has
 * a local value, which setEnabled changes, and a value reported by replies; while the two differ,
 * the uid-list getters return empty arrays.
 */
package com.taltevan.objmgr.channel;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.InvitePmPacket;

import java.util.LinkedList;

public class GroupPermissionManager extends BaseManager {
    /**
     * Local switch value. setEnabled changes it at once, and replies to sub-commands 0 and 1
     * overwrite it.
     */
    private boolean enabled = true;
    /**
     * Switch value last reported by a reply; sub-commands 2 and 3 set only this field.
     */
    private boolean confirmedEnabled = true;
    private int[] memberIds = new int[0];
    /**
     * Uid list from the sub-command 4 reply, returned by getAdminIds; it is null until that reply
     * arrives.
     */
    private int[] disabledIds;
    private SparseIntArray valueMap = new SparseIntArray();
    private SparseIntArray statusMap = new SparseIntArray();

    /**
     * Both lists are filled by the sub-command 5 reply. They stay null until then, and the getters
     * turn null into empty lists.
     */
    private LinkedList<Integer> offIds;
    private LinkedList<Integer> onIds;

    public void setMemberIds(int[] memberIds) {
        this.memberIds = memberIds;
        notifyObservers("changed");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyObservers("switch");
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int[] getMemberIds() {
        // Returns an empty array while the local switch differs from the last reported value.
        if (enabled != confirmedEnabled) {
            return new int[0];
        }
        // none yet after a reset (clearCaches), until the member-list reply
        if (memberIds == null) {
            return new int[0];
        }
        return memberIds;
    }

    public int[] getAdminIds() {
        if (enabled != confirmedEnabled) {
            return new int[0];
        }
        return (disabledIds == null) ? new int[0] : disabledIds;
    }

    public LinkedList<Integer> getOffIds() {
        return (offIds == null) ? new LinkedList<Integer>() : offIds;
    }

    public SparseIntArray getValueMap() {
        return (valueMap == null) ? new SparseIntArray() : valueMap;
    }

    public SparseIntArray getStatusMap() {
        return (statusMap == null) ? new SparseIntArray() : statusMap;
    }

    public LinkedList<Integer> getOnIds() {
        return (onIds == null) ? new LinkedList<Integer>() : onIds;
    }

    public void requestMembers(BaseActivity activity) {
        activity.registerProcessMessage(InvitePmPacket.create(0));
    }

    public void requestSettings(BaseActivity activity) {
        activity.registerProcessMessage(InvitePmPacket.create(4));
    }

    public void requestStatus(BaseActivity activity) {
        activity.registerProcessMessage(InvitePmPacket.create(5));
    }

    /**
     * Sends sub-command 3 with the current local switch (1 for on, 0 for off) and every uid in
     * order; an empty array sends a count of 0. The fields change only when the reply arrives.
     */
    public void updateMembers(BaseActivity activity, int[] members) {
        InvitePmPacket pm = InvitePmPacket.create(3);
        pm.setInvitePmSwitch(enabled ? 1 : 0);
        pm.setInvitePmNum(members.length);
        for (int i = 0; i < members.length; i++) {
            pm.setInvitePmUid(i, members[i]);
        }
        activity.registerProcessMessage(pm);
    }

    /**
     * Uses the same packet layout as updateMembers, but under sub-command 2.
     */
    public void updateAdmins(BaseActivity activity, int[] members) {
        InvitePmPacket pm = InvitePmPacket.create(2);
        pm.setInvitePmSwitch(enabled ? 1 : 0);
        pm.setInvitePmNum(members.length);
        for (int i = 0; i < members.length; i++) {
            pm.setInvitePmUid(i, members[i]);
        }
        activity.registerProcessMessage(pm);
    }

    public void loadAll(BaseActivity activity) {
        loadData(activity, null);
    }

    /**
     * Each reply is decoded by sub-command and written into the fields. After that, the callback,
     * if one is given, gets an empty message for every command-56 reply, including sub-commands
     * not handled here.
     */
    public void loadData(BaseActivity activity, final Handler.Callback callback) {
        activity.registerCmdListener(56, new MessageHandlers.MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                InvitePmPacket pm = InvitePmPacket.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // Sub-command 0 sets both switch values and the uid list but notifies no
                    // observer.
                    case 0: {
                        int switchValue = pm.getInvitePmSwitch();
                        enabled = (switchValue == 1);
                        confirmedEnabled = enabled;

                        int num = pm.getInvitePmNum();
                        memberIds = new int[num];
                        for (int i = 0; i < num; i++) {
                            memberIds[i] = pm.getInvitePmUid(i);
                        }
                    }
                    break;
                    // Sub-command 1 stores the same fields and notifies both "switch" and
                    // "changed".
                    case 1: {
                        int switchValue = pm.getInvitePmSwitch();
                        int num = pm.getInvitePmNum();

                        enabled = (switchValue == 1);
                        confirmedEnabled = enabled;

                        memberIds = new int[num];
                        for (int i = 0; i < num; i++) {
                            memberIds[i] = pm.getInvitePmUid(i);
                        }
                        notifyObservers("switch");
                        notifyObservers("changed");
                    }
                    break;
                    case 2:
                    // Replies to the update requests (2, 3) move only the reported switch, so
                    // getMemberIds stays empty until it matches the local value again.
                    case 3: {
                        int switchValue = pm.getInvitePmSwitch();
                        int num = pm.getInvitePmNum();

                        confirmedEnabled = (switchValue == 1);
                        memberIds = new int[num];
                        for (int i = 0; i < num; i++) {
                            memberIds[i] = pm.getInvitePmUid(i);
                        }
                        notifyObservers("changed");
                    }
                    break;
                    case 4: {
                        if (valueMap == null) {
                            valueMap = new SparseIntArray();
                        }
                        if (statusMap == null) {
                            statusMap = new SparseIntArray();
                        }
                        int num = pm.getInvitePmNum();
                        // Both maps are rebuilt from this reply. For each uid, valueMap holds
                        // getInvitePmUidInList and statusMap holds getInvitePmBlackByUid; a uid
                        // listed twice keeps one entry in each map.
                        disabledIds = new int[num];
                        valueMap.clear();
                        statusMap.clear();
                        for (int i = 0; i < num; i++) {
                            disabledIds[i] = pm.getInvitePmUid(i);
                            valueMap.put(disabledIds[i], pm.getInvitePmUidInList(disabledIds[i]));
                            statusMap.put(disabledIds[i], pm.getInvitePmBlackByUid(disabledIds[i]));
                        }
                    }
                    break;
                    case 5: {
                        if (onIds == null) {
                            onIds = new LinkedList<Integer>();
                        }
                        if (offIds == null) {
                            offIds = new LinkedList<Integer>();
                        }
                        int num = pm.getInvitePmNum();
                        onIds.clear();
                        offIds.clear();
                        // A uid goes to onIds when its black value is 1 and to offIds when its fun
                        // value is 0, so it can be in both lists or in neither.
                        for (int i = 0; i < num; i++) {
                            if (pm.getInvitePmBlackByUid(pm.getInvitePmUid(i)) == 1) {
                                onIds.add(pm.getInvitePmUid(i));
                            }
                            if (pm.getInvitePmFun(pm.getInvitePmUid(i)) == 0) {
                                offIds.add(pm.getInvitePmUid(i));
                            }
                        }
                    }
                    break;
                }

                if (callback != null) {
                    callback.handleMessage(Message.obtain());
                }
            }
        });
    }

    /**
     * Drops the two maps and the uid list. The switch values, disabledIds and the on/off lists
     * keep their contents.
     */
    @Override
    public void clearCaches() {
        super.clearCaches();
        statusMap.clear();
        valueMap.clear();
        memberIds = null;
    }

    /** Takes these users off the list (sub-command 3, as updateMembers); the reply brings the list left. */
    public void removeMembers(BaseActivity activity, int[] uids) {
        updateMembers(activity, uids);
    }
}
