/*
 * Receives group and channel requests from the front end as GroupInfoPM messages with code 11, and
 * dispatches on the sub-command. Each request either becomes a protocol request to the server, or
 * is answered from the cached Group or ChannelObject held by the ObjectManager as a GroupInfoPM or
 * ChannelMessage sent through service.sendPM. Most sub-commands branch on a type field: 1 goes to
 * the group protocols and 8 to the channel protocols, and any other type does nothing.
 * Sub-commands 7 and 28 store mode, pendingId and useSecondaryMembers, and pushMemberDetail reads
 * useSecondaryMembers later. The two sets of channel ids are kept per id and emptied by clean and
 * removeGroup. registerActivityMsgHandlers must run before any request can arrive.
 */
package com.taltevan.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.GroupMember;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.protocol.FindFriendGroupProtocol;
import com.taltevan.protocol.FriendProtocol;
import com.taltevan.protocol.GroupBanProtocol;
import com.taltevan.protocol.TopMessageProtocol;
import com.taltevan.protocol.UserInfoProtocol;
import com.taltevan.protocol.group.GroupMemberListProtocol;
import com.taltevan.protocol.group.GroupMemberManageProtocol;
import com.taltevan.protocol.group.GroupModInfoProtocol;
import com.taltevan.protocol.group.GroupOperateProtocol;
import com.taltevan.protocol.group.GroupQueryProtocol;
import com.taltevan.protocol.channel.ChannelMemberProtocol;
import com.taltevan.protocol.channel.ChannelMsgTopProtocol;
import com.taltevan.protocol.channel.ChannelQueryProtocol;
import com.taltevan.protocol.channel.ModChannelInfoProtocol;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges front-end requests and server protocol calls, and pushes cached group and channel state
 * back to the clients. Several replies reuse generically named PM fields to carry group values, so
 * the field mapping must match what the receiving side reads.
 */
public class GroupInfoBackground extends BackgroundMgr {

    /**
     * The same service handed to the superclass, kept here for object-manager lookups, protocol
     * sends and PM delivery.
     */
    private CoService service = null;

    /**
     * Set from the folded flag of sub-command 7. When true, pushMemberDetail sends the whole
     * member map; when false, it sends only the flat member id list.
     */
    private boolean useSecondaryMembers = false;

    // 1 = 群组，8 = 群聊
    private int mode = 1;

    /**
     * Group id of the most recent sub-command 7, read through getPendingId. It keeps this sentinel
     * until the first such request arrives.
     */
    private int pendingId = -999999;

    private IndexedMap<Integer, String> hintMap = null;

    public GroupInfoBackground(CoService cs) {

        super(cs);

        service = cs;
    }


