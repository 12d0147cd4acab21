/*
 * Signed-in account state: ids, credentials, profile flags, blocked users, and enter, file and
 * chat limits. It lives in one view data whose items map decides which member ids are known.
 * Per-member limits live in memberStates, built on demand by findOrCreateMember. That method
 * refuses and purges any id not in items, so setters for unknown ids are dropped and getters fall
 * back to UNDEFINE, 0 or false. Several checks answer from the cached value and may register a
 * UserInfoRequest sub-command to fetch what is missing. removeItem also drops the member's limits
 * and tells the LimitListener which member to look at next.
 */
package com.taltevan.viewData;

import android.support.annotation.Nullable;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.widget.ccenum.BooleanExtended;

/**
 * Per-user account state plus a map of per-member limits keyed by member id. The map is kept only
 * for ids present in items.
 * Shared design: this view data's own key and id (getKey, getId) are the enterprise's, as MainApp
 * builds it with the enterprise id; the signed-in user's id is getUserId and the user's hash key
 * is getUserKey. Items are keyed by enterprise id.
 */
public class UserViewData extends ViewDataGroup {

    private String nickname = "";
    /**
     * Stays UNDEFINE until set. checkEnter treats that as not allowed and asks for it when given
     * an activity.
     */
    private BooleanExtended enterLimit = BooleanExtended.UNDEFINE;
    private String groupName = "";
    private boolean valid = false;
    private LimitListener listener = null;
    private int maxCount = 0;
    private boolean guest = false;
    private boolean owner = false;
    private BooleanExtended chatEnabled = BooleanExtended.UNDEFINE;

    public UserViewData(int tableId) {
        // Passes kind 99 and the table id to the parent. memberStates must exist before any
        // per-member call, because findOrCreateMember reads it.
        super(99, tableId);
        TaltevanLog.info("debug", "UserViewData(UserViewData) : FG new UserViewData： " + tableId);
        memberStates = new IndexedMap<>();
    }

    private int userId = 0;
    private String account = "";
    private String phone = "";
    private String password = "";
    private boolean banSpeak = false;
    private boolean incognito = false;
    private boolean watermarkHidden = false;
    private boolean securitySwitchOn = false;
    private boolean deviceVerifyEnabled = false;
    private BooleanExtended fileLimit = BooleanExtended.UNDEFINE;
    private int warnTimes = 0;
    private long updateTime = 0;
    private long headStamp = 0;
    /**
     * Ids marked by setBlocked. isBlocked answers only TRUE or FALSE, never UNDEFINE.
     */
    private final java.util.HashSet<Integer> blockedIds = new java.util.HashSet<>();

