/*
 * Keeps one channel's profile, its members with their roles, and the rules for sorting and showing
 * it. Members live in two collections kept in step: userIds holds member order and roleMap each
 * member's role, and setMemberRole and removeMember change both together, while getUserRoles and
 * getAdminMap build views from them. compareOrder ranks channels by priority and then by last
 * activity, and writeTo fills a GroupInfoProcess row with channel values after the base class has
 * written its own. Several setters copy one value into other fields: setTitle also sets the name,
 * setOwner sets creator and host, and setMsgMod sets the message flag.
 */
package com.taltevan.objects;

import com.taltevan.bean.ChannelJsonBean;
import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.GroupInfoProcess;

import java.util.LinkedList;

/**
 * A channel (type 8): its profile, members and their roles (1 owner, 2 admin, 0 member).
 * publicState is 0 for a private channel and above 0 for a public one.
 */
public class ChannelObject extends BaseObject {
    private String channelName = "";
    private String title = "";
    private String displayName = "";
    private String description = "";
    private String channelUrl = "";
    private String inviteCode = "";
    private String linkNo = "";
    private String iconFile = "";
    private String iconWord = "";
    /** The text avatar's colour: red, green, blue. */
    private int[] iconColor = new int[3];
    private String extraText = "";
    private String topMsg = "";
    private int unreadTopMsg = 0;
    private byte[] payload;
    private int timeStamp = 0;
    private int creatorId = 0;
    private int owner = 0;
    private int level = 0;
    private int publicState = 0;
    private int hostUid = 0;
    private int myRole = 0;
    private int messageCount = 0;
    private int version = 0;
    private int priority = 0;
    private int sequence = 0;
    private int msgMod = 0;
    private boolean defaultMsgMod = false;
    private int memberType = 0;
    private int groupType = 0;
    private boolean locked = false;
    private boolean available = true;
    private ChannelJsonBean bean;
    private final LinkedList<Integer> userIds = new LinkedList<>();
    private final IndexedMap<Integer, Integer> roleMap = new IndexedMap<>();
    private final IndexedMap<Integer, Integer> adminList = new IndexedMap<>();

    /**
     * The kind is fixed at 8 here, so callers pass only the id.
     */
    public ChannelObject(CoService service, int objectId) {
        super(service, 8, objectId);
    }

    /** Channels sort by priority (higher first), then by last activity (newer first). */
    public int compareOrder(ChannelObject other) {
        // Example: with priorities 3 and 1, the priority-3 channel gets 1 - 3 = -2 and sorts
        // first; with equal priorities the newer last time gives a negative result and sorts
        // first.
        if (priority != other.priority) {
            return other.priority - priority;
        }
        return other.getLastTime() - getLastTime();
    }

    @Override
    public boolean matchesIdOrName(int category, String title) {
        // title is compared against lowercased names but is not lowered here, so letters only
        // match when the caller passes title in lowercase; the base match covers the id and the
        // name set by setTitle.
        return super.matchesIdOrName(category, title) || channelName.toLowerCase().contains(title);
    }

    /**
     * Adds what the channel's detail screen reads of it (ChannelDetailView.fillChannelData), from
     * the same fields as GroupInfoBackground.pushGroupProfile: my role (myRole), the head
     * (description), the link, the public type (level), the related group (version, extraText),
     * the note (channelName) and, for the chat screen, the owner as the host (creatorId).
     */
    @Override
    protected void writeTo(GroupInfoProcess info, int position, boolean create) {
        // The base writes first, then the channel values; the remind type is the byte set through
        // setMsgMod, and the host is creatorId, which setOwner fills.
        super.writeTo(info, position, create);
        info.setFlagA27(position, isLocked());
        info.setPermission(position, myRole);
        info.setHeadUrl(position, description);
        info.setLink(position, channelUrl);
        info.setPubType(position, level);
        info.setGroupId(position, version);
        info.setGroupName(position, extraText);
        info.setNote(position, channelName);
        info.setRemindType(position, getMsgFlag());
        info.setHostId(position, creatorId);
    }

    /** The member list arrived (its answer passes 0); version keeps the related group. */
    public void onChannelUpdated(int version) {
        // Only marks the channel available again; the version argument is not stored.
        this.available = true;
    }

    /** Lists uid as a member with this role; role 0 (a plain listing) keeps a role already known. */
    public void setMemberRole(int uid, int role) {
        // contains walks the whole list, so this method never lists a uid twice, and members keep
        // the order in which they were first seen.
        if (!userIds.contains(uid)) {
            userIds.add(uid);
        }
        // Example: setMemberRole(5, 2) then setMemberRole(5, 0) keeps role 2; a first
        // setMemberRole(7, 0) stores 0.
        if (role != 0 || !roleMap.containsKey(uid)) {
            roleMap.put(uid, role);
        }
    }

