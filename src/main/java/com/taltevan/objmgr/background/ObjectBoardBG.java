/*
 * Keeps object groups keyed by id and reports them to clients as board messages. Groups are
 * created on demand by getOrCreateGroup and read by sendGroupInfo, sendGroupSelection and
 * sendGroupMembers. save writes their members into a table per key, and clean empties them. A
 * handler for message type 32 routes client requests: sub-commands 0 and 10 send a group's
 * members, 14 resets a group's current object, and 8 asks for a content URL together with the
 * position of a chat message. setBoardImages forwards an image list as a sub-command 1 message,
 * and currentBoard, set through setCurrentBoard, goes into both group info builders.
 */
package com.taltevan.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.core.FileUtils;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.BoardImage;
import com.taltevan.objects.ObjectAttribute;
import com.taltevan.objects.ObjectGroup;
import com.taltevan.processPM.BoardMessage;
import com.taltevan.protocol.AppIconProtocol;
import com.taltevan.protocol.ObjectStateSender;
import com.taltevan.protocol.WebUrlProtocol;

import java.io.File;
import java.util.List;

public class ObjectBoardBG extends BackgroundMgr {

    /**
     * Groups keyed by their id; the info and selection messages address groups by position, so
     * slot i in a message is the i-th value of this map.
     */
    private IndexedMap<Integer, ObjectGroup> groups = new IndexedMap<>();

    /**
     * Last list passed to setBoardImages, held by reference, so clean clears the caller's list
     * object itself.
     */
    private ObjectList<BoardImage> boardImages = null;

    public ObjectBoardBG(CoService service) {
        super(service);
    }

    /** The group info message that sendGroupInfo sends, built for a caller to send. */
    public BoardMessage buildGroupInfo() {
        // Unlike sendGroupInfo, an empty map still yields a message, with a group count of 0 and
        // no first count, so a caller always gets something to send.
        BoardMessage info = BoardMessage.create(13);
        int count = groups.size();
        info.setGroupCount(count);
        info.setIntArg(0, currentBoard);
        if (count > 0) {
            // The first count is the number of type-1 members of the group at position 0 only; the
            // per-group slots below carry type-0 counts.
            info.setFirstCount(groups.valueAt(0).countMembersByType(1));
        }
        for (int i = 0; i < count; i++) {
            ObjectGroup group = groups.valueAt(i);
            if (group == null) continue;
            info.setOwnerIdAt(i, group.getOwnerId());
            info.setIntAt(i, group.countMembersByType(0));
        }
        return info;
    }

    /**
     * Fills the same fields as buildGroupInfo, but sends nothing when there are no groups, and
     * sends through sendPMForce.
     */
    public void sendGroupInfo() {
        BoardMessage info = BoardMessage.create(13);
        int count = groups.size();
        if (count == 0)
            return;
        // Position 0 exists here because the empty case returned above.
        info.setFirstCount(groups.valueAt(0).countMembersByType(1));
        info.setGroupCount(count);
        // The clients' front board (the company AppIconProtocol filled last).
        info.setIntArg(0, currentBoard);
        for (int i = 0; i < count; i++) {
            ObjectGroup group = groups.valueAt(i);
            if (group == null) continue;
            info.setOwnerIdAt(i, group.getOwnerId());
            info.setIntAt(i, group.countMembersByType(0));
        }
        m_service.sendPMForce(info);
    }

    public void sendGroupSelection() {
        // Reports for each group position whether a current object is set: only an id above 0
        // counts, so both 0 and the -1 written by sub-command 14 read as unselected. Nothing is
        // sent when there are no groups.
        BoardMessage selection = BoardMessage.create(14);
        int count = groups.size();
        if (count == 0) return;
        selection.setGroupCount(count);
        for (int i = 0; i < count; i++) {
            ObjectGroup group = groups.valueAt(i);
            selection.setOwnerIdAt(i, group.getOwnerId());
            selection.setSelectedAt(i, group.getCurrentId() > 0);
        }
        m_service.sendPMForce(selection);
    }

    /**
     * Never returns null: a missing id gets a new empty group that stays in the map, so callers
     * that only read, such as sendGroupMembers and getGroupAttribute, still add entries.
     */
    @NonNull
    public ObjectGroup getOrCreateGroup(int groupId) {
        ObjectGroup group = groups.get(groupId);
        if (group == null) {
            group = new ObjectGroup(groupId);
            groups.put(groupId, group);
        }
        return group;
    }