    /** The signed-in user's own id; the view data's id is the enterprise id. */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int uid) {
        userId = uid;
    }

    /** The own user's hash key, as a contact of type 0. */
    public String getUserKey() {
        return HashKeys.makeKey(0, userId);
    }

    public BooleanExtended isMe(int uid) {
        // Answers only TRUE or FALSE. While userId is still 0, an argument of 0 counts as a match.
        return uid == userId ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String value) {
        // Null is stored as empty, so getAccount never returns null. setPhone, setPassword and
        // setNickname follow the same rule.
        account = value == null ? "" : value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String value) {
        phone = value == null ? "" : value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        password = value == null ? "" : value;
    }

    /** The head image's file name, the last part of its URL. */
    public String getHeadFile() {
        String url = getTitle();
        // With no '/' in the title, lastIndexOf gives -1 and the whole title is returned. A null
        // title throws NullPointerException.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public void setHeadStamp(long stamp) {
        headStamp = stamp;
    }

    public void setUpdateTime(long time) {
        updateTime = time;
    }

    public void setWarnTimes(int times) {
        warnTimes = times;
    }

    public void setIncognito(boolean flag) {
        incognito = flag;
    }

    public boolean isBanSpeak() {
        return banSpeak;
    }

    public void setBanSpeak(boolean flag) {
        banSpeak = flag;
    }

    public boolean isWatermarkHidden() {
        return watermarkHidden;
    }

    public boolean isSecuritySwitchOn() {
        return securitySwitchOn;
    }

    public boolean isDeviceVerifyEnabled() {
        return deviceVerifyEnabled;
    }

    public void setDeviceVerifyEnabled(boolean flag) {
        deviceVerifyEnabled = flag;
    }

    public BooleanExtended isBlocked(int uid) {
        return blockedIds.contains(Integer.valueOf(uid)) ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    public void setBlocked(int uid, boolean blocked) {
        if (blocked) {
            blockedIds.add(Integer.valueOf(uid));
        } else {
            blockedIds.remove(Integer.valueOf(uid));
        }
    }

    /** Only an explicit FALSE forbids files; an unknown limit lets the user go on. */
    public boolean canProcessFile(BaseActivity ac) {
        return fileLimit != BooleanExtended.FALSE;
    }


    public boolean hasEnterprise(int enterpriseId) {
        // Tests the same items map that findOrCreateMember checks, so true here means per-member
        // limits can be stored for that id.
        return items.containsKey(Integer.valueOf(enterpriseId));
    }

    /** Asks the process side for this user's own details again (the own user object, type 99). */
    public void refreshInfo(BaseActivity ac) {
        ac.registerProcessMessage(GroupInfoProcess.createWithText(0, getKey()));
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String name) {
        groupName = name;
    }

    public void setNickname(String name) {
        nickname = name == null ? "" : name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setEnterLimit(BooleanExtended limit) {
        enterLimit = limit;
    }

    public boolean canEnter() {
        // Answers from the cached value without sending a request, because a null activity skips
        // the fetch in checkEnter.
        return checkEnter((BaseActivity) null);
    }

    public boolean checkEnter(@Nullable BaseActivity ac) {
        // Fetches with sub-command 30 only while the limit is unknown and an activity is given.
        // The return still reflects the current value, so a call made while it is unknown answers
        // false.
        if (ac != null && enterLimit == BooleanExtended.UNDEFINE) {
            ac.registerProcessMessage(UserInfoRequest.createForSubCmd(30));
        }
        return enterLimit == BooleanExtended.TRUE;
    }

    public boolean isPersonalAccount() {
        TaltevanLog.logStack();
        TaltevanLog.wtf("debugTest", "TMW UserViewData(isPersonalAccount) : size=" + items.size());
        // True only when no items are held.
        return items.size() == 0;
    }

    public boolean hasMultipleMembers() {
        return items.size() > 1;
    }

    /**
     * Per-member limits. -2 in the byte limits and UNDEFINE in the tri-state ones mark values not
     * yet received.
     */
    private class MemberLimits {
        final int memberId;
        BooleanExtended phoneEnabled = BooleanExtended.UNDEFINE;
        boolean visible = false;
        BooleanExtended contactFlag = BooleanExtended.UNDEFINE;
        boolean selected = false;
        byte coGroupLimit = -2;
        byte contactsLimit = -2;
        BooleanExtended showPhoneLimit = BooleanExtended.UNDEFINE;
        BooleanExtended showEmailLimit = BooleanExtended.UNDEFINE;
        BooleanExtended enabled = BooleanExtended.UNDEFINE;
        BooleanExtended createNorGroupLimit = BooleanExtended.UNDEFINE;
        BooleanExtended contactsEnabled = BooleanExtended.UNDEFINE;
        byte humanStatus = 0;
        byte statusExtra = 0;
        BooleanExtended spareLimit = BooleanExtended.UNDEFINE;
        BooleanExtended spareState = BooleanExtended.UNDEFINE;
        boolean spareFlag = false;
        boolean spareMark = false;
        int lastId = -1;

        MemberLimits(int memberId) {
            this.memberId = memberId;
        }

        boolean isActive() {
            // Active only when humanStatus OR statusExtra equals exactly 1. For example 1 and 0
            // give 1 (active), while 1 and 2 give 3 (not active).
            return (humanStatus | statusExtra) == 1;
        }
    }

    /**
     * Holds entries only for ids present in items, created lazily. findFirstUnsetId walks its
     * values in this map's own order.
     */
    private IndexedMap<Integer, MemberLimits> memberStates;

    @Override
    public boolean removeItem(int id) {
        // The parent removes the item first, so the size check below sees only the remaining
        // items.
        boolean result = super.removeItem(id);
        // Drops the member's limits even when the parent reports nothing removed.
        memberStates.remove(Integer.valueOf(id));

        // With no items left, the listener is not told.
        if (items.size() >= 1) {
            boolean notify = true;
            int index = findFirstUnsetId();
            // When no stored member is inactive, the last item key is reported with notify false.
            // Otherwise the first inactive member is reported with notify true.
            if (index == -1) {
                index = getLastMemberId();
                notify = false;
            }
            if (listener != null) {
                // The inherited height is passed as total, and id is the member just removed.
                listener.onLimitChanged(height, id, index, notify);
            }
        }

        return result;
    }

    public int findFirstUnsetId() {
        int outputId = -1;
        // Only members that already have an entry are checked, so a member no setter or getter has
        // touched is never reported as unset.
        for (MemberLimits item : memberStates.values()) {
            if (!item.isActive()) {
                outputId = item.memberId;
                break;
            }
        }
        return outputId;
    }

    public int getLastMemberId() {
        // Requires at least one item; removeItem checks the size before calling this.
        return items.lastKey().intValue();
    }

    public void setContactFlag(int memberId, boolean flag) {
        // Like every per-member setter here, this does nothing when the id is not in items.
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.contactFlag = flag ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        }
    }

    public void setPhoneEnabled(int memberId, boolean enabled) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.phoneEnabled = enabled ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        }
    }

    public boolean isPhoneEnabled(int memberId) {
        // Creates an entry for a known member as a side effect. Unknown or never-set members read
        // as false.
        MemberLimits item = findOrCreateMember(memberId);
        return item != null && item.phoneEnabled == BooleanExtended.TRUE;
    }

    public void setSelected(int memberId, boolean flag) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.selected = flag;
        }
    }

    public void setVisible(int memberId, boolean visible) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.visible = visible;
        }
    }

    public boolean hasAnyPhoneEnabled() {
        boolean result = false;
        // Walks items rather than memberStates, so each known member gets an entry created as it
        // is checked.
        for (int i = 0; i < items.size(); i++) {
            if (isPhoneEnabled(items.keyAt(i).intValue())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setEnabled(int memberId, BooleanExtended enabled) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.enabled = enabled;
        }
    }

    public void setShowPhoneLimit(int memberId, BooleanExtended showPhoneFlag, BooleanExtended showEmailFlag) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.showPhoneLimit = showPhoneFlag;
            item.showEmailLimit = showEmailFlag;
            TaltevanLog.wtf("multipleEnterprise", "UserViewData(setShowPhoneLimit) : " + memberId + " , " + showPhoneFlag + " , " + showEmailFlag);
        }
    }

    public BooleanExtended getShowPhoneLimit(int memberId) {
        BooleanExtended result;
        // -1 short-circuits to UNDEFINE. Other unknown ids also give UNDEFINE, after any stale
        // entry for them is purged.
        if (memberId == -1) {
            result = BooleanExtended.UNDEFINE;
        } else {
            MemberLimits item = findOrCreateMember(memberId);
            if (item != null) {
                result = item.showPhoneLimit;
            } else {
                result = BooleanExtended.UNDEFINE;
            }
        }
        return result;
    }

    public BooleanExtended getShowEmailLimit(int memberId) {
        BooleanExtended result;
        if (memberId == -1) {
            result = BooleanExtended.UNDEFINE;
        } else {
            MemberLimits item = findOrCreateMember(memberId);
            if (item != null) {
                result = item.showEmailLimit;
            } else {
                result = BooleanExtended.UNDEFINE;
            }
        }
        return result;
    }

    public void checkUnsetLimits(BaseActivity ac) {
        // Sends at most one sub-command 27 request, and only when some member's phone or email
        // visibility is still unknown.
        for (Integer mid : items.keys()) {
            MemberLimits item = findOrCreateMember(mid.intValue());
            if (item != null &&
                    (item.showPhoneLimit == BooleanExtended.UNDEFINE || item.showEmailLimit == BooleanExtended.UNDEFINE)) {
                ac.registerProcessMessage(UserInfoRequest.createForSubCmd(27));
                break;
            }
        }
    }


    public void setCreateNorGroupLimit(int memberId, BooleanExtended enabled) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.createNorGroupLimit = enabled;
            TaltevanLog.wtf("multipleEnterprise", "UserViewData(setCreateNorGroupLimit) : " + memberId + " , " + enabled);
        }
    }

    public void setContactsLimit(int memberId, int limit) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            // Narrowed to a byte, so values outside -128 to 127 wrap; for example 300 becomes 44.
            item.contactsLimit = (byte) limit;
            TaltevanLog.debug("multipleEnterprise", "UserViewData(setContactsLimit) : " + memberId + " , " + limit);
        }
    }

    /**
     * Returns true at the first member whose contactsLimit is not 2, the unset value -2 included.
     * It returns false when there are no items or every limit is 2. At most one sub-command 25
     * request is sent: only when retry is set, and only for the member that ends the loop while
     * still unset.
     */
    public boolean checkContactsLimit(BaseActivity ac, boolean retry) {
        for (Integer mid : items.keys()) {
            MemberLimits item = findOrCreateMember(mid.intValue());
            if (item == null) {
                continue;
            }
            if (retry && item.contactsLimit == -2) {
                ac.registerProcessMessage(UserInfoRequest.createForSubCmd(25));
            }
            if (item.contactsLimit != 2) {
                return true;
            }
        }
        return false;
    }

    public void setContactsEnabled(int memberId, BooleanExtended enabled) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.contactsEnabled = enabled;
            TaltevanLog.debug("multipleEnterprise", "UserViewData(setContactsLimit) : " + memberId + " , " + enabled);
        }
    }

    public BooleanExtended getContactsEnabled(int memberId) {
        BooleanExtended result;
        if (memberId == -1) {
            result = BooleanExtended.UNDEFINE;
        } else {
            MemberLimits item = findOrCreateMember(memberId);
            if (item != null) {
                result = item.contactsEnabled;
            } else {
                result = BooleanExtended.UNDEFINE;
            }
        }
        return result;
    }

    public void setChatEnabled(BooleanExtended enabled) {
        this.chatEnabled = enabled;
    }

    public BooleanExtended getChatEnabled() {
        return chatEnabled;
    }

    public boolean isChatEnabledFor(ViewDataGroup parent) {
        // The parent only has to be non-null; otherwise the answer rests on the single
        // account-wide chatEnabled and is true only for TRUE.
        return parent != null && getChatEnabled() == BooleanExtended.TRUE;
    }

    public void setCoGroupLimit(int memberId, int limit) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            // Stored as a byte like contactsLimit. The log line runs only when the member is
            // unknown.
            item.coGroupLimit = (byte) limit;
        } else {
            TaltevanLog.debug("multipleEnterprise", "UserViewData(setCoGroupLimit) : " + memberId + " , " + limit);
        }
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public byte getHumanStatus(int memberId) {
        byte result;
        // -1 and unknown ids both read as 0, the same value a fresh entry holds.
        if (memberId == -1) {
            result = 0;
        } else {
            MemberLimits item = findOrCreateMember(memberId);
            if (item != null) {
                result = item.humanStatus;
            } else {
                result = 0;
            }
        }
        return result;
    }

    public void setHumanStatus(int memberId, byte status) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.humanStatus = status;
        } else {
            TaltevanLog.debug("multipleEnterprise", "UserViewData(setHumanStatus) : " + memberId + " , " + (int) status);
        }
    }

    public byte getStatusExtra(int memberId) {
        byte result;
        if (memberId == -1) {
            result = 0;
        } else {
            MemberLimits item = findOrCreateMember(memberId);
            if (item != null) {
                result = item.statusExtra;
            } else {
                result = 0;
            }
        }
        return result;
    }

    public void setStatusExtra(int memberId, byte extra) {
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            item.statusExtra = extra;
        }
    }

    public boolean isMemberActive(int memberId) {
        boolean result = false;
        // Unknown members count as not active.
        MemberLimits item = findOrCreateMember(memberId);
        if (item != null) {
            result = item.isActive();
        }
        return result;
    }

    // 不在成员列表中的id会被清除并返回null
    @Nullable
    private MemberLimits findOrCreateMember(int memberId) {
        // Checking items first means a limit stored for a member that later left items can no
        // longer be read back.
        if (!items.containsKey(Integer.valueOf(memberId))) {
            memberStates.remove(Integer.valueOf(memberId));
            return null;
        }
        MemberLimits item = memberStates.get(Integer.valueOf(memberId));
        if (item == null) {
            // A fresh entry starts with every limit unknown (-2 or UNDEFINE) and both status bytes
            // at 0, so isActive is false until a status is set.
            item = new MemberLimits(memberId);
            memberStates.put(Integer.valueOf(memberId), item);
        }
        return item;
    }

    public interface LimitListener {
        /**
         * total receives the height value, memberId the removed member, firstUnset the member to
         * look at next, and filled the notify flag from removeItem.
         */
        void onLimitChanged(int total, int memberId, int firstUnset, boolean filled);
    }
}
