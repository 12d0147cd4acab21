package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.viewData.VerifyReplyViewData;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The verify (application / invitation) list of the verify screens, paged from the service
 * through StaffMessage (cmd 31): sub 8 asks for a page and brings it back (InviteStatusProtocol,
 * or one pushed entry from InviteNotifyProtocol), sub 9 answers one entry and brings the new
 * state. Every change notifies "notify_member_list".
 */
public class SessionMgr extends ObservableManager {
    private static final int PAGE_SIZE = 20;

    /** The entries in arrival order; a verify id appears once. */
    public static class VerifyList {
        private final ArrayList<VerifyReplyViewData> items = new ArrayList<VerifyReplyViewData>();

        public int getCount() {
            return items.size();
        }

        public VerifyReplyViewData getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        public VerifyReplyViewData find(int id) {
            for (VerifyReplyViewData item : items) {
                if (item.getId() == id) {
                    return item;
                }
            }
            return null;
        }

        void put(VerifyReplyViewData item) {
            VerifyReplyViewData old = find(item.getId());
            if (old != null) {
                items.set(items.indexOf(old), item);
            } else {
                items.add(item);
            }
        }

        void clear() {
            items.clear();
        }
    }

    private final VerifyList verifyList = new VerifyList();
    /** 0 staff applications, 1 friend applications, 2 / 3 group applications (applyNotices). */
    private byte verifyType = 0;
    private boolean loading = false;
    // Activities whose replies already come here (by identity hash).
    private final HashSet<Integer> attached = new HashSet<Integer>();

    public void setVerifyType(int type) {
        if (type != verifyType) {
            verifyType = (byte) type;
            verifyList.clear();
        }
    }

    public byte getVerifyType() {
        return verifyType;
    }

    public VerifyList getVerifyList() {
        return verifyList;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Routes the service's StaffMessage replies to this manager (once per activity). */
    public void attach(BaseActivity activity) {
        if (!attached.add(System.identityHashCode(activity))) {
            return;
        }
        activity.registerCmdListener(31, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                StaffMessage pm = StaffMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 8:
                        applyList(pm);
                        break;
                    case 9:
                        applyReply(pm);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks for the first page (more false, the list is emptied when it arrives) or the next one.
     * CoService hands the fields to InviteStatusProtocol as (type, uid, gid, offset, limit).
     */
    public void requestList(BaseActivity activity, byte type, boolean more) {
        if (!more) {
            loading = true;
        }
        StaffMessage pm = StaffMessage.create(8);
        pm.setStatusType(type);
        pm.setStaffSize(activity.getMainApp().getHistoryUser().getUserId());
        pm.setApplyIdAt(0, 0);
        pm.setApplyTimeAt(more ? verifyList.getCount() : 0, 0);
        pm.setCompanyIdAt(PAGE_SIZE, 0);
        activity.registerProcessMessage(pm);
    }

    /**
     * Lists, for verify type 2 (3), the applications to join the groups the user manages (the user's
     * own applications): the notices of the system account 8, which its chat "0/8" brings when it is
     * opened or a notice arrives (ProcessMessage 4), each {group, applicant, apply flag 0 (1)}. An entry
     * is the notice's message id; one already listed keeps its state.
     */
    public void applyNotices(ProcessMessage pm) {
        if (verifyType < 2 || pm.getSubCMD() != 4 || !HashKeys.makeKey(0, 8).equals(pm.getHashKey())) {
            return;
        }
        for (int i = 0; i < pm.getSenderCount(); i++) {
            for (int j = 0; j < pm.getMsgCount(); j++) {
                int[] notice = pm.getNotice(j);
                if (pm.getChatIndex(j) != 8 || notice == null || notice[2] != verifyType - 2
                        || verifyList.find(pm.getSeqNo(j)) != null) {
                    continue;
                }
                VerifyReplyViewData item = new VerifyReplyViewData(pm.getSeqNo(j));
                item.setText(pm.getPlainText(j));
                item.setTargetKey(notice[0]);
                item.setSenderId(notice[1]);
                item.setTargetId(notice[1]);
                // One to a group of the user's waits for the answer (2) unless the answer kept with it (its status,
                // MsgDb.setNoticeAnswer: 1 refused, 2 passed) shows it refused (1) or added (0); one of the user's own tells its refusal (1).
                item.setMode(notice[2] == 0 ? 2 - pm.getStatusCode(j) : 1);
                verifyList.put(item);
            }
            pm.next();
        }
        notifyObservers("notify_member_list");
    }

    /**
     * Accepts (opCode 1) or refuses the entry; the new state comes back as sub 9. An application to
     * join a group (verify type 2) is answered through ChannelListBg (NorGroupPacket 8, GroupMemberManage
     * 8 / 9), and shows the answer sent.
     */
    public void reply(BaseActivity activity, VerifyReplyViewData item, byte opCode) {
        if (verifyType >= 2) {
            NorGroupPacket packet = NorGroupPacket.create(8);
            packet.setGroupId(item.getTargetKey());
            packet.setUserId(0, item.getSenderId());
            packet.setOptParam(0, item.getId());
            packet.setAuditOpt(opCode);
            activity.registerProcessMessage(packet);
            item.setMode(opCode == 1 ? 0 : 1);
            notifyObservers("notify_member_list");
            return;
        }
        StaffMessage pm = StaffMessage.create(9);
        pm.setCompanyIdAt(item.getTargetKey(), 0);
        pm.setApplyIdAt(item.getId(), 0);
        pm.setStaffStatusAt(opCode, 0);
        activity.registerProcessMessage(pm);
    }

    private void applyList(StaffMessage pm) {
        int count = pm.getStaffSize();
        // A full first page replaces the list; a single pushed entry or a later page adds to it.
        if (loading && count > 1) {
            verifyList.clear();
        }
        for (int i = 0; i < count; i++) {
            VerifyReplyViewData item = new VerifyReplyViewData(pm.getApplyIdAt(i));
            item.setCustomName(pm.getStaffNameAt(i));
            item.setText(pm.getApplyInfoAt(i));
            item.setTitle(pm.getStaffIconFileAt(i));
            item.setTimestamp(pm.getApplyTimeAt(i));
            item.setTargetKey(pm.getCompanyIdAt(i));
            item.setStatus(pm.getStaffStatusAt(i));
            // Only an entry still waiting (status 2) can be answered.
            item.setMode(pm.getStaffStatusAt(i));
            verifyList.put(item);
        }
        loading = false;
        notifyObservers("notify_member_list");
    }

    private void applyReply(StaffMessage pm) {
        VerifyReplyViewData item = verifyList.find(pm.getApplyIdAt(0));
        if (item != null && pm.isStatusResult()) {
            // CoService sent flag 0 for an accept and 2 for a refusal; the entry shows it as
            // added (0) or refused (1).
            int mode = pm.getStaffStatusAt(0) == 0 ? 0 : 1;
            item.setStatus(mode);
            item.setMode(mode);
        }
        notifyObservers("notify_member_list");
    }

    /** Drops the list when the account changes. */
    public void clearAll() {
        verifyList.clear();
        loading = false;
        attached.clear();
    }

    @Override
    public void reset() {
        clearAll();
        super.reset();
    }
}
