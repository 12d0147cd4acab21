package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;

/**
 * A person (a friend, or the user's own record): profile fields shared by both, and the
 * enterprises the person belongs to, keyed by enterprise id.
 */
public class ObjectUtil extends ChatObject {
    protected IndexedMap<Integer, EnterpriseInfo> infos = new IndexedMap<>();
    private String username = "";
    private String email = "";
    private String digitId = "";
    private String displayName = "";
    private String pinyin = "";
    private String initials = "";
    private String summary = "";
    private String description = "";
    private byte[] avatar;
    private int gender = 0;
    private int clientType = 0;
    private int onlineState = 0;
    private int privacy = 0;
    private int verifyMode = 0;
    private int status = 0;

    public ObjectUtil(CoService service, int kind, int objectId) {
        super(service, kind, objectId);
    }

    // The remark the user gave the person.
    private String note = "";

    public void setNote(String note) {
        this.note = note;
    }

    /** A name as shown in a message line: no line breaks, no outer blanks, never null. */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        return name.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * A copy: a reply that rebuilds the list clears it and takes back the entries it still names.
     * Replies rebuild it on the network thread while the main thread copies it: both hold the lock.
     */
    public synchronized IndexedMap<Integer, EnterpriseInfo> getEnterprises() {
        return infos.copy();
    }

    public EnterpriseInfo getEnterprise(int enterpriseId) {
        return infos.get(enterpriseId);
    }

    public synchronized void addEnterprise(EnterpriseInfo info) {
        infos.put(info.getEnterpriseId(), info);
    }

    public synchronized void clearEnterprises() {
        infos.clear();
    }

    public boolean hasEnterprise() {
        return infos.size() > 0;
    }

    /** The person's name in enterprise enterpriseId, or "" when not known there. */
    public String getNameOfType(int enterpriseId) {
        EnterpriseInfo info = infos.get(enterpriseId);
        return info == null ? "" : info.getMemberName();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId == null ? "" : digitId;
    }

    /** The name to show: the display name when set, else the name. */
    public String getDisplayName() {
        return displayName.isEmpty() ? getName() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin == null ? "" : pinyin;
        this.sortKey = this.pinyin;
    }

    public void setInitials(String initials) {
        this.initials = initials == null ? "" : initials;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary == null ? "" : summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getClientType() {
        return clientType;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getVerifyMode() {
        return verifyMode;
    }

    public void setVerifyMode(int verifyMode) {
        this.verifyMode = verifyMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