    public void removeMember(int uid) {
        // Integer.valueOf makes this remove the element equal to uid rather than the element at
        // index uid.
        userIds.remove(Integer.valueOf(uid));
        roleMap.remove(uid);
    }

    public void setIconColor(int[] iconColor) {
        // Keeps the caller's array itself, not a copy, so later changes to it show in
        // getIconColor.
        this.iconColor = iconColor;
    }

    /**
     * The live list: changes made through it do not touch roleMap, unlike setMemberRole and
     * removeMember.
     */
    public LinkedList<Integer> getUserIds() {
        return userIds;
    }

    public IndexedMap<Integer, Integer> getRoleMap() {
        return roleMap;
    }

    /** The role of each member, in member order. */
    public LinkedList<Integer> getUserRoles() {
        LinkedList<Integer> roles = new LinkedList<Integer>();
        // Walks userIds, not roleMap, so the result follows member order; a uid with no role entry
        // gives 0.
        for (Integer uid : userIds) {
            Integer role = roleMap.get(uid);
            roles.add(role == null ? 0 : role);
        }
        return roles;
    }

    /** The owner and admins (roles 1 and 2). */
    public IndexedMap<Integer, Integer> getAdminMap() {
        // A new map on each call, filled in roleMap's index order; members with role 0 are left
        // out.
        IndexedMap<Integer, Integer> admins = new IndexedMap<>();
        for (int i = 0; i < roleMap.size(); i++) {
            int role = roleMap.valueAt(i);
            if (role == 1 || role == 2) {
                admins.put(roleMap.keyAt(i), role);
            }
        }
        return admins;
    }

    public int getRoleCount() {
        return roleMap.size();
    }

    /**
     * Unlike getAdminMap, this returns the stored map and is not built from roleMap.
     */
    public IndexedMap<Integer, Integer> getAdminList() {
        return adminList;
    }

    public void setBean(ChannelJsonBean bean) {
        this.bean = bean;
    }

    /** The lock (lock_status, NotifyLockChannel), sent as frozen (pushGroupProfile); apart from publicState. */
    public boolean isLocked() {
        return locked;
    }

    public void setPublic(int publicState) {
        this.publicState = publicState;
    }

    public int getPublicState() {
        return publicState;
    }

    public boolean isTop() {
        // Any positive priority counts as pinned; priority is also the first key of compareOrder.
        return priority > 0;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Also sets the base name, which the base matchesIdOrName searches.
        setName(title);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    /** The channel's number in its link (link_No). */
    public String getUniqueCode() {
        return linkNo;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setLinkNo(String linkNo) {
        this.linkNo = linkNo;
    }

    public void setIconFile(String iconFile) {
        this.iconFile = iconFile;
    }

    public String getIconWord() {
        return iconWord;
    }

    public int[] getIconColor() {
        return iconColor;
    }

    public void setExtra(String extraText) {
        this.extraText = extraText;
    }

    public String getTopMsg() {
        return topMsg;
    }

    public void setTopMsg(String topMsg) {
        this.topMsg = topMsg;
    }

    public void setUnreadTopMsg(int unreadTopMsg) {
        this.unreadTopMsg = unreadTopMsg;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public int getCreatorId() {
        return creatorId;
    }

    /** The owner is also the host: the admin list reply's getHostUid and the chat's creatorId. */
    public void setOwner(int owner) {
        // One owner value fills three fields; a later setHostUid changes only hostUid, while
        // writeTo sends creatorId as the host.
        this.owner = owner;
        this.creatorId = owner;
        this.hostUid = owner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHostUid() {
        return hostUid;
    }

    public void setHostUid(int hostUid) {
        this.hostUid = hostUid;
    }

    public int getMyRole() {
        return myRole;
    }

    public void setMyRole(int myRole) {
        this.myRole = myRole;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setMsgMod(int msgMod) {
        this.msgMod = msgMod;
        // The flag holds only a byte: 300 becomes (byte) 300 = 44 while msgMod keeps 300, and
        // writeTo sends the byte as the remind type.
        setMsgFlag((byte) msgMod);
    }

    public void setDefaultMsgMod(boolean defaultMsgMod) {
        this.defaultMsgMod = defaultMsgMod;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setLocked(boolean locked) {
        // Kept apart from publicState; isLocked and writeTo read this value.
        this.locked = locked;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