    public List<ObjectGroup> getGroupList() {
        return groups == null ? null : groups.values();
    }

    /**
     * Creates both the group and the member when absent, so asking for an attribute registers it.
     */
    @NonNull
    public ObjectAttribute getGroupAttribute(int groupId, int attrId) {
        ObjectGroup group = getOrCreateGroup(groupId);
        return group.getOrCreateMember(attrId);
    }

    /**
     * Derives the head file name from the last path segment: for a path ending in /abc the file is
     * h_abc inside the U_HEAD directory, and it is deleted only when it exists.
     */
    public void removeHeadFile(String imageDirPath) {
        int pos = imageDirPath.lastIndexOf('/');
        String headFileName = "";
        if (pos != -1) headFileName = "h_" + imageDirPath.substring(pos + 1);
        String headPath = m_service.getStorageManager().getDirectory("U_HEAD") + headFileName;
        File file = new File(headPath);
        if (file.exists()) FileUtils.deleteFile(headPath);
    }

    /**
     * Picks the picture size from the screen scale: a scale up to 1 gives 480, up to 2 gives 720,
     * and anything larger gives 1080.
     */
    public int getMaxPicSize() {
        return ScreenInfo.getPicScale() <= 1 ? 480 : (ScreenInfo.getPicScale() <= 2) ?
                720 : 1080;
    }

    /*************************************** Message Handlers****************************************/
    @Override
    public void registerActivityMsgHandlers() {
        // Requests of type 32 arrive as bundles and are rebuilt into a BoardMessage; sub-commands
        // not listed fall through the switch with no reply.
        m_service.addMessageHandler(32, new MessageHub.MessageHandler() {

            @Override
            public void handle(Message msg) {
                BoardMessage bdMsg = BoardMessage.fromBundle(msg.getData());
                switch (bdMsg.getSubCMD()) {
                    case 0: {
                        int parentId = bdMsg.getIntArg(0);
                        sendGroupMembers(parentId);
                        break;
                    }

                    case 14: { // reset the group's current object and state
                        int parentId = bdMsg.getIntArg(0);
                        String objID = bdMsg.getStringArg(0);
                        boolean interrupt = bdMsg.getFlagArg(0);
                        // The object state goes out first; then the group drops its current id,
                        // member 2 loses its string and bytes, and the selection message tells
                        // clients the group is unselected.
                        ObjectStateSender.sendObjectState(parentId, objID, interrupt);

                        // The group is fetched through the object manager instead of this.groups,
                        // and it is created when missing.
                        ObjectGroup group = m_service.getObjectManager().getObjectBoardBG().getOrCreateGroup(parentId);
                        group.setCurrentId(-1);
                        ObjectAttribute state = group.getOrCreateMember(2);
                        state.setStringValue(null);
                        state.setBytesValue(null);
                        sendGroupSelection();
                        break;
                    }

                    case 8: {
                        int ownerId = bdMsg.getGroupId();
                        String avatarPath = bdMsg.getUrl();
                        // Stays -1 when there is no fingerprint, no current chat or no message
                        // with that fingerprint in the current chat's list; otherwise it is that
                        // message's position.
                        int index = -1;
                        String fingerprint = bdMsg.getFingerprint();
                        if (!TextUtils.isEmpty(fingerprint)) {
                            String chatSessionId = m_service.getChatMsgManager().getCurrentChatId();
                            if (!TextUtils.isEmpty(chatSessionId)) {
                                ChatMessage chatMessage = m_service.getChatMsgManager()
                                        .getChatList(chatSessionId)
                                        .getByFingerprint(fingerprint);
                                if (chatMessage != null) {
                                    index = chatMessage.getPosition();
                                }
                            }
                        }
                        WebUrlProtocol.requestContentUrl(m_service, ownerId, avatarPath, index);
                        break;
                    }
                    // Same action as sub-command 0.
                    case 10: {
                        int parentId = bdMsg.getIntArg(0);
                        sendGroupMembers(parentId);
                        break;
                    }
                }
            }
        });
    }

