/*
 * Holds one group's settings, its members grouped by role, per-user nicknames and a list of banned
 * member ids, and copies all of it into a GroupInfoProcess entry through writeTo. Members live in
 * memberMap, keyed by role, where each value is a GroupMember holding user ids, so hasMember,
 * getMemberTypeOf, getMemberCount and collectMemberIds each walk every role. Many setters write
 * the same field under different protocol names, so the last call wins whichever name it used:
 * groupId, publicType, verifyType, extra, inviteMode, visible, blocked, hidden, locked and
 * allowJoin each have more than one writer. setRemoved also flips the base class's active flag,
 * which isInvalid reads.
 */
package com.taltevan.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.SearchFilter;
import com.taltevan.misc.StringUtil;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SettingMessage;

import java.util.ArrayList;

/**
 * A group object. groupId holds the user's own member type in it (4 host, 3 manager, 2 member),
 * whichever name a caller sets it under (group type, role, my member type).
 */
public class Group extends BaseObject {

    private int groupId;
    private String intro = "";
    /**
     * Also written by setHistoryVisibleNum, and sent to the packet through setExtra.
     */
    private int extra;
    private String website;
    private int maxMembers;
    private int rank;
    private String alias;

    private int state = 0;
    private int ownerId = -1;
    private boolean pinned = false;
    private String displayName = "";
    private String signature = "";
    /**
     * Role to GroupMember. setMemberRole creates a role entry together with its first user, and
     * removeMember drops a role that its removal leaves empty.
     */
    private IndexedMap<Integer, GroupMember> memberMap = null;
    /**
     * User id to that user's nickname in this group. getNicknameOrDefault and writeTo look up the
     * signed-in user's id here.
     */
    private IndexedMap<Integer, String> nicknames = null;
    private boolean muted = false;
    private boolean admin = false;
    /**
     * Sent as the host id in writeTo, and also overwritten by setMinifyId.
     */
    private int inviteMode = 0;
    private boolean visible = true;
    private boolean locked = false;
    /**
     * Set through setSendLimit. readFlagByte and writeFlagByte treat it as a user id and look that
     * user up, except for the default -1 and the value 2, where no lookup happens.
     */
    private int sourceType = -1;
    private int rankId = -1;
    private boolean blocked = false;
    private String nickname = "";
    private boolean allowJoin = true;
    /**
     * Holds the caller's array reference as given and goes out as the group head colours in
     * writeTo.
     */
    private int[] memberTypes;
    private String avatarUrl;

    private boolean hidden = false;
    /**
     * Created in the constructor and never reassigned, so it is non-null for any constructed
     * group. addMemberId and removeMemberId change it one id at a time, and setBanId replaces its
     * whole content.
     */
    private ArrayList<Integer> memberIds;
    private boolean readOnly = false;

    /**
     * Returns 0 without any lookup when sourceType is -1 or 2. Otherwise it reads the flag from
     * the user whose id is sourceType.
     */
    private byte readFlagByte() {
        if (sourceType != -1 && sourceType != 2) {
            return service.getObjectManager().getUser(sourceType).getFlagByte();
        }
        return 0;
    }

    /**
     * Follows the same sourceType rule as readFlagByte. For -1 or 2 the given flag is dropped
     * without being stored anywhere.
     */
    public void writeFlagByte(byte flag) {
        if (sourceType != -1 && sourceType != 2) {
            service.getObjectManager().getUser(sourceType).setFlagByte(flag);
        }
    }

    /**
     * The members banned from speaking (the ban replies add and remove them here, and the member
     * list marks them); the members themselves are kept by role (setMemberRole).
     */
    public ArrayList<Integer> getMemberIdList() {
        return memberIds;
    }

    public void clearMemberIds() {
        memberIds.clear();
    }

    public void addMemberId(int id) {
        memberIds.add(id);
    }

    public void removeMemberId(int id) {
        memberIds.remove(Integer.valueOf(id));
    }

    public void setRole(int role) {
        this.groupId = role;
    }

