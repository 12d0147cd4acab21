/*
 * Fetches names for lists of ids and writes them into the ObjectManager. The static senders put
 * the id list, and for friends the at-key and flag, on the single registered instance and then
 * send; onSend writes a short count followed by each id as an int. onRespond reads a leading type
 * byte and fills enterprise names (5), friend names, nicknames and enterprise memberships (1),
 * group names (4) or contact names (2). The fields are shared by all senders, so a new send
 * overwrites what an earlier one set.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.GroupCategory;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QueryNickNamesProtocol extends BaseProtocol2 {

    /**
     * The ids onSend writes; set by every sender before its send.
     */
    private ObjectList<Integer> callback;
    private int companyId;
    /**
     * atKey and atFlag are read only when a friend-name reply lists no names and the id is 7.
     */
    private String atKey = null;
    private boolean atFlag = true;

    public QueryNickNamesProtocol(CoService service) {
        super(1844, service);
    }

    private static QueryNickNamesProtocol getInstance() {
        return (QueryNickNamesProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1844);
    }

    /**
     * Sends with 1 and 7; respondQueryFriendName refreshes the mention view for atKey when it gets
     * 7 with an empty list.
     */
    public static void sendQueryFriendNames(String atKey, boolean flag, ObjectList<Integer> callback) {
        QueryNickNamesProtocol obj = getInstance();
        obj.callback = callback;
        obj.atKey = atKey;
        obj.atFlag = flag;
        obj.send(1, 7);
    }

    /**
     * The caller picks the second send value; first is 1 as for plain friend names.
     * callback.size() is logged, so callback must not be null.
     */
    public static void sendQueryFriendNamesForCompany(ObjectList<Integer> callback,int enterpriseId,int subCmd) {
        QueryNickNamesProtocol obj = getInstance();
        obj.callback = callback;
        obj.companyId = enterpriseId;
        TaltevanLog.wtf("companyContact~","NsQueryNickNamesByUids(sendNsQueryFriendNamesForCompanyContact) : "+callback.size() + " , "+subCmd +" , "+enterpriseId);
        obj.send(1, subCmd);
    }

    /**
     * Sends sub 5 with the ids; a type-5 reply writes names into group categories and enterprises.
     */
    public static void sendQueryEnterpriseName(ObjectList<Integer> callback) {
        QueryNickNamesProtocol obj = getInstance();
        obj.callback = callback;
        TaltevanLog.wtf("companyContact~","NsQueryNickNamesByUids(sendNsQueryEnterpriseName) : "+callback.size());
        obj.send(5);
    }

    /**
     * Subs 1, 2, 4 and 5 share one layout: callback [10, 20] becomes short 2, int 10, int 20. Any
     * other sub writes no body and still returns true.
     */
    @Override
    public boolean onSend(int subCmd, PacketWriter output) {
        switch (subCmd) {
            case 1:
            case 2:
            case 4:
            case 5:
                int n = callback.size();
                output.writeShort(n);
                for (int i = 0; i < n; i++) {
                    int objId = callback.get(i);
                    output.writeInt(objId);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onRespond(int subCmd, PacketReader input) {
        ObjectManager om = m_service.getObjectManager();
        // The branch is chosen by this byte, not by subCmd; an unknown type reads nothing more.
        byte type = input.readByte();
        TaltevanLog.info("companyContact~","NsQueryNickNamesByUids(onRespond) : "+subCmd+" , "+type);
        switch (type) {
            // Each entry is int enterprise id then string name; the name goes to the group
            // category, which is saved, and to the enterprise, and all ids go to one
            // updateGroupCategories call.
            case 5:
                LinkedList<Integer> groupCategoryList = new LinkedList<>();
                int entNum = input.readShort();
                for (int i = 0; i < entNum; i++) {
                    int enterpriseId = input.readInt();
                    String entName = input.readString();
                    GroupCategory gc = om.getGroupCategory(enterpriseId);
                    gc.setName(entName);
                    m_service.saveGroupCategory(gc);
                    om.getEnterprise(enterpriseId).setName(entName);
                    groupCategoryList.add(enterpriseId);
                }
                om.updateGroupCategories(groupCategoryList);
                break;
            case 1:
                respondQueryFriendName(subCmd,input);
                break;
            case 4:
                // Entries for unknown groups are still read, so the reader stays aligned, but
                // their names are dropped.
                int size = input.readShort();
                for (int i = 0; i < size; i++) {
                    int groupId = input.readInt();
                    String nick = input.readString();
                    if (om.hasGroup(groupId)) {
                        om.getGroup(groupId).setName(nick);
                    }
                }
                break;
            case 2:
                // As for groups, names are applied only to contacts the ObjectManager already has.
                int num = input.readShort();
                for (int i = 0; i < num; i++) {
                    int uin = input.readInt();
                    String name = input.readString();
                    if (om.hasContactInfo(uin)) {
                        om.getContact(uin).setName(name);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Each entry is int uin, string name, string nickname, byte enterprise count, then that many
     * int id and string name pairs.
     */
    private void respondQueryFriendName(int id,PacketReader input) {
        ObjectManager om = m_service.getObjectManager();
        List<Integer> allFriendList=new ArrayList<>();
        long time=System.currentTimeMillis();
        int num = input.readShort();
        for (int i = 0; i < num; i++) {
            int uin = input.readInt();
            allFriendList.add(uin);
            String name = input.readString();
            String snickName = input.readString();
            ContactInfo2 o = om.getContact(uin);
            o.setName(name);
            o.setNickname(snickName);
            // Memberships are rebuilt from the reply; getEnterprise is asked first and a new
            // EnterpriseInfo is built only when it returns null.
            o.clearEnterprises();
            byte enterpriseCount = input.readByte();
            for (int j = 0; j < enterpriseCount; j++) {
                int enterpriseId = input.readInt();
                String entName = input.readString();
                EnterpriseInfo info = o.getEnterprise(enterpriseId);
                if (info == null) {
                    info = new EnterpriseInfo(uin, enterpriseId);
                }
                info.setName(entName);
                o.addEnterprise(info);
            }
        }
        // updateFriends runs once with every listed uin, and its duration is logged.
        if (num>0){
            TaltevanLog.verbose( "NsQueryNickNamesByUids,start replaceName,time:"+time);
            om.updateFriends(allFriendList);
            long time1=System.currentTimeMillis();
            TaltevanLog.verbose( "NsQueryNickNamesByUids,end replaceName,time:"+time1);
            TaltevanLog.info("NsQueryNickNamesByUids,all time："+ (time1 - time) + "ms , " + num);
        }else{
            TaltevanLog.info("debugTest","NsQueryNickNamesByUids(respondQueryFriendName) : "+id);
            switch (id){
                case 7:
                    TaltevanLog.info("at~","NsQueryNickNamesByUids(onRespond) : " + "refresh at view: " + atKey + " , " + atFlag);
                    if (!TextUtils.isEmpty(atKey)) {
                        int[] sessionKey = HashKeys.parse(atKey);
                        om.getBoardInfoBG().refreshAtView(sessionKey[0],sessionKey[1],atFlag);
                    }
                    break;
                case 12:
                    om.getBoardInfoBG().refresh();
                    break;
            }
        }
    }
}
