/*
 * Asks the server for the app icons of one board and applies the reply to that board's member
 * records. requestAppIcons gets the protocol object registered under 1936 from the handler, stores
 * the id in type, and sends it; onSend writes that single int. onRespond reads a path prefix, a
 * board type and an entry count, then updates one member attribute and its icon per entry and
 * sends an attention request for it. Once every entry is read, it sends the board state, sorts the
 * group, drops the cached chat image rows, clears the board and refreshes board info.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.AppIcon;
import com.taltevan.objects.ObjectAttribute;
import com.taltevan.objects.ObjectGroup;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.ObjectBoardBG;

import org.json.JSONObject;

public class AppIconProtocol extends BaseProtocol {
    /**
     * Id written by onSend; stays -1 until requestAppIcons sets it, and keeps the last value set
     * on this object.
     */
    private int type = -1;

    public AppIconProtocol(CoService service) {
        super(1936, service);
    }

    public static void requestAppIcons(CoService service, int corpId){
        final CCProtocolHandler ph = service.getProtocolHandler();
        // The cast holds only if the handler registered an AppIconProtocol under 1936.
        AppIconProtocol ap = (AppIconProtocol) ph.getCCProtocol(1936);
        ap.setType(corpId);
        ap.send();
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        pw.writeInt(type);
        return true;
    }

    @Override
    public void onRespond(PacketReader pr) {

        ObjectManager objectManager = m_service.getObjectManager();
        DatabaseManager ddm = m_service.getDataManager();
        ObjectBoardBG board = objectManager.getObjectBoardBG();

        // Reads must follow the reply layout exactly, or every later field is misread.
        String misc = pr.readText(); //the path prefix for the app icon
        int corpType = pr.readInt(); //corp type
        byte number = pr.readByte(); //club num

        // The board is made current and its group created before the loop, so getOrCreateMember
        // adds members to this board's group.
        board.setCurrentBoard(corpType);
        ObjectGroup boardAttr = board.getOrCreateGroup(corpType);

        for (int i = 0; i < number; ++i) {
            int clubID = pr.readInt();
            ObjectAttribute attr = boardAttr.getOrCreateMember(clubID);
            AppIcon icon = attr.getIcon();
            String iconName = pr.readString();
            // Byte is read only to keep the reader aligned with the next field.
            pr.readByte();
            // Bit 0 is the enable flag and bits 1 to 4 the visibility values; e.g. flag 0x0B
            // (binary 01011) gives enable 1 and vis {1, 0, 1, 0}.
            byte[] flag = toBitArray(pr.readByte());
            byte enable = flag[0];

            // Member 22 is always stored as disabled, whatever its flag bit says.
            if(clubID == 22) {
                enable = 0;
            }
            byte[] vis = {flag[1], flag[2], flag[3], flag[4]};
            // Only the first three visibility bits choose the mode; the fourth is stored with
            // setVisibility.
            int kinds = board.resolveMode(vis[0], vis[1], vis[2]);

            int appId = pr.readInt();
            String info = pr.readString();
            String iconUrl = "";
            String url = "";

            int order = 0;
            int gid = 0;
            // getInt throws when "order" is missing and getString when "logo" is missing; the
            // fields not yet read then keep their defaults (order 0, empty logo, gid 0).
            try {
                JSONObject obj = new JSONObject(info);
                order = obj.getInt("order");
                iconUrl = obj.getString("logo");
                gid = obj.optInt("gid", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Modes 0 and 1 use a local file path and delete the old file when the app id changes;
            // modes 2 and 3 keep the logo URL; any other mode sets neither.
            if (ArrayUtil.contains(kinds, new int[]{0, 1})) {
                if (icon.getAppId() != appId) {
                    board.deleteFile(icon.getIconPath());
                    icon.setAppId(appId);
                }
                String iconFileName = "an/app@" + clubID + "_" + objectManager.getObjectBoardBG().getUid() + ".png";
                url = misc + iconFileName;
                icon.setIconPath(url);
            } else if (ArrayUtil.contains(kinds, new int[]{2, 3})) {
                icon.setLogoUrl(iconUrl);
            }

            icon.setName(iconName);
            icon.setFlags(kinds);
            // Set for every mode, so modes 2 and 3 also record the new app id.
            icon.setAppId(appId);

            attr.setGid(gid);
            attr.setVisibility(vis[3]);
            attr.setOrder(order);
            attr.setEnabled(enable);
            // Sends one attention request per entry, with status 0 and attention 1.
            AttentionProtocol.requestAttention(m_service.getProtocolHandler(), clubID,
                    0, 1, corpType);
        }

        ObjectStateSender.sendState(corpType);

        // Sorting after the loop means every member's new order value is in place.
        CoService.getInstance().getObjectManager().getObjectBoardBG().getOrCreateGroup(corpType).sortMembers();
        if (ddm != null && ddm.getChatImageTable(corpType) != null) {
            ddm.getChatImageTable(corpType).removeItem(corpType);
            ddm.getChatImageTable(corpType).removeItems(corpType);
        }
        board.clearBoard(corpType);
        objectManager.getBoardInfoBG().refresh();
    }

    /**
     * Splits the five low bits of the flag byte into single values, lowest bit first.
     */
    private byte[] toBitArray(byte flag) {
        byte[] ret = new byte[5];
        for (int i = 0; i < 5; ++i) {
            ret[i] = (byte) ((flag >> i) & 1);
        }
        return ret;
    }
}