    public int getRole() {
        return groupId;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The name of the member role rankId in this group, or fallback when it has none. */
    public String getRankName(int rankId, String fallback) {
        GroupMember member = memberMap.get(rankId);
        return member != null ? member.getName() : fallback;
    }

    /**
     * Adds userId under role and creates that role's GroupMember on first use. Other roles are not
     * touched, so a user already filed under another role stays there as well.
     */
    public void setMemberRole(int role, int userId) {
        GroupMember group = memberMap.get(role);
        if (group == null) {
            group = new GroupMember(service, role);
            memberMap.put(role, group);
        }
        group.addUser(userId);
    }

    /**
     * Drops the nickname, then removes the user from the first role that reports holding them and
     * stops. The break also keeps the loop from reading past the index shifted by removeAt. A user
     * listed under two roles stays in the later one.
     */
    public void removeMember(int userId) {
        nicknames.remove(userId);
        for (int i = 0; i < memberMap.size(); i++) {
            GroupMember group = memberMap.valueAt(i);
            if (group.removeUser(userId)) {
                if (group.getItemCount() == 0) {
                    memberMap.removeAt(i);
                }
                AppLog.debug("NsCoGroupMemberManager 企业群成员被移除");
                break;
            }
        }
    }

    /**
     * Stops at the first role that holds the user. An empty memberMap gives false.
     */
    public boolean hasMember(int userId) {
        boolean found = false;
        for (int i = 0; i < memberMap.size(); i++) {
            GroupMember groups = memberMap.valueAt(i);
            if (groups.containsUser(userId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void removeMemberEntry(int userId) {
        memberMap.remove(userId);
    }

    /**
     * Flattens the roles in memberMap order, with each role's users in GroupMember order. A user
     * held by two roles appears twice.
     */
    public ObjectList<Integer> collectMemberIds() {
        ObjectList<Integer> list = new ObjectList<>();
        for (int i = 0; i < memberMap.size(); i++) {
            GroupMember group = memberMap.valueAt(i);
            for (int j = 0; j < group.getItemCount(); j++) {
                list.add(group.getUserAt(j));
            }
        }
        return list;
    }

    // Members of role 2 map to 3, all others to 2
    public IndexedMap<Integer, Integer> mapMemberRoles() {
        // The result is keyed by user id. A user in several roles keeps the value from the last
        // role visited, because put overwrites the earlier one.
        IndexedMap<Integer, Integer> map = new IndexedMap<>();
        for (int i = 0; i < memberMap.size(); i++) {
            GroupMember group = memberMap.valueAt(i);
            int type = 3;
            for (int j = 0; j < group.getItemCount(); j++) {
                if (group.getRole() == 2) {
                    type = 3;
                } else {
                    type = 2;
                }
                map.put(group.getUserAt(j), type);
            }
        }
        return map;
    }

    public IndexedMap<Integer, GroupMember> getMemberMap() {
        return memberMap;
    }

    public IndexedMap<Integer, String> getNicknames() {
        return nicknames;
    }

    public void setNickname(int key, String value) {
        nicknames.put(key, value);
    }

    public void clearNicknames() {
        nicknames.clear();
    }

    public String getNickname(int key) {
        return nicknames.get(key);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public byte[] getRawBytes() {
        return null;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public int getRankId() {
        return rankId;
    }

    /**
     * Sends setting 9 with the group kind as target. The content comes from resolveValue at send
     * time: for example, rankId 5 and nickname Ann give "5,Ann".
     */
    public void sendRankUpdate() {
        SettingMessage request = SettingMessage.create(9);
        request.setTarget(kind);
        request.setContent(resolveValue(rankId, getNicknameOrDefault()));
        service.sendPM(request);
    }

    /**
     * Looks up the signed-in user's id in nicknames. When that entry is null or empty, it falls
     * back to the current user's own name.
     */
    public String getNicknameOrDefault() {
        String nick = getNickname(CoService.getInstance().getUserSession().userId);
        if (TextUtils.isEmpty(nick)) {
            nick = CoService.getInstance().getCurrentUser().getName();
        }
        return nick;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setOwnerId(int sender) {
        ownerId = sender;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setSendLimit(int value) {
        sourceType = value;
    }

    public int getSendLimit() {
        return sourceType;
    }

    /**
     * Compares this group's sortKey with the other group's name through StringUtil.compare.
     * GroupCategory relies on it both for ordered insertion and for sorting.
     */
    public int compareByGroup(Group g) {
        return StringUtil.compare(sortKey, g.getName());
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setAdmin(boolean isAdmin) {
        admin = isAdmin;
    }

    public boolean isAdmin() {
        return admin;
    }

    // The public type (3 info open to outsiders, 2 not) and the verify type (0 anyone may join,
    // 1 after approval, 2 nobody) arrive under several names: level / allow mark / public type
    // and order / verify mark / verify mode.
    public void setLevel(int level) {
        this.publicType = level;
    }

    public int getLevel() {
        return publicType;
    }

    public boolean isAllowJoin() {
        return allowJoin;
    }

    public void setAllowJoin(boolean allowJoin) {
        this.allowJoin = allowJoin;
    }

    public void setOrder(int order) {
        this.verifyType = order;
    }

    public int getOrder() {
        return verifyType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setInviteMode(int inviteMode) {
        this.inviteMode = inviteMode;
    }

    public int getInviteMode() {
        return inviteMode;
    }

    /**
     * Builds the three collections here, so members, nicknames and banned ids start empty rather
     * than null.
     */
    public Group(CoService service, int kind, int gid) {
        super(service, kind, gid);
        memberMap = new IndexedMap<>();
        nicknames = new IndexedMap<>();
        memberIds = new ArrayList<>();
    }

    @Override
    protected boolean isInvalid() {
        // A group becomes invalid once it is no longer active, which setRemoved(true) brings
        // about.
        return !isActive();
    }

    @Override
    public void writeTo(GroupInfoProcess info, int position, boolean create) {
        // Base fields go first, then this group's state into slot position. Several slots carry
        // the same value: groupId goes out as role, my member type and permission; publicType as
        // level and state flag; getNote as material and note.
        super.writeTo(info, position, create);
        info.setPinned(position, pinned);
        info.setDisplayName(position, displayName);
        info.setOwnerId(position, ownerId);
        info.setAdmin(position, admin);
        info.setBlocked(position, blocked);
        info.setVisible(position, visible);
        info.setLocked(position, locked);
        info.setRole(position, groupId);
        info.setHostId(position, inviteMode);
        info.setLevel(position, publicType);
        info.setSourceType(position, sourceType);
        // The self nickname is this group's nickname for the signed-in user, or that user's name
        // from the object manager when empty. The remark sent further down uses the raw entry
        // without this fallback.
        int uid = CoService.getInstance().getUserSession().userId;
        String nickname = nicknames.get(uid);
        if (TextUtils.isEmpty(nickname)) {
            nickname = CoService.getInstance().getObjectManager().getUser(uid).getName();
        }
        info.setSelfNickname(position, nickname);
        info.setFlagByte(position, readFlagByte());
        info.setNicknameText(position, this.nickname);
        info.setGroupHeadRgb(position, memberTypes);
        info.setGroupHeadWord(position, avatarUrl);
        info.setIntro(position, intro);
        info.setExtra(position, extra);
        info.setReadOnly(position, readOnly);
        info.setAllowJoin(position, allowJoin);
        info.setWebsite(position, website);
        info.setMaxMembers(position, maxMembers);
        info.setOrder(position, verifyType);
        info.setRank(position, rank);
        info.setAlias(position, alias);
        info.setGroupType(position, kind);
        // What the group's info page shows.
        info.setGroupName(position, getName());
        info.setHeadUrl(position, headUrl);
        info.setMyMemberType(position, groupId);
        info.setGroupUrl(position, linkUrl);
        info.setMyRemark(position, nicknames.get(uid));
        // Remarks are allowed exactly when locked is false, and locked is what setShowRemark
        // writes.
        info.setMemberRemarkAllowed(position, !locked);
        info.setMaterial(position, getNote());
        // What the group material screen reads of the same group: the material and my member type.
        info.setNote(position, getNote());
        info.setPermission(position, groupId);
        info.setMsgType(position, getMsgFlag());
        info.setStateFlag(position, publicType);
        info.setRestricted(position, frozen);
        info.setShowMemberInfo(position, showMemberList);
    }

    /**
     * Builds the packet with create set to false.
     */
    public GroupInfoProcess buildPacket() {
        return build(false);
    }

    @Override
    public boolean matches(int category, @NonNull String title) {
        // Matches when the title is the group id as decimal text, for example id 1024 and title
        // "1024". Otherwise it falls back to the base matching.
        return title.equals(getId() + "") || super.matches(category, title);
    }

    @Override
    public boolean acceptsFilter(SearchFilter filter) {
        // Accepted only by filters whose ordinary-group flag is set.
        return filter.mIsAcceptNorGroup;
    }

    public int[] getMemberTypes() {
        return memberTypes;
    }

    public void setMemberTypes(int[] memberTypes) {
        this.memberTypes = memberTypes;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNicknameText() {
        // Null and empty both come back as "".
        return TextUtils.isEmpty(nickname) ? "" : nickname;
    }

    public void setNicknameText(String nickname) {
        this.nickname = nickname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        // Stores a fixed address prefix followed by intro, or "" for null or empty input. getIntro
        // returns the prefixed form, so passing its result back here would add the prefix a second
        // time.
        this.intro = TextUtils.isEmpty(intro) ? "" : "chat.example/group/" + intro;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    // Profile and settings the group protocols fill in.
    private int status = 0;
    private int gender = 0;
    private int score = 0;
    private int coFlag = 0;
    private int verifyType = 0;
    private String linkUrl = "";
    private String headUrl = "";
    private int headId = 0;
    private int minifyId = 0;
    private int[] ids;
    private int categoryId = -1;
    private int enterpriseId = 0;
    private byte tag = 0;
    private int publicType = 0;
    private int watermarkField = -1;
    private int totalPage = 0;
    private String banId = "";
    private boolean inChannel = false;
    private boolean frozen = false;
    private boolean removed = false;
    private boolean backEnabled = false;
    private boolean joinEnabled = false;
    private boolean noteable = false;
    private boolean showMemberList = false;

    /** The content of a rank setting: the rank id and the nickname, comma separated. */
    private String resolveValue(int rankId, String nickname) {
        return rankId + "," + nickname;
    }

    /** The role of userId in this group, or -1 when not a member. */
    public int getMemberTypeOf(int userId) {
        // Returns the role of the first GroupMember holding the user, in memberMap order.
        for (int i = 0; i < memberMap.size(); i++) {
            GroupMember group = memberMap.valueAt(i);
            if (group.containsUser(userId)) {
                return group.getRole();
            }
        }
        return -1;
    }

    /**
     * Sums the users of all roles, so a user in two roles counts twice. An empty map gives 0.
     */
    public int getMemberCount() {
        int count = 0;
        for (int i = 0; i < memberMap.size(); i++) {
            count += memberMap.valueAt(i).getItemCount();
        }
        return count;
    }

    /** The group's info changed: clients are told. */
    public void onInfoUpdated() {
        service.refreshObject(this);
    }

    /** Writes the group to the database. */
    public void save() {
        service.getObjectManager().replaceGroup(getId());
    }

    public int getGroupType() {
        return groupId;
    }

    public void setGroupType(int groupType) {
        this.groupId = groupType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGender() {
        return gender;
    }

    public int getScore() {
        return score;
    }

    public int getCoFlag() {
        return coFlag;
    }

    public int getMyMemberType() {
        return groupId;
    }

    public void setMyMemberType(int myMemberType) {
        this.groupId = myMemberType;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyMode(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    /** The group's host, as the detail query gives it (kept with the invite mode, as a member-role reply does). */
    public void setMinifyId(int minifyId) {
        this.minifyId = minifyId;
        this.inviteMode = minifyId;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }

    public void setVerifyMark(byte verifyMark) {
        this.verifyType = verifyMark;
    }

    public void setAllowMark(byte allowMark) {
        this.publicType = allowMark;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public void setWatermarkField(int watermarkField) {
        this.watermarkField = watermarkField;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /** The history new members see (the range the settings page shows). */
    public void setHistoryVisibleNum(int historyVisibleNum) {
        this.extra = historyVisibleNum;
    }

    /** The banned members as the detail query gives them, comma separated. */
    public void setBanId(String banId) {
        // Keeps the raw text and rebuilds memberIds from it, trimming entries and skipping blanks,
        // so " 7, ,12" yields 7 and 12. A non-numeric entry throws NumberFormatException after the
        // list was cleared and partly refilled. A null banId throws once the list has been
        // cleared.
        this.banId = banId;
        memberIds.clear();
        for (String id : banId.split(",")) {
            if (!id.trim().isEmpty()) {
                memberIds.add(Integer.parseInt(id.trim()));
            }
        }
    }

    public void setInChannel(boolean inChannel) {
        this.inChannel = inChannel;
    }

    /** Whether members may chat privately (read back as isVisible). */
    public void setContactChat(boolean contactChat) {
        this.visible = contactChat;
    }

    /** Whether only the owner and managers speak (read back as isBlocked). */
    public void setBanned(boolean banned) {
        this.blocked = banned;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setRemoved(boolean removed) {
        // Also sets the base active flag to the opposite value, so a removed group reports
        // isInvalid.
        this.removed = removed;
        setActive(!removed);
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void setJoinEnabled(boolean joinEnabled) {
        this.joinEnabled = joinEnabled;
    }

    public void setNoteable(boolean noteable) {
        this.noteable = noteable;
    }

    /** Whether new members are announced (read back as isHidden). */
    public void setNotifyAll(boolean notifyAll) {
        this.hidden = notifyAll;
    }

    /** Whether new members are shown (read back as isAllowJoin). */
    public void setShowMemberList(boolean showMemberList) {
        // writeTo sends both copies, one as allow join and one as show member info.
        this.showMemberList = showMemberList;
        this.allowJoin = showMemberList;
    }

    /** Whether members set their own remarks (read back as isLocked). */
    public void setShowRemark(boolean showRemark) {
        this.locked = showRemark;
    }
}