    public void sendGroupMembers(int parentId) {
        // The server request and the local send are independent: an empty group triggers
        // requestAppIcons, and the members and group info are still sent whenever canAccess
        // allows, even while the group is empty.
        ObjectGroup group = getOrCreateGroup(parentId);
        // A board not loaded yet is asked of the server; its reply sends the members.
        if (group.getMembers().isEmpty()) {
            AppIconProtocol.requestAppIcons(m_service, parentId);
        }
        if (group.canAccess(parentId)) {
            group.sendMembers();
            sendGroupInfo();
        }
    }

    /**
     * Back takes precedence: back 1 gives 3; otherwise login 1 with enter 1 gives 2, login 1 alone
     * gives 1, and any other login value gives 0. Only the value 1 counts as set, so a flag of 2
     * acts like 0.
     */
    public int resolveMode(byte byteLogin, byte byteEnter, byte byteBack) {
        return byteBack == 1 ? 3 : (
                byteLogin == 1 ?
                        (byteEnter == 1 ? 2 : 1)
                        : 0
        );
    }

    /**
     * Stores the list and sends sub-command 1 with one slot per image, holding name, URL and flag
     * at the same index. It goes through sendPM, not sendPMForce.
     */
    public void setBoardImages(ObjectList<BoardImage> boardImages) {
        this.boardImages = boardImages;
        StringBuilder appBoardImages;

        // Tablets get the large URL and other devices the small one; the same choice is written to
        // the debug log.
        boolean isTablet = ScreenInfo.isTablet(m_service);
        BoardMessage info = BoardMessage.create(1);
        int count = this.boardImages.size();
        info.setCount(count);
        appBoardImages = new StringBuilder("appBoardImages, " + "WebAppListBG, " + "isTablet= " + isTablet);
        for (int i = 0; i < count; i++) {
            BoardImage image = this.boardImages.get(i);
            info.setNameAt(i, image.getName());
            info.setUrlAt(i, isTablet ? image.getLargeUrl() : image.getSmallUrl());
            appBoardImages.append(
                    ", " +
                            "[i= " + i +
                            ", imageUrl= " + (isTablet ? image.getLargeUrl() : image.getSmallUrl()) +
                            "]"
            );
            info.setIntAt(i, image.getFlag());
        }
        TaltevanLog.debug(appBoardImages.toString());

        m_service.sendPM(info);
    }

    /**
     * Only empties a group that already exists; unknown ids are not created here.
     */
    public void clearGroup(int groupId) {
        ObjectGroup group = groups.get(groupId);
        if (group != null)
            group.clearMembers();
    }

    @Override
    public void clean() {
        // Dropping the groups means later calls rebuild them empty through getOrCreateGroup.
        if (groups != null) {
            groups.clear();
        }
        if (boardImages != null)
            boardImages.clear();
    }

    // The company whose board AppIconProtocol filled last (the clients' front board).
    private int currentBoard = 0;

    /**
     * Read as int argument 0 by buildGroupInfo and sendGroupInfo.
     */
    public void setCurrentBoard(int companyId) {
        currentBoard = companyId;
    }

    /** The logged-in user's id (part of the app icon file names). */
    public int getUid() {
        return m_service.getUserSession().userId;
    }

    /** Deletes a stale icon file; an empty path or a missing file is ignored. */
    public void deleteFile(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            FileUtils.deleteFile(path);
        }
    }

    /** The company's board changed: its members go to the clients again. */
    public void clearBoard(int companyId) {
        // Only calls sendMembers on the group, creating the group when absent.
        getOrCreateGroup(companyId).sendMembers();
    }

    /** Writes every member of every company board into its company table. */
    public void save() {
        // Groups are visited by position, and the table is looked up with the key at that
        // position; a null group or a missing table skips just that entry. Each member is put into
        // the table first and then saved itself.
        for (int i = 0; i < groups.size(); i++) {
            ObjectGroup group = groups.valueAt(i);
            com.taltevan.db.AccessChecker table = m_service.getDataManager().getChatImageTable(groups.keyAt(i));
            if (group == null || table == null) {
                continue;
            }
            for (ObjectAttribute attr : group.getMembers()) {
                table.putAttribute(attr);
                attr.save();
            }
        }
    }
}
