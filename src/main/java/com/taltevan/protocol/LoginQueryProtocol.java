/*
 * Handles protocol 1150, which queries and receives the signed-in user's contacts, recent sessions
 * and notification flags. The static helpers look up the single registered instance, store a mode,
 * a range or a uid list in its fields and call send with a sub-command. onSend writes those fields
 * for sub-commands 5, 6, 7, 9 and 13. onRespond reads a sub-command byte and updates ContactInfo2
 * objects through ObjectManager. It then posts a GroupInfoProcess message when the process state
 * is 3, or refreshes at once for response 9 in state 3 or 0, and otherwise reports contact keys
 * through the reporter. Response 12 is what sets state 3.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.EnterpriseObject;
import com.taltevan.objmgr.ObjectConfig;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.GroupInfoBackground;
import com.taltevan.processPM.GroupInfoProcess;

import java.util.ArrayList;
import java.util.List;

public class LoginQueryProtocol extends BaseProtocol2 {
    /**
     * Stays -1 until sendMode stores a value; sub-commands 5 and 9 send whatever is stored.
     */
    private int mode = -1;
    private int start = 0;
    private int count = 0;
    /**
     * Null until a uid list is stored; sub-commands 6 and 7 iterate it, so sendUidList or
     * prepareUidList must run before either is sent.
     */
    private List<Integer> uids = null;

    public LoginQueryProtocol(CoService service) {
        super(1150, service);
    }

    public static void sendPushCoGroup(CCProtocolHandler handler) {
        TaltevanLog.debug("NsCCLoginQuery, sendNsCCLoginQueryPushCoGroup");
        LoginQueryProtocol logQry = (LoginQueryProtocol) handler.getCCProtocol(1150);
        logQry.send(4);
    }

    public static void sendUidList(CCProtocolHandler handler, List<Integer> uids) {
        LoginQueryProtocol logQry = (LoginQueryProtocol) handler.getCCProtocol(1150);
        logQry.setUids(uids);
        logQry.send(6);
    }

    /**
     * Stores the list without sending and leaves it in the shared instance for a later send that
     * writes it.
     */
    public static void prepareUidList(CCProtocolHandler handler, List<Integer> uids) {
        LoginQueryProtocol logQry = (LoginQueryProtocol) handler.getCCProtocol(1150);
        logQry.setUids(uids);
    }

    public static void sendMode(int mode, boolean showInfo) {
        LoginQueryProtocol logQry = (LoginQueryProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1150);
        logQry.setMode(mode);
        logQry.send(9, showInfo ? 1 : 0);
    }

    public static void sendFlagsQuery(CCProtocolHandler handler) {
        LoginQueryProtocol logQry = (LoginQueryProtocol) handler.getCCProtocol(1150);
        logQry.send(10);
    }

    /**
     * The range stays in the fields until onSend writes it as two bytes under sub-command 13.
     */
    public static void sendRecentlyInfo(CCProtocolHandler handler, int start, int count) {
        TaltevanLog.debug("NsCCLoginQuery, sendNsCCLoginQueryRecentlyInfo");
        LoginQueryProtocol logQry = (LoginQueryProtocol) handler.getCCProtocol(1150);
        logQry.setStartAndCount(start, count);
        logQry.send(13);
    }

    public static void sendContactsQuery(CCProtocolHandler handler){
        LoginQueryProtocol logQry = (LoginQueryProtocol) handler.getCCProtocol(1150);
        logQry.send(14);
    }

    private void setMode(int _mode) {
        mode = _mode;
    }

    private void setStartAndCount(int _start, int _count) {
        start = _start;
        count = _count;
    }

    private void setUids(List<Integer> _list) {
        uids = _list;
    }

    @Override
    public boolean onSend(int id, PacketWriter writer) {
        TaltevanLog.debug("onsend 0x47e " + id);
        // Sub-commands 4, 10 and 14 match no case, so onSend writes no payload for them.
        switch (id) {
            case 5:
                writer.writeInt(mode);
                break;
            case 9:
                writer.writeInt(mode);
                break;
            case 6: {
                // Written as a count followed by one int per uid, in list order.
                writer.writeCount(uids.size());
                for (Integer uid : uids) {
                    writer.writeInt(uid);
                }
                break;
            }
            case 7: {
                writer.writeCount(uids.size());
                for (Integer uid : uids) {
                    writer.writeInt(uid);
                }
                break;
            }
            case 13: {
                // start and count are each sent as a single byte
                writer.writeByte((byte)start);
                writer.writeByte((byte)count);
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onRespond(int id, PacketReader reader) {
        // Parsing follows this byte, not the id argument; id is only compared with 1 when a 9
        // response is applied.
        byte respondCmd = reader.readByte();
        TaltevanLog.error("NsCCLoginQuery " + respondCmd);
        switch (respondCmd) {
            case 9: {
                int uid = reader.readInt();
                byte show = reader.readByte();
                String str = "NsCCLoginQuery 0x47e-0x9, onRespond, uid= " + uid + ", result= " + show;
                boolean shouldRemove = false;
                // Records for the listed uids, or with a nonzero show byte, are not applied, and
                // the rest of such a record is not read.
                if (uid == 694038984
                        || uid == 0
                        ||  uid == 5
                        ||  uid == 2
                        ||  uid == 14
                        ||  uid == 12
                        ||  uid == 11
                        ||  uid == 1
                        ||  uid == 20
                        ||  uid == 24
                        ) {
                    shouldRemove = true;
                }
                if(show !=0 ) {
                 shouldRemove = true;
                }
                if (!shouldRemove) {
                    ContactInfo2 contact = m_service.getObjectManager().getContact(uid);
                    // One byte before the signature text is read and discarded so the fields after
                    // it line up.
                    reader.readByte();
                    String la = reader.readString();
                    String desc = reader.readString();
                    String remark = reader.readString();
                    byte[] img = reader.readBytes(2);
                    String iconUrl = reader.readString();
                    byte status = reader.readByte();
                    String extraInfo = reader.readString();
                    byte enterprise = reader.readByte();
                    // Fields are applied in a different order from the one they were read in: desc
                    // becomes the name, la the signature and remark the description.
                    contact.setName(desc);
                    contact.setSignature(la);
                    contact.setDescription(remark);
                    contact.setAvatar(img);
                    contact.setIconUrl(iconUrl);
                    contact.setStatusFlag(status);
                    contact.setDigitId(extraInfo);
                    // the enterprise list is rebuilt from the response
                    IndexedMap<Integer, EnterpriseInfo> enterprises = contact.getEnterprises();
                    contact.clearEnterprises();
                    // The enterprise count is a signed byte, so a value above 127 is negative and
                    // the loop runs zero times.
                    for (int i = 0; i < enterprise; i++) {
                        int enId = reader.readInt();
                        String enName = reader.readString();
                        int version = reader.readInt();
                        String enDesc = reader.readString();
                        String logoUrl = reader.readString();
                        String bannerUrl = reader.readString();
                        String subtitle = reader.readString();
                        EnterpriseInfo einfo = enterprises.get(enId);
                        EnterpriseInfo thisOne;
                        if (einfo != null) {
                            thisOne = einfo;
                        }
                        else {
                            thisOne = new EnterpriseInfo(uid, enId);
                        }
                        thisOne.setTitle(enName);
                        thisOne.setSubtitle(subtitle);
                        // Index i records the enterprise's position in this response.
                        thisOne.setIndex(i);
                        thisOne.setUrl(enDesc);
                        thisOne.setLogoUrl(logoUrl);
                        thisOne.setBannerUrl(bannerUrl);
                        thisOne.setStatus(version);
                        // Each enterprise ends with a count-prefixed list of id and text entries,
                        // added to it in order.
                        int count = reader.readCount();
                        for (int j = 0; j < count; j++) {
                            int tmpId = reader.readInt();
                            String tmpStr = reader.readString();
                            thisOne.addEntry(tmpId, tmpStr);
                        }
                        contact.addEnterprise(thisOne);
                    }

                    String desc2 = reader.readString();
                    String title = reader.readString();
                    String remarkUrl = reader.readString();  //备注图片的链接地址
                    // A nonzero byte marks the contact as topped and is recorded by uid in the
                    // filter's pending state.
                    boolean isTop = reader.readByte() != 0;
                    m_service.getObjectManager().getSpFilter().setPending(uid, isTop);
                    contact.setRemark(desc2);
                    contact.setRegion(title);
                    TaltevanLog.wtf("realTimeVoice ", "NsCCLoginQuery(onRespond) : remarkUrl=" + remarkUrl);
                    contact.setRemarkUrl(remarkUrl);
                    // These four uids get tab types 3, 4, 5 and 6 and the top flag.
                    if(uid == 7){
                        contact.setTabType(3);
                        contact.setTopFlag(true);
                    }
                    if(uid == 8){
                        contact.setTabType(4);
                        contact.setTopFlag(true);

                    }
                    if(uid == 9){
                        contact.setTabType(5);
                        contact.setTopFlag(true);

                    }
                    if(uid == 23){
                        contact.setTabType(6);
                        contact.setTopFlag(true);
                    }
                    str += ", isFriend= " + contact.isFriend();

                    m_service.getObjectManager().replaceFriend(uid);
                    int state = m_service.getProcessStateManager().getState();
                    boolean refreshed = false;
                    // In process state 3 or 0 the contact is refreshed at once; in any other state
                    // only its key is reported.
                    if (state == 3
                            || state == 0) {
                        refreshed = true;
                    }
                    if (refreshed) {
                        // Both the refresh flag and the reported flag are true only when onRespond
                        // was called with id 1.
                        m_service.refreshObjectWithFlag(contact, id == 1);
                    } else {
                        m_service.getReporter().reportKey(contact.getKey(), id == 1);
                    }
                    str += ", refreshNow= " + refreshed;
                }
                break;
            }
            case 5: {
                // Sub-command 5 updates one enterprise's remark and refreshes it.
                int uid = reader.readInt();
                String remark = reader.readString();
                EnterpriseObject object = m_service.getObjectManager().getEnterprise(uid);
                object.setRemark(remark);
                m_service.refreshObject(object);
                break;
            }
            case 6: {
                // The option starts as the record count and each contact fills slot i, so the
                // message is posted only when at least one record arrived.
                int len = reader.readCount();
                GroupInfoProcess xpm = GroupInfoProcess.create(3);
                ObjectManager objectManager = m_service.getObjectManager();
                xpm.setOption(len);
                for (int i = 0; i < len; i++) {
                    int uid = reader.readInt();
                    String pinyin = reader.readString();
                    String desc = reader.readString();
                    byte[] img = reader.readBytes(2);
                    String iconUrl = reader.readString();
                    String remark = reader.readString();
                    ContactInfo2 contact = objectManager.getContact(uid);
                    contact.setSignature(desc);
                    contact.setRemark(remark);
                    contact.setName(pinyin);
                    contact.setAvatar(img);
                    contact.setIconUrl(iconUrl);
                    contact.fillProcess(xpm, i);
                    objectManager.replaceFriend(uid);
                }
                if (xpm.getOption() > 0) {
                    m_service.sendPM(xpm);
                }
                break;
            }
            case 7: {
                // The uid and byte pairs are consumed and dropped; only the group info
                // background's pending id and mode decide whether member details are pushed.
                int num = reader.readCount();
                for (int i = 0; i < num; i++) {
                    reader.readInt();
                    reader.readByte();
                }
                GroupInfoBackground gifbg = m_service.getObjectManager().getGroupInfoBackground();
                int type = gifbg.getPendingId();
                if (gifbg.getMode() == 1) {
                    gifbg.pushMemberDetail(type, true);
                }
                break;
            }
            case 4: {
                // When b is set, the received contacts fill slots 0 to len-1 and the pending-map
                // entries follow from slot len, so 3 received uids and a map of size 5 give an
                // option of 8; otherwise every key is reported instead.
                int len = reader.readCount();
                // b is true only in state 3, which response 12 sets.
                boolean b = m_service.getProcessStateManager().getState() == 3;
                GroupInfoProcess xpm = GroupInfoProcess.create(3);
                xpm.setOption(len);
                IndexedMap<Integer, ContactInfo2> pending = m_service.getObjectManager().getSpFilter().getMap();
                for (int i = 0; i < len; i++) {
                    int uid = reader.readInt();
                    ContactInfo2 contact = m_service.getObjectManager().getContact(uid);
                    contact.setFetched(true);
                    pending.addKey(uid);
                    if (!b) {
                        m_service.getReporter().reportKey(contact.getKey());
                    } else {
                        contact.fillProcess(xpm, i);
                    }
                }
                for(int i = 0; i < pending.size(); i++) {
                    ContactInfo2 contact = pending.valueAt(i);
                    contact.setFetched(false);
                    if (!b) {
                        m_service.getReporter().reportKey(contact.getKey());
                    } else {
                        contact.fillProcess(xpm, len + i);
                    }
                }
                if (b) {
                    xpm.setOption(len + pending.size());
                    if (xpm.getOption() != 0) {
                        m_service.sendPM(xpm);
                    }
                }
                break;
            }
            case 10 : {
                ObjectConfig config = m_service.getBackgroundManager().getObjMgr();
                boolean needSave = false;
                // The first byte is only logged; when the second is 1, three more bytes follow
                // (voice, vibrate and one ignored byte), and only then is the config saved.
                byte flag1 = reader.readByte();
                byte flag2 = reader.readByte();
                if (flag2 == 1) {
                    boolean mute = reader.readByte() == 1;
                    boolean vibrate = reader.readByte() == 1;
                    reader.readByte();
                    config.setVoiceEnabled(mute);
                    config.setVibrateEnabled(vibrate);
                    needSave = true;
                }
                if(needSave) {
                    config.save();
                }
                TaltevanLog.info("0x47e-0x10, onlineFlag=" + flag1 + ", msgFlag=" + flag2 +
                ", voice=" + config.voiceEnabled + ", vibrate=" + config.vibrateEnabled);
                break;
            }
            case 12: {
                // 读取信息
                int len= reader.readSize();
                if(len != 0){
                    ArrayList<Integer> toQuery = new ArrayList<>();
                    for(int idx=0;idx<len;++idx){
                        int uid = reader.readInt();
                        String strName = reader.readUtfString();
                        String strDesc = reader.readUtfString();
                        byte[] img = reader.readBytes(2);
                        String remark = reader.readUtfString();
                        String iconUrl = reader.readString();
                        String desc = reader.readString();
                        byte flagByte = reader.readByte();
                        if (uid == 694038984) {
                            continue;
                        }
                        ContactInfo2 contact = m_service.getObjectManager().getContact(uid);
                        contact.setName(strName);
                        contact.setSignature(strDesc);
                        contact.setAvatar(img);
                        contact.setRemark(remark);
                        contact.setIconUrl(iconUrl);
                        contact.setDescription(desc);
                        contact.setFlagByte(flagByte);
                        toQuery.add(uid);
                    }
                    // Only the uids that were applied are passed on.
                    m_service.getObjectManager().updateFriends(toQuery);
                }
                // These run even for an empty list, so state 3 is reached whenever this response
                // arrives, and later responses then post GroupInfoProcess messages instead of
                // reporting keys.
                m_service.getObjectManager().refreshContactOrder();
                m_service.getProcessStateManager().setState(3);
                break;
            }
            case 13: {
                TaltevanLog.verbose("NsCCLoginQuery, 47e，query recently contact information");
                // The recent list is parsed and loaded, the sessions are refreshed and the recent
                // list manager's load state is set to 0.
                m_service.getObjectManager().loadRecentList(reader.readRecentList(m_service, false), false);
                m_service.getObjectManager().refreshSessions();
                m_service.getObjectManager().getRecentListManager().setLoadState(0);
                // kept on the phone as well, for a relaunch that signs in without the server
                m_service.getObjectManager().replaceRecently();
                break;
            }
            case 14 :{
                ObjectManager manager = m_service.getObjectManager();
                // Keyed by contact key, so repeated entries collapse into one.
                IndexedMap<String, ContactInfo2> contacts = new IndexedMap<>();
                // User ids come first, then a second count of group ids.
                int ctt = reader.readCount();
                for (int i = 0; i < ctt; ++i) {
                    int uid = reader.readInt();
                    ContactInfo2 ct = manager.getContact(uid);
                    contacts.put(ct.getKey(), ct);
                }
                // grp_ctt is an end index, so with 4 users and 2 groups the group loop runs for i
                // = 4 and 5.
                int grp_ctt = reader.readCount() + ctt;
                for (int i = ctt; i < grp_ctt; ++i) {
                    int gid = reader.readInt();
                    ContactInfo2 ct = manager.getContact(gid);
                    contacts.put(ct.getKey(), ct);
                }
                int state = m_service.getProcessStateManager().getState();
                boolean bInitialized = (state == 3);
                int size = contacts.size();
                // An empty answer posts and reports nothing; otherwise state 3 decides between one
                // message with every contact and one report per key.
                if (size != 0) {
                    if (bInitialized) {
                        GroupInfoProcess gifpm = GroupInfoProcess.create(3);
                        gifpm.setOption(size);
                        for (int i = 0; i < size; ++i) {
                            ContactInfo2 ci = contacts.valueAt(i);
                            ci.fillProcess(gifpm, i);
                        }
                        m_service.sendPM(gifpm);
                    } else {
                        for (int i = 0; i < size; ++i) {
                            String key = contacts.keyAt(i);
                            m_service.getReporter().reportKey(key);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }
}
