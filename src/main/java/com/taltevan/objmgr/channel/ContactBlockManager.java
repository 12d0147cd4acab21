/*
 * Tracks the blocked-contact list and sends block and unblock requests. The static helpers show a
 * confirmation dialog and, once it is confirmed with the network available, send a sub-command 8
 * packet for one uid. The command-26 listener either applies that single result or replaces the
 * whole list from a sub-command 7 reply. The command-2 listener copies profile fields into cached
 * contacts. Each change notifies observers with key "1/" and whether the list is non-empty.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.Hashtable;

/**
 * Contact Block Manager helps to handle contact block operation, list of blocked contacts.
 <br>listen to: "1/" for data change,</br>
 */
public class ContactBlockManager extends ObservableManager {

    /**
     * contactCache keeps one contact object per key across list reloads, while contactList holds
     * only the contacts currently blocked, in reply order.
     */
    private Hashtable<String, ImageViewData> contactCache = new Hashtable<>();
    private IndexedMap<String, ImageViewData> contactList = new IndexedMap<>();

    public int getCount() {
        return contactList.size();
    }

    /**
     * Returns the cached contact for the uid, creating it on first use. A contact unblocked and
     * later blocked again therefore reuses the same object, with any profile fields already
     * filled.
     */
    private ImageViewData getOrCreateContact(int uid) {
        String targetId = HashKeys.makeKey(0, uid);
        ImageViewData item = contactCache.get(targetId);
        if (item == null) {
            item = new ImageViewData(targetId);
            contactCache.put(targetId, item);
        }
        return item;
    }

    public ImageViewData getContact(int index) {
        return contactList.valueAt(index);
    }

    public static void confirmBlockToggle(final BaseActivity activity,
                                          final int uid, String uid_k, final boolean block) {
        // Checked both before the dialog opens and again on confirm, since the network can drop
        // while the dialog is shown.
        if (!activity.checkNetwork(true)) {
            return;
        }
        String message = String.format(activity.getString2(block ? R.string.confirm_add_to_black_list
                : R.string.confirm_remove_from_black_list), uid_k);
        // The extra hint line is shown only when blocking.
        String submessage = block ? activity.getString2(R.string.confirm_add_to_black_list_hint) : "";
        new Dialog.DialogBuilder(activity).setMessage(message).setSubMessage(submessage).setPositiveButton(R.string.confirm,
                new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        if (activity.checkNetwork(true)) {
                            sendBlockRequest(activity, uid, block);
                        }
                        return true;
                    }
                }).setNegativeButton(R.string.cancel).show();
    }

    /**
     * The contact's id is used as the uid, and its text is shown as the name in the confirmation.
     */
    public static void toggleBlock(BaseActivity activity, @NonNull ImageViewData contact, boolean block) {
        int uid = contact.getId();
        String uid_k = contact.getText();
        confirmBlockToggle(activity, uid, uid_k, block);
    }

    /**
     * Sends without confirmation or network check. The outcome arrives as sub-command 8 on the
     * command-26 listener.
     */
    public static void sendBlockRequest(BaseActivity activity, int uid, boolean block) {
        PmShieldPacket pm = PmShieldPacket.create(8);
        pm.setFid(0, uid);
        pm.setFlagAt(0, block);
        activity.registerProcessMessage(pm);
    }

    public void registerHandlers(BaseActivity activity) {
        activity.registerCmdListener(26, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (contactList != null) {
                    PmShieldPacket gc = PmShieldPacket.fromBundle(msg.getData());
                    switch (gc.getSubCMD()) {
                        case 8:
                            int fid = gc.getFid(0);
                            // A non-zero result only shows a failure toast and leaves the list
                            // unchanged.
                            if (gc.getResult() == 0) {
                                String targetId = HashKeys.makeKey(0, fid);
                                boolean block = gc.isFlagAt(0);
                                if (block) {
                                    // Blocking a contact already listed, or unblocking one not
                                    // listed, returns without notifying, so a repeated result
                                    // causes no redraw.
                                    if (!contactList.containsKey(targetId)) {
                                        contactList.put(targetId, getOrCreateContact(fid));
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (contactList.remove(targetId) == null) {
                                        return;
                                    }
                                }
                                // The flag passed to observers is true while any contact remains
                                // blocked, and becomes false once the last one is removed.
                                boolean result = contactList.size() > 0;
                                notifyObservers("1/", result);
                            } else {
                                activity.showToastRes(R.string.fail_to_opt);
                            }
                            break;
                        case 7:
                            // A sub-command 7 reply carries the full list, so it replaces the
                            // current one while reusing cached contact objects.
                            contactList.clear();
                            int opNum = gc.getCount();
                            for (int index = 0; index < opNum; index++) {
                                fid = gc.getFid(index);
                                ImageViewData item = getOrCreateContact(fid);
                                contactList.put(item.getKey(), item);
                            }
                            // Observers are notified even for an empty list, with false.
                            notifyObservers("1/", opNum > 0);
                            break;
                    }
                }
            }
        });
        activity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (contactCache != null) {
                    GroupInfoProcess gcGroupJoin = GroupInfoProcess.fromBundle(msg.getData());
                    int opNum = gcGroupJoin.getOption();
                    boolean dataChanged = false;
                    for (int index = 0; index < opNum; index++) {
                        // Only contacts already in the cache are updated, and the entry text is
                        // matched directly against cache keys.
                        String targetId = gcGroupJoin.getEntryText(index);
                        ImageViewData item = contactCache.get(targetId);
                        if (item != null) {
                            int role = gcGroupJoin.getFirstNumberValue(index);
                            switch (role) {
                                // Roles 0 and 99 copy the profile fields. Any other role of a
                                // cached contact still counts as a change and triggers a
                                // notification without copying anything.
                                case 0:
                                case 99:
                                    String available = gcGroupJoin.getThirdText(index);
                                    String lastUpdate = gcGroupJoin.getTextA16(index);
                                    String uid_k = gcGroupJoin.getDigitId(index);
                                    String nickname = gcGroupJoin.getIconUrl(index);
                                    String short_name = gcGroupJoin.getTextA9(index);
                                    String avatar_k = gcGroupJoin.getTextA12(index);
                                    item.setText(available);
                                    item.setLastUpdate(lastUpdate);
                                    item.setSubtitle(uid_k);
                                    item.setTitle(nickname);
                                    item.setHint(short_name);
                                    item.setRemark(avatar_k);
                                    item.setDisabled(true);
                                    dataChanged = true;
                                    break;
                                default:
                                    dataChanged = true;
                                    break;
                            }
                        }
                    }
                    if (dataChanged) {
                        boolean result = contactList.size() > 0;
                        notifyObservers("1/", result);
                    }
                }
            }
        });
    }

    /**
     * Clears both collections, so the manager stays usable.
     */
    @Override
    public void reset() {
        super.reset();
        contactCache.clear();
        contactList.clear();
    }
}
