/*
 * Holds one person's membership of one enterprise: the enterprise's profile and the person's place
 * in it, filled field by field through setters and read back through getters. Departments (id to
 * name) are added through addEntry, and staff (id to name) through addStaff. getDepartments and
 * getVcardMap both return the same departments map. No method here derives one field from another:
 * each getter returns what its setter or the constructor stored.
 */
package com.taltevan.objects;

import com.taltevan.misc.IndexedMap;

/**
 * A person's membership of an enterprise: the enterprise's profile, the person's name, role and
 * privilege in it, and its departments and staff (id to name).
 */
public class EnterpriseInfo {
    /**
     * Set only by the constructor; no setter changes it afterwards.
     */
    private int userId;
    /**
     * Staff id to name, filled only through addStaff.
     */
    private final IndexedMap<Integer, String> staff = new IndexedMap<>();

    /**
     * Every field other than these two keeps its declared default until its setter is called.
     */
    public EnterpriseInfo(int userId, int enterpriseId) {
        this.userId = userId;
        this.enterpriseId = enterpriseId;
    }

    public int getUserId() {
        return userId;
    }

    public void addStaff(int staffId, String name) {
        staff.put(staffId, name);
    }

    /** A department of the enterprise. */
    public void addEntry(int departmentId, String name) {
        // The entry goes into the same map that getDepartments and getVcardMap return, so callers
        // holding that map see it.
        departments.put(departmentId, name);
    }

    /**
     * The initializer runs before the constructor body wherever the field is declared, so the
     * enterpriseId passed to the constructor is the value kept; no setter changes it later.
     */
    private int enterpriseId = 0;
    private String memberName = "";
    private String name = "";
    private String shortName = "";
    private String domain = "";
    private int role = 0;
    private int privilege = 0;
    private int joinTime = 0;
    private int state = 0;
    /**
     * Not reassigned anywhere here, so the map returned by getDepartments stays the one addEntry
     * writes to.
     */
    private IndexedMap<Integer, String> departments = new IndexedMap<>();
    private int number72;
    private String text73 = "";
    private String logo = "";
    private String enterpriseName = "";
    private String address = "";
    private String slot9 = "";
    private String nameInEnterprise = "";
    private String comEmail = "";
    private String defHead = "";
    private String textAt23 = "";
    private int numAt22;
    private String textAt27 = "";
    private int numAt29;
    private byte byteAt33;
    private byte byteAt34;
    private String description = "";
    private String fullName = "";
    private int type = 0;
    private String phone = "";
    private String email = "";
    private IndexedMap<Integer,String> extras = new IndexedMap<>();
    /**
     * One ObjectDetail per instance; getDetail returns this same object each time, so changes made
     * through it stay on this membership.
     */
    private final ObjectDetail detail = new ObjectDetail();
    private int index = 0;
    private int version = 0;
    private byte queryKind = 0;
    private String sportline = "";
    private String title = "";
    private String subtitle = "";
    private String url = "";
    private String logoUrl = "";
    private String bannerUrl = "";
    private int status = 0;

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDomain() {
        return domain;
    }

    public int getRole() {
        return role;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getJoinTime() {
        return joinTime;
    }

    public int getState() {
        return state;
    }

    public IndexedMap<Integer, String> getDepartments() {
        return departments;
    }

    /**
     * What GroupInfoProcess.setMemberList sends of a person's enterprise, under the slot names it
     * calls: 70 the enterprise id, 71 the person's name there, 80 the enterprise's name, 74 and 75
     * the person's work phone and e-mail there, 76-78 the departments (getVcardMap).
     */
    public int getNumber70() {
        return enterpriseId;
    }

    public String getText71() {
        // Reads nameInEnterprise (setNameInEnterprise), not the name or memberName fields.
        return nameInEnterprise;
    }

    public String getText80() {
        // Returns title (setTitle), not name or enterpriseName, whatever slot 80 is said to hold.
        return title;
    }

    public int getNumber72() {
        return number72;
    }

    public String getText73() {
        return text73;
    }

    public String getText74() {
        // Reads phone (setPhone).
        return phone;
    }

    public String getText75() {
        // Reads email (setEmail), which is kept apart from comEmail (setComEmail).
        return email;
    }

    public IndexedMap<Integer, String> getVcardMap() {
        // The same map object as getDepartments, returned as it is, so a change made through
        // either getter shows in the other.
        return departments;
    }

    public String getLogo() {
        return logo;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getAddress() {
        return address;
    }

    public String getSlot9() {
        return slot9;
    }

    public String getNameInEnterprise() {
        return nameInEnterprise;
    }

    public String getComEmail() {
        return comEmail;
    }

    public String getDefHead() {
        return defHead;
    }

    public String getTextAt23() {
        return textAt23;
    }

    public int getNumAt22() {
        return numAt22;
    }

    public String getTextAt27() {
        return textAt27;
    }

    public int getNumAt29() {
        return numAt29;
    }

    public byte getByteAt33() {
        return byteAt33;
    }

    public byte getByteAt34() {
        return byteAt34;
    }

    public ObjectDetail getDetail() {
        return detail;
    }

    public void setNameInEnterprise(String nameInEnterprise) {
        this.nameInEnterprise = nameInEnterprise;
    }

    public void setComEmail(String comEmail) {
        this.comEmail = comEmail;
    }

    public void setDefHead(String defHead) {
        this.defHead = defHead;
    }

    public void setName(String name) {
        // The setters here store their argument as given, null included, so a String getter can
        // return null after a null is set even though every String field starts as an empty
        // string.
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtras(IndexedMap<Integer,String> extras) {
        // Keeps the caller's map itself, so later changes the caller makes to that map also change
        // what this membership holds.
        this.extras = extras;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setQueryKind(byte queryKind) {
        // Stored as given; getQueryKind returns it unchanged.
        this.queryKind = queryKind;
    }

    /** 1 when the server lets the user see the enterprise's staff work phones. */
    public byte getQueryKind() {
        return queryKind;
    }

    public void setSportline(String sportline) {
        this.sportline = sportline;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setStatus(int status) {
        // Writes status, a field kept apart from state (setState and getState).
        this.status = status;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setJoinTime(int joinTime) {
        // Stored as given; getJoinTime returns it without any change of unit.
        this.joinTime = joinTime;
    }

    public void setState(int state) {
        this.state = state;
    }
}
