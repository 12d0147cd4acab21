package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.processPM.GroupInfoProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A friend or another known person (type 0). groupId is the friend group the person is in, -1
 * for a person who is no friend; recordId links the person to a contact record (-1 for none).
 */
public class ContactInfo2 extends ObjectUtil {
    /** Seconds between batched contact refreshes; lowered again after a bulk unload. */
    private static int updateInterval = 10;

    private int groupId = -1;
    private int recordId = -1;
    /** 0 never shielded, 1 shielded (on the blacklist), 2 shield lifted (WebVisitorShieldProtocol). */
    private int shieldType = 0;
    private int identity = 0;
    private int serviceAccountFlag = 0;
    private byte contactKind = 0;
    private byte statusFlag = 0;
    private byte flagByte = 0;
    private String region = "";
    private String remarkUrl = "";
    private int tabType = 0;
    private boolean topFlag = false;
    private boolean fetched = false;
    private boolean deleteFromUnKnow = false;
    private boolean allowJoin = true;
    private boolean hidden = false;

    public ContactInfo2(CoService service, int objectId) {
        super(service, 0, objectId);
    }

    @Override
    public boolean acceptsFilter(com.taltevan.misc.SearchFilter filter) {
        return filter.mIsAcceptUser;
    }

    public static void setUpdateInterval(int seconds) {
        updateInterval = seconds;
    }

    /** Contacts are written through as they change, so there is nothing held back to send. */
    public static void flushUpdates() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** A friend is in a friend group, or in a friend group's record (not the shield list). */
    public boolean isFriend() {
        return groupId != -1 || (recordId != -1 && recordId != ContactRecord.SHIELD_LIST);
    }

    public boolean hasRecord() {
        return recordId != -1;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getShieldType() {
        return shieldType;
    }

    public void setShieldType(int shieldType) {
        this.shieldType = shieldType;
    }

    public int getIdentity() {
        return identity;
    }

    public boolean isServiceAccount() {
        return serviceAccountFlag != 0;
    }

    public int getServiceAccountFlag() {
        return serviceAccountFlag;
    }

    public void setKind(byte kind) {
        this.contactKind = kind;
    }

    public void setStatusFlag(byte statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setFlagByte(byte flagByte) {
        this.flagByte = flagByte;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRemarkUrl(String remarkUrl) {
        this.remarkUrl = remarkUrl == null ? "" : remarkUrl;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setTopFlag(boolean topFlag) {
        this.topFlag = topFlag;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public boolean isDeleteFromUnKnow() {
        return deleteFromUnKnow;
    }

    public boolean isAllowJoin() {
        return allowJoin;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The digit id (88 and 12), the head address (32) and the sender type (-1, an ordinary person)
     * go out always. A detail request (create) also gets the profile (friend state 0 for a friend, 1
     * otherwise) and the remark: name (16), description (82) and picture urls (83, kept "a|b|c"),
     * and the enterprises the person is staff of (the profile's tabs).
     */
    @Override
    protected void writeTo(GroupInfoProcess info, int position, boolean create) {
        super.writeTo(info, position, create);
        info.setDigitId(position, getDigitId());
        info.setTextA12(position, getDigitId());
        info.setIconUrl(position, getIconUrl());
        info.setSenderType(position, -1);
        if (create) {
            info.setPersonDetail(position, getKey(), getName(), getRemark(), getDigitId(), getSignature(),
                    isFriend() ? 0 : 1, getGender(), shieldType == 1);
            info.setTextA16(position, getRemark());
            info.setTextA82(position, getDescription());
            info.setTextListA83(position, new ArrayList<>(remarkUrl.isEmpty() ? Collections.<String>emptyList()
                    : Arrays.asList(remarkUrl.split("\\|"))));
            info.setMemberList(position, getEnterprises());
            info.setEnterpriseInfo(true);
        }
    }
}