    @Override
    public void registerActivityMsgHandlers() {
        // Every PM with code 11 is decoded from its bundle here and switched on its sub-command.
        // Sub-commands not listed fall to the default branch and are ignored.
        service.addMessageHandler(11, new MessageHub.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {

                GroupInfoPM readCursor = GroupInfoPM.fromBundle(msg.getData());
                switch (readCursor.getSubCMD()) {

                    // Only type 1 is handled. Every field comes from the cached group except the
                    // announcement from the request, and the history permission is fixed at 0. The
                    // group must already be cached, because its getters are called directly.
                    case 1: {
                        int gid = readCursor.getGroupId();
                        String announcement = readCursor.getAnnouncement();
                        if (readCursor.getType() == 1) {
                            Group group = service.getObjectManager().getGroup(gid);
                            GroupModInfoProtocol.sendGroupInfoUpdate(gid, group.getName(), group.getLevel(), group.getOrder(), announcement, group.isBlocked(), group.isVisible(), 0, group.isLocked(), group.isHidden(), group.isAllowJoin(), group.getExtra());
                        }
                        break;
                    }
                    case 3: {
                        TaltevanLog.debug("CoGroupInfoBG收到前台PM，SUB_MODIFY_MSG_HINT");
                        int type = readCursor.getType();
                        int cid = readCursor.getGroupId();
                        int hintFlag = readCursor.getHintFlag();
                        // The break inside each branch keeps a type 1 request from also reaching
                        // the channel branch. Types other than 1 and 8 send nothing.
                        if (type == 1) {
                            GroupModInfoProtocol.sendMsgFlag(service.getProtocolHandler(), cid, hintFlag);
                            break;
                        }
                        if (type == 8) {
                            ModChannelInfoProtocol.sendModMsgFlag(cid, hintFlag);
                        }
                        break;
                    }
                    case 5: {
                        int gid = readCursor.getGroupId();
                        // Chooses the query kind from the group's role; see pushMemberCount.
                        pushMemberCount(gid);
                        break;
                    }
                    // Stores mode, the folded flag and the pending id for every type, but only
                    // mode 1 triggers any push or query. The stored values stay in effect for
                    // later pushMemberDetail calls until the next sub-command 7.
                    case 7: {
                        mode = readCursor.getType();
                        int gid = readCursor.getGroupId();
                        useSecondaryMembers = readCursor.isFolded();
                        pendingId = gid;

                        if (mode == 1) {
                            // The cached member detail goes out first so the clients get data at
                            // once. pushGroupInfo then asks the server for fresh details and
                            // members, whose replies arrive later.
                            pushMemberDetail(gid, false);
                            pushGroupInfo(gid);
                        }
                        break;
                    }
                    case 11: {
                        TaltevanLog.debug("CoGroupInfoBG收到前台PM，SUB_APPLY_FOR_COGROUP");
                        int gid = readCursor.getGroupId();
                        int type = readCursor.getType();
                        // The display-name field carries the notice text. It is used only for type
                        // 1; the type 8 branch sends an error-info request for the id alone.
                        String notice = readCursor.getDisplayName();
                        switch (type) {
                            case 1:
                                GroupMemberManageProtocol.updateGroupNotice(service, gid, notice);
                                break;
                            case 8:
                                ChannelMemberProtocol.requestErrorInfo(service, gid);
                                break;
                        }
                        break;
                    }
                    // 查询非好友群组
                    case 13: {
                        // Generic fields carry the search inputs: the selected flag gives the
                        // search type and the unread count gives the page number.
                        int type = readCursor.getType();
                        int cid = readCursor.getGroupId();
                        boolean searchType = readCursor.isSelected();
                        int page = readCursor.getUnreadCount();
                        switch (type) {
                            case 1:
                                FindFriendGroupProtocol.sendGroupFindById(service, cid, page, searchType);
                                break;
                            case 8:
                                FindFriendGroupProtocol.sendChannelFindById(service, cid, page, searchType);
                                break;
                        }
                        break;
                    }
                    case 17: {
                        int gid = readCursor.getGroupId();
                        int[] uids = readCursor.getIdList();
                        // One kick request is sent per uid, so an empty id list sends nothing.
                        for (int uid : uids) {
                            GroupMemberManageProtocol.kickMember(service, gid, uid);
                        }
                        break;
                    }
                    case 18: {
                        int gid = readCursor.getGroupId();
                        int[] uids = readCursor.getIdList();
                        int role = readCursor.getRole();
                        // Every uid in the list gets the same role from the request.
                        for (int uid : uids) {
                            GroupMemberManageProtocol.changeMemberType(service, gid, uid, role);
                        }
                        break;
                    }
                    case 19: {
                        int gid = readCursor.getGroupId();
                        if (readCursor.getType() == 1) {
                            FindFriendGroupProtocol.sendGroupMemberQuery(service, gid);
                        }
                        break;
                    }
                    // Answers immediately from the cached group, then queries the server for its
                    // detail. The reply puts group values into unrelated slots (name in cover url,
                    // link in keyword, level in sequence, order in index), matching the success
                    // path of pushGroupFull. A change to either mapping must be made in both.
                    case 20: {
                        int gid = readCursor.getGroupId();
                        Group group = service.getObjectManager().getGroup(gid);

                        GroupInfoPM writeCursor = GroupInfoPM.forSubCmdType1(20);

                        writeCursor.setGroupId(gid);
                        writeCursor.setSelectable(group.isVisible());
                        writeCursor.setLocked(group.isLocked());
                        writeCursor.setIndex(group.getOrder());
                        writeCursor.setSequence(group.getLevel());
                        writeCursor.setEnabled(group.isAdmin());
                        writeCursor.setShowUnread(group.isBlocked());
                        writeCursor.setCoverUrl(group.getName());
                        writeCursor.setKeyword(group.getLinkUrl());
                        writeCursor.setHint(group.getNicknameText());
                        writeCursor.setGroupHeadRgb(group.getMemberTypes());
                        writeCursor.setGroupHeadWord(group.getAvatarUrl());
                        writeCursor.setNotifyEnabled(group.isHidden());
                        writeCursor.setStatus(group.getExtra());

                        writeCursor.setTotalCount(group.getRank());
                        writeCursor.setSubtitle(group.getAlias());

                        // Sent before the detail query, so the clients show cached values while
                        // the server reply is pending.
                        service.sendPM(writeCursor);

                        GroupQueryProtocol.sendGroupDetailQuery(service.getProtocolHandler(), gid);
                        break;
                    }
                    case 21: {
                        // 修改群属性
                        int gid = readCursor.getGroupId();
                        // The new verify mode travels in the request's index field.
                        int verifyType = readCursor.getIndex();
                        GroupModInfoProtocol.sendVerifyMode(service.getProtocolHandler(), gid, verifyType);
                        break;
                    }
                    // Sub-commands 22, 23, 38, 39, 46, 52, 53 and 56 each change one group field.
                    // pushChangedFields resends the full info with that one field overridden.
                    case 22:
                        pushChangedFields(readCursor, 22);
                        break;
                    case 23:
                        pushChangedFields(readCursor, 23);
                        break;
                    // Sub-commands 24 and 26 both take only the group id, but call different
                    // protocols: sendGroupLeave here and exitGroup below.
                    case 24: {
                        int gid = readCursor.getGroupId();
                        GroupOperateProtocol.sendGroupLeave(service, gid);
                        break;
                    }
                    case 25: {
                        int gid = readCursor.getGroupId();
                        // The new owner's uid travels in the position field.
                        int uid = readCursor.getPosition();
                        GroupOperateProtocol.sendGroupTransfer(service, gid, uid);
                        break;
                    }
                    case 26: {
                        int gid = readCursor.getGroupId();
                        GroupMemberManageProtocol.exitGroup(service, gid);
                        break;
                    }
                    case 28: {
                        int gid = readCursor.getGroupId();
                        // Overwrites the stored mode, as sub-command 7 does. pushGroupType answers
                        // only for type 1, and the server query also runs only for type 1.
                        mode = readCursor.getType();
                        pushGroupType(gid, mode);
                        if (mode == 1) {
                            pushGroupInfo(gid);
                        }
                        break;
                    }
                    case 35: {
                        ArrayList<Integer> uids = new ArrayList<Integer>();
                        // The count comes from getMinSize, and each extra slot holds one uid.
                        // Inserting at index j in ascending order appends, so the list keeps the
                        // request's order. A count of 0 sends an empty query.
                        int cm = readCursor.getMinSize();
                        for (int j = 0; j < cm; j++)
                            uids.add(j, readCursor.getExtraAt(j));
                        UserInfoProtocol.queryUids(service, uids);
                        break;
                    }
                    case 36: {
                        int type = readCursor.getType();
                        int gid = readCursor.getGroupId();
                        boolean visibleInList = readCursor.isVisibleInList();
                        // The cached filter and index lists go to the clients first; the
                        // full-member query with kind 2 then asks the server for fresh data.
                        pushSubCommand(type, gid, visibleInList);
                        switch (type) {
                            case 1:
                                GroupQueryProtocol.queryAllMembers(service, gid, 2, visibleInList);
                                break;
                            case 8:
                                ChannelQueryProtocol.sendChannelAllMembers(service, gid, 2, visibleInList);
                                break;
                        }
                        break;
                    }
                    case 38:
                        pushChangedFields(readCursor, 38);
                        break;
                    case 39:
                        // getSubCMD() is 39 inside this case, so this matches the literal 39 used
                        // by the other cases.
                        pushChangedFields(readCursor, readCursor.getSubCMD());
                        break;
                    case 42:
                        // The first rank slot holds the member's uid and the first tag slot holds
                        // the remark text.
                        GroupModInfoProtocol.sendMemberRemark(readCursor.getGroupId(), readCursor.getRankAt(0), readCursor.getTagAt(0));
                        break;
                    case 43:
                        // 修改我在群内的名字
                        GroupModInfoProtocol.sendMemberRemark(readCursor.getGroupId(), service.getUserSession().userId, readCursor.getTagAt(0));
                        break;
                    case 45:
                        pushMembers(readCursor.getGroupId(), true);
                        break;
                    case 46:
                        pushChangedFields(readCursor, 46);
                        break;
                    case 48:
                        pushAdmins(readCursor.getGroupId(), true);
                        break;
                    case 49:
                        // The first rank slot holds the uid of the member to look up.
                        GroupQueryProtocol.queryMemberInGroup(readCursor.getGroupId(), readCursor.getRankAt(0));
                        break;
                    case 50: {
                        String noticeText = readCursor.getKeyword();
                        int gid = readCursor.getGroupId();
                        GroupModInfoProtocol.sendGroupLink(service.getProtocolHandler(), gid, noticeText);
                        break;
                    }
                    case 51: {
                        int type = readCursor.getType();
                        // The url travels in the keyword field. Type 1 queries groups, type 8
                        // queries channels, and other types send nothing.
                        String groupUrl = readCursor.getKeyword();
                        if (type == 1) {
                            FindFriendGroupProtocol.sendQueryGroupByUrl(groupUrl);
                            break;
                        }
                        if (type == 8) {
                            FindFriendGroupProtocol.sendQueryChannelByUrl(groupUrl);
                        }
                        break;
                    }
                    case 52:
                        pushChangedFields(readCursor, 52);
                        break;
                    case 53:
                        pushChangedFields(readCursor, 53);
                        break;
                    case 54:
                        pushAllMembers(readCursor.getGroupId(), true);
                        break;
                    case 55: {
                        int gid = readCursor.getGroupId();
                        // The member uid comes from the first rank slot and the ban flag from the
                        // first flag slot. The signed-in user's own id is sent along with them.
                        int memberUid = readCursor.getRankAt(0);
                        boolean gagMember = readCursor.isFlagAt(0);
                        GroupBanProtocol.sendGroupBan(service.getUserSession().userId, memberUid, gid, gagMember);
                        break;
                    }
                    case 56:
                        pushChangedFields(readCursor, 56);
                        break;
                    case 57: {
                        int type = readCursor.getType();
                        if (type == 1) {
                            GroupModInfoProtocol.sendTopMsgSeq(service.getProtocolHandler(), readCursor.getGroupId(), readCursor.getRank());
                            break;
                        }
                        // For channels the sequence is wrapped in a JSON object under the key
                        // top_chat_seq. If building the JSON fails, only the stack trace is
                        // printed and no request is sent.
                        if (type == 8) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("top_chat_seq", readCursor.getRank());
                                ModChannelInfoProtocol.sendModChannelInfo(readCursor.getGroupId(), jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 58: {
                        int type = readCursor.getType();
                        if (type == 1) {
                            // The two branches do different things: type 1 clears top messages,
                            // while type 8 requests the channel's top message.
                            TopMessageProtocol.clearTopMessages(service, readCursor.getGroupId());
                            break;
                        }
                        if (type == 8) {
                            ChannelMsgTopProtocol.requestTopMessage(service, readCursor.getGroupId());
                        }
                        break;
                    }
                    case 59: {
                        int type = readCursor.getType();
                        if (type == 1) {
                            // Both branches set the switch to 1. The group protocol takes it as a
                            // byte and the channel protocol as an int.
                            TopMessageProtocol.setTopSwitch(service, readCursor.getGroupId(), (byte) 1);
                            break;
                        }
                        if (type == 8) {
                            ChannelMsgTopProtocol.setTopSwitch(service, readCursor.getGroupId(), 1);
                        }
                        break;
                    }
                    case 60: {
                        int type = readCursor.getType();
                        if (type == 1) {
                            // The message sequence travels in the rank field for both types.
                            TopMessageProtocol.setTopMessage(service, readCursor.getGroupId(), readCursor.getRank());
                            break;
                        }
                        if (type == 8) {
                            ChannelMsgTopProtocol.setTopMsgSeq(service, readCursor.getGroupId(), readCursor.getRank());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void clean() {
        if (hintMap != null)
            hintMap.clear();
        changedMembers.clear();
        loadingMembers.clear();
    }

    /**
     * With refresh set, the server remark query goes out first and its reply arrives later. The
     * cached nicknames are sent right away as parallel rank (uid) and tag (nickname) lists under
     * sub-command 45, with hasMore always true. An empty nickname map sends no PM.
     */
    public void pushMembers(int gid, boolean refresh) {
        if (refresh) {
            GroupQueryProtocol.queryMemberRemarks(gid);
        }
        Group group = service.getObjectManager().getGroup(gid);

        IndexedMap<Integer, String> nicknames = group.getNicknames();
        int size = nicknames.size();
        if (size >= 1) {
            GroupInfoPM msg = GroupInfoPM.forSubCmdType1(45);
            msg.setGroupId(gid);
            msg.setHasMore(true);
            msg.setListCount(size);
            for (int i = 0; i < size; i++) {
                msg.setRankAt(i, nicknames.keyAt(i));
                msg.setTagAt(i, nicknames.valueAt(i));
            }
            service.sendPM(msg);
        }
    }

    /**
     * Entry 2 of the member map supplies the admin ids and its name. When that entry is absent, no
     * PM is sent, but the admin query still runs if refresh is set.
     */
    public void pushAdmins(int gid, boolean refresh) {
        Group group = service.getObjectManager().getGroup(gid);
        IndexedMap<Integer, GroupMember> groupMemberMap = group.getMemberMap();

        GroupMember groupMember = groupMemberMap.get(2);
        if (groupMember != null) {
            GroupInfoPM writeCursor = GroupInfoPM.forSubCmdType1(48);
            writeCursor.setGroupId(gid);
            // The clients read the admin ids (ChatMsgManager case 48) and the role's name.
            writeCursor.setMemberIds(groupMember.getUserIds());
            writeCursor.setTagAt(0, groupMember.getName());
            service.sendPM(writeCursor);
        }
        if (refresh)
            GroupQueryProtocol.queryGroupAdmins(gid);
    }

    /**
     * Sends the channel's cached admin map as ChannelMessage 14, then optionally asks the server
     * for the admin list again.
     */
    public void pushChannelAdmins(int cid, boolean refresh) {
        IndexedMap<Integer, Integer> adminList = service.getObjectManager().getChannel(cid).getAdminList();
        // Keys and values of the admin map are sent as parallel lists. A null map sends no
        // PM, but the admin query still runs if refresh is set.
        if (adminList != null) {
            ChannelMessage msgWriter = ChannelMessage.create(14);
            msgWriter.setMemberUidList(adminList.keys());
            msgWriter.setKeyId(0, cid);
            msgWriter.setMemberTypes(adminList.values());
            service.sendPM(msgWriter);
        }
        if (refresh) {
            ChannelQueryProtocol.sendChannelAdminQuery(cid);
        }
    }

    public int getPendingId() {
        return pendingId;
    }

    /**
     * Holds the type from the last sub-command 7 or 28, and starts at 1.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Only sends two server requests: the group detail query and a member query of kind 1. Nothing
     * goes to the clients from here.
     */
    public void pushGroupInfo(int gid) {
        GroupQueryProtocol.sendGroupDetailQuery(service.getProtocolHandler(), gid);
        GroupQueryProtocol.queryGroupMembers(service, gid, 1);
    }

    /**
     * Despite the name, only a channel query of kind 1 is sent for the id.
     */
    public void pushGroupStatus(int cid) {
        ChannelQueryProtocol.sendChannelQuery(service, cid, 1);
    }

    /**
     * Sends ChannelMessage 12 carrying the channel's role count in the member-count field. The
     * channel must be cached.
     */
    public void pushRole(int cid) {
        ChannelMessage msgWriter = ChannelMessage.create(12);

        int count = service.getObjectManager().getChannel(cid).getRoleCount();
        msgWriter.setKeyId(0, cid);
        msgWriter.setMemberCount(count);
        service.sendPM(msgWriter);
    }

    /**
     * A group not in the cache sends nothing. The query kind is derived from the role: for
     * example, role 3 becomes kind 5, and role 1 becomes kind 6.
     */
    public void pushMemberCount(int gid) {
        Group group = service.getObjectManager().getGroup(gid);
        if (group != null) {
            int i = group.getRole();
            // 角色 3、4 查询类型 5，其余 6
            if (i == 4 || i == 3) i = 5;
            else i = 6;
            GroupMemberListProtocol.sendMemberQuery(service.getProtocolHandler(), gid, i);
        }
    }

    /**
     * A group that is not cached, or a null id table, sends nothing. Otherwise the ids go out as
     * sub-command 5, with the group's role in the max-size field and the type fixed at 1.
     */
    public void pushMemberIds(int groupId, int[] rankTable) {
        Group group = service.getObjectManager().getGroup(groupId);
        if (group == null || rankTable == null)
            return;
        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(5);
        msgWriter.setGroupId(groupId);
        msgWriter.setRelatedIds(rankTable);
        msgWriter.setMaxSize(group.getRole());
        msgWriter.setType(1);
        service.sendPM(msgWriter);
    }

    /**
     * Builds the sub-command 8 reply from the cached group. The group's role fills both max size
     * and rank, the invite mode fills space, the owner id fills column, and the send limit fills
     * the first weight slot. msgOk is passed through as the muted flag.
     */
    public void pushMemberDetail(int groupId, boolean msgOk) {
        Group group = service.getObjectManager().getGroup(groupId);
        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(8);
        msgWriter.setGroupId(groupId);
        // The choice follows the flag set by the last sub-command 7: either the whole member map
        // or only the collected member ids.
        if (useSecondaryMembers) {
            msgWriter.fillFromMembers(group.getMemberMap());
        } else {
            msgWriter.setMemberIds(group.collectMemberIds());
        }
        msgWriter.setMuted(msgOk);
        msgWriter.setMaxSize(group.getRole());
        msgWriter.setRank(group.getRole());
        msgWriter.setSpace(group.getInviteMode());
        msgWriter.setColumn(group.getOwnerId());
        msgWriter.setWeightAt(0, group.getSendLimit());
        service.sendPM(msgWriter);
    }

    /**
     * Fills the caller's ChannelMessage, whose kind the caller chooses, with the cached channel's
     * user ids, their roles, the own role, the host uid and the role count, then sends it.
     */
    public void pushCounters(ChannelMessage cursor, int cid, boolean msgOk) {
        ChannelObject saveChannel = service.getObjectManager().getChannel(cid);
        cursor.setKeyId(0, cid);
        cursor.setMemberUidList(saveChannel.getUserIds());
        cursor.setMemberTypes(saveChannel.getUserRoles());
        cursor.setUserRank(0, saveChannel.getMyRole());
        cursor.setHostId(saveChannel.getHostUid());
        cursor.setMemberCount(saveChannel.getRoleCount());
        service.sendPM(cursor);
    }

    /**
     * Sends the same channel fields as pushCounters, but in a new ChannelMessage of kind 13.
     */
    public void pushCounterDetail(int cid, boolean msgOk) {
        ChannelObject saveChannel = service.getObjectManager().getChannel(cid);
        ChannelMessage msgWriter = ChannelMessage.create(13);
        msgWriter.setKeyId(0, cid);
        msgWriter.setMemberUidList(saveChannel.getUserIds());
        msgWriter.setMemberTypes(saveChannel.getUserRoles());
        msgWriter.setUserRank(0, saveChannel.getMyRole());
        msgWriter.setHostId(saveChannel.getHostUid());
        msgWriter.setMemberCount(saveChannel.getRoleCount());
        service.sendPM(msgWriter);
    }

    /**
     * Sub-command 25 reply carrying the invite mode in space and the flag in editable.
     */
    public void pushFlag(int gid, int inviteMode, boolean rich) {
        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(25);

        msgWriter.setGroupId(gid);
        msgWriter.setSpace(inviteMode);
        msgWriter.setEditable(rich);
        service.sendPM(msgWriter);
    }

    /**
     * ChannelMessage 2 carrying size in the first key id, code in the group-id field and b as the
     * result byte.
     */
    public void pushByteValue(int size, int code, byte b) {
        ChannelMessage msgWriter = ChannelMessage.create(2);
        msgWriter.setKeyId(0, size);
        msgWriter.setGroupId(code);
        msgWriter.setResultByte(b);
        service.sendPM(msgWriter);
    }

    /**
     * Always sends a sub-command 20 reply with no notice text and identity 0. A failure therefore
     * shows the default failure string.
     */
    public void pushGroup(@NonNull Group group, boolean msgOk) {
        pushGroupFull(group, msgOk, null, 0);
    }

    /**
     * Sends the channel's cached profile as ChannelMessage 10. The result byte is always
     * errorCode, and any non-zero code also attaches a failure reason.
     */
    public void pushGroupProfile(@NonNull ChannelObject co, byte errorCode, String noticeText) {
        ChannelMessage msgWriter = ChannelMessage.create(10);

        msgWriter.setPub(co.getLevel());
        msgWriter.setFrozen(0, co.isLocked());
        msgWriter.setKeyName(0, co.getName());
        msgWriter.setNote(co.getChannelName());
        msgWriter.setChannelHeadUrl(0, co.getDescription());
        msgWriter.setPhotoColor(0, co.getIconColor());
        msgWriter.setPhotoWord(0, co.getInviteCode());
        msgWriter.setPhotoColor(0, co.getIconColor());
        msgWriter.setChannelLink(0, co.getChannelUrl());
        msgWriter.setUserRank(0, co.getMyRole());
        msgWriter.setMsgHintFlag(0, co.getMsgFlag());
        msgWriter.setPub(co.getLevel());
        msgWriter.setMemberCount(co.getMessageCount());
        msgWriter.setVersion(co.getVersion());

        if (errorCode != 0) {
            String failedReason;
            // For example, errorCode 1 with an empty noticeText gives the localized modify_fail
            // string, while errorCode 1 with noticeText "x" gives "x".
            if (TextUtils.isEmpty(noticeText))
                failedReason = service.getStringRes(R.string.modify_fail);
            else
                failedReason = noticeText;
            msgWriter.setFailedReason(failedReason);
        }
        msgWriter.setKeyId(0, co.getId());
        msgWriter.setResultByte(errorCode);
        service.sendPM(msgWriter);
    }

    public void pushGroupWithNotice(@NonNull Group group, boolean msgOk, String noticeText) {
        pushGroupFull(group, msgOk, noticeText, 0);
    }

    /**
     * Sub-command 40 reply. On success the new name goes in keyword; on failure the reason goes in
     * label, falling back to modify_fail when noticeText is empty. editable always carries msgOk.
     */
    public void pushNameResult(int gid, String name, boolean msgOk, String noticeText) {
        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(40);
        msgWriter.setGroupId(gid);
        msgWriter.setEditable(msgOk);
        if (msgOk)
            msgWriter.setKeyword(name);
        else {
            String failedReason;
            if (TextUtils.isEmpty(noticeText))
                failedReason = service.getStringRes(R.string.modify_fail);
            else
                failedReason = noticeText;
            msgWriter.setLabel(failedReason);
        }
        service.sendPM(msgWriter);
    }

    /**
     * Sub-command 58 reply carrying the description in the tip field.
     */
    public void pushText(int cid, String description) {
        GroupInfoPM writePM = GroupInfoPM.forSubCmdType1(58);
        writePM.setGroupId(cid);
        writePM.setTip(description);
        service.sendPM(writePM);
    }

    /**
     * With additional set, a friend refresh is first sent for the group id. The cached member ids
     * then go out as rank slots under sub-command 54, in list order. An empty list sends no PM.
     */
    public void pushAllMembers(int groupId, boolean additional) {

        if (additional) {
            FriendProtocol.refreshFriend(groupId);
        }
        Group group = service.getObjectManager().getGroup(groupId);
        ArrayList<Integer> memberIds = group.getMemberIdList();
        int size = memberIds.size();
        if (size >= 1) {
            GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(54);
            msgWriter.setGroupId(groupId);
            msgWriter.setListCount(size);
            for (int i = 0; i < size; i++) {
                msgWriter.setRankAt(i, memberIds.get(i));
            }
            service.sendPM(msgWriter);
        }
    }


    /**
     * Only type 1 gets a reply: sub-command 29 with the number of collected member ids in the
     * column field. Other types only log.
     */
    public void pushGroupType(int gid, int type) {
        TaltevanLog.verbose("test, groupType= " + type);
        if (type == 1) {
            GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(29);
            Group group = service.getObjectManager().getGroup(gid);
            int memberCount = group.collectMemberIds().size();
            msgWriter.setGroupId(gid);
            msgWriter.setColumn(memberCount);
            service.sendPM(msgWriter);
        }
    }

    /**
     * Builds the sub-command 36 reply. Type 1 reads groups and type 8 reads channels; any other
     * type sends nothing.
     */
    public void pushSubCommand(int type, int gid, boolean needAdmin) {
        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(36);
        msgWriter.setGroupId(gid);
        msgWriter.setType(type);

        ObjectManager manager = service.getObjectManager();
        switch (type) {
            case 1: {
                int totalMembers;
                Group group = manager.getGroup(gid);
                // The group's invite mode travels in the space field.
                totalMembers = group.getInviteMode();
                msgWriter.setSpace(totalMembers);
                IndexedMap<Integer, GroupMember> memberMap = group.getMemberMap();
                GroupMember membersInGroup = memberMap.get(2);

                int myUid = service.getUserSession().userId;
                int length;

                if (membersInGroup != null) {
                    // Works on a copy, so dropping the user's own uid below leaves the cached
                    // group unchanged.
                    IndexedMap<Integer, ContactInfo2> memberInfo = membersInGroup.getMemberInfo().copy();

                    // For example, with members {10, 42}, an own uid of 42 and needAdmin false,
                    // the filter ids become [10] and the filter mode becomes 1.
                    if (!needAdmin) {
                        memberInfo.remove(myUid);
                    }

                    length = memberInfo.size();
                    if (length > 0) {
                        int[] announcedMemberIds = new int[length];
                        for (int i = 0; i < length; i++) {
                            int keyAt = memberInfo.keyAt(i);
                            announcedMemberIds[i] = keyAt;
                        }
                        msgWriter.setFilterIds(announcedMemberIds);
                    }
                } else {
                    // Without a member-map entry 2, no filter ids are set and the filter mode is
                    // 0.
                    length = 0;
                }
                msgWriter.setFilterMode(length);

                GroupMember membersOutGroup = memberMap.get(0);
                // The letter index is built only when entry 0 of the member map exists and holds
                // at least one item.
                if (membersOutGroup != null && membersOutGroup.getItemCount() > 0) {
                    ObjectList<Integer> memberIds4Invite = new ObjectList<>();
                    for (Integer key : membersOutGroup.getMemberInfo().keys()) {
                        memberIds4Invite.add(key);
                    }
                    msgWriter.buildLetterIndex(CoService.getInstance(), gid, memberIds4Invite, needAdmin);
                }
                service.sendPM(msgWriter);
                break;
            }

            case 8: {
                // The channel's host uid travels in the space field.
                msgWriter.setSpace(manager.getChannel(gid).getHostUid());
                ChannelObject saveChannel = manager.getChannel(gid);
                // Admins become the filter ids, and every other user id goes into the
                // letter index. For example, users [5, 6, 7] with 6 an admin give filter ids [6]
                // and index list [5, 7].
                IndexedMap<Integer, Integer> adminList = saveChannel.getAdminList();
                // A null admin map gives an empty filter array and mode 0, and every channel user
                // then goes into the letter index.
                int sizes = adminList == null ? 0 : adminList.size();
                int[] globalAdmins = new int[sizes];
                for (int i = 0; i < globalAdmins.length; i++) {
                    globalAdmins[i] = adminList.keyAt(i);
                }
                msgWriter.setFilterIds(globalAdmins);
                msgWriter.setFilterMode(sizes);

                LinkedList<Integer> groupMember = saveChannel.getUserIds();
                ObjectList<Integer> groupMemberList = new ObjectList<Integer>();
                for (Integer member : groupMember) {
                    if (adminList == null || !adminList.containsKey(member))
                        groupMemberList.add(member);
                }
                msgWriter.buildLetterIndexAll(CoService.getInstance(), groupMemberList, needAdmin);
                service.sendPM(msgWriter);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Updates the cached group first, adding the uid to its id set when banned and removing it
     * otherwise, then reports the uid and flag as sub-command 55.
     */
    public void pushMemberBan(int gid, int memberUid, boolean banned) {

        Group group = service.getObjectManager().getGroup(gid);
        if (banned) group.addMemberId(memberUid);
        else group.removeMemberId(memberUid);

        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(55);
        msgWriter.setGroupId(gid);
        msgWriter.setRankAt(0, memberUid);

        msgWriter.setFlagAt(0, banned);
        service.sendPM(msgWriter);
    }

    /**
     * Rebuilds a full group-info update from the cached group and replaces the single field chosen
     * by subCmd. A null PM or a group that is not cached sends nothing.
     */
    private void pushChangedFields(GroupInfoPM rGip, int subCmd) {
        if (rGip != null) {
            int gid = rGip.getGroupId();

            Group group = service.getObjectManager().getGroup(gid);
            if (group != null) {
                String name = group.getName();
                int publicType = group.getLevel();
                int verifyType = group.getOrder();
                // The announcement here is the group's display name, unlike sub-command 1, which
                // takes it from the request.
                String announcement = group.getDisplayName();
                boolean isFrozen = group.isBlocked();
                boolean isShowUnread = group.isHidden();
                boolean allowPrivateChat = group.isVisible();
                // Stays 0 for every sub-command except 39, which sends 100.
                int history_permission = 0;
                boolean isLocked = group.isLocked();
                boolean selectFriend = group.isAllowJoin();
                int historyRange = group.getExtra();
                // 只用前台传来的一个字段覆盖当前值，其余沿用群信息
                switch (subCmd) {
                    case 22:
                        publicType = rGip.getSequence();
                        break;
                    case 23:
                        isFrozen = rGip.isShowUnread();
                        break;
                    case 38:
                        allowPrivateChat = rGip.isSelectable();
                        break;
                    case 39:
                        name = rGip.getCoverUrl();
                        history_permission = 100;
                        break;
                    case 46:
                        isLocked = rGip.isLocked();
                        break;
                    case 52:
                        isShowUnread = rGip.isNotifyEnabled();
                        break;
                    case 53:
                        selectFriend = rGip.isShowHeader();
                        break;
                    case 56:
                        historyRange = rGip.getStatus();
                        break;
                    default:
                        break;
                }
                TaltevanLog.verbose("testGroupManager, CoGroupInfoBG, gid= " + gid + ", name= " + name + ", publicType= " + publicType + ", verifyType= " + verifyType + ", announcement= " + announcement + ", isFrozen= " + isFrozen + " allowPrivateChat=" + allowPrivateChat + ", identity=" + history_permission + " , " + isLocked + ", historyRange=" + historyRange);

                GroupModInfoProtocol.sendGroupInfoUpdate(gid, name, publicType, verifyType, announcement, isFrozen, allowPrivateChat, history_permission, isLocked, isShowUnread, selectFriend, historyRange);
            }
        }
    }

    /**
     * Sub-command 20 reply. On success it carries the group fields in the same slots as
     * sub-command 20 of the handler. On failure it carries only a reason, defaulting to
     * modify_fail when noticeText is empty. The group id, hidden flag, done flag and identity are
     * always set.
     */
    public void pushGroupFull(@NonNull Group group, boolean done, String noticeText, int identity) {
        GroupInfoPM msgWriter = GroupInfoPM.forSubCmdType1(20);

        if (done) {
            msgWriter.setIndex(group.getOrder());
            msgWriter.setSequence(group.getLevel());

            msgWriter.setEnabled(group.isAdmin());
            msgWriter.setShowUnread(group.isBlocked());

            msgWriter.setCoverUrl(group.getName());
            msgWriter.setTitle(group.getDisplayName());
            msgWriter.setSelectable(group.isVisible());
            msgWriter.setLocked(group.isLocked());
            msgWriter.setHint(group.getNicknameText());
            msgWriter.setGroupHeadRgb(group.getMemberTypes());
            msgWriter.setGroupHeadWord(group.getAvatarUrl());
            msgWriter.setShowHeader(group.isAllowJoin());
            msgWriter.setKeyword(group.getLinkUrl());

            msgWriter.setStatus(group.getExtra());
            msgWriter.setTotalCount(group.getRank());
            msgWriter.setSubtitle(group.getAlias());

        } else {
            String failedReason;
            if (TextUtils.isEmpty(noticeText))
                failedReason = service.getStringRes(R.string.modify_fail);
            else
                failedReason = noticeText;
            msgWriter.setLabel(failedReason);
        }
        msgWriter.setGroupId(group.getId());
        msgWriter.setNotifyEnabled(group.isHidden());
        msgWriter.setEditable(done);
        msgWriter.setStyle(identity);
        service.sendPM(msgWriter);
    }

    // Channels whose member list changed since the clients last got it, and those loading one.
    private final java.util.HashSet<Integer> changedMembers = new java.util.HashSet<Integer>();
    private final java.util.HashSet<Integer> loadingMembers = new java.util.HashSet<Integer>();

    /**
     * The ids are kept in a set, so marking a channel twice leaves one entry, and unmarking an
     * absent id does nothing.
     */
    public void setMembersChanged(int cid, boolean changed) {
        if (changed) {
            changedMembers.add(cid);
        } else {
            changedMembers.remove(cid);
        }
    }

    /**
     * The channel's members were updated (result 0 is success): the clients get the member list
     * and roles again (ChannelMessage 13).
     */
    public void updateMembers(int cid, java.util.List<Integer> memberIds, byte result) {
        // The member list and roles are always pushed again, and then the channel's changed mark
        // is cleared.
        pushCounterDetail(cid, result == 0);
        changedMembers.remove(cid);
    }

    /**
     * Marks or unmarks the channel id as loading. The set ignores duplicate marks.
     */
    public void setLoading(int cid, boolean loading) {
        if (loading) {
            loadingMembers.add(cid);
        } else {
            loadingMembers.remove(cid);
        }
    }

    public boolean isLoading(int cid) {
        return loadingMembers.contains(cid);
    }

    /** A group or channel is gone: its member state here is dropped. */
    public void removeGroup(int cid) {
        // Clears both the changed and loading marks for the id.
        changedMembers.remove(cid);
        loadingMembers.remove(cid);
    }

    /** The top message of a group or channel changed: the chat screens show it (sub 58). */
    public void updateTopMsg(int gid, String topMsgJson) {
        // Built with forSubCmd, unlike every other GroupInfoPM here, which uses forSubCmdType1. It
        // carries the top message as JSON text.
        GroupInfoPM pm = GroupInfoPM.forSubCmd(58);
        pm.setGroupId(gid);
        pm.setTopMsgJson(topMsgJson);
        service.sendPM(pm);
    }
}
