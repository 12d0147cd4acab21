/*
 * Holds an option entry in a list view, built on ViewDataGroup. It carries a selection state,
 * layout numbers (span count, offset, weight, index) and a set of contact profile values that the
 * detail screens store as they arrive. The few reads map onto the base item: getType returns the
 * base height, getReportType returns the width, and isGroupItem tests that width for 1. The
 * restricted flag is stored inverted behind setEnabled and isEnabled.
 */
package com.taltevan.viewData;

public class ListOption extends ViewDataGroup {
    private String title2 = "";   // second title
    private boolean selectable = false;
    private int spanCount = 2;
    /**
     * Layout defaults: span count 2, offset -2, weight 1, index -1.
     */
    private int offset   = -2;
    private int weight       = 1;
    private int index = -1;
    private boolean selected = false;

    public ListOption(int position) {
        super(0, position);
    }

    public ListOption(String title) {
        super(title);
    }

    private String digitIdText = "";
    private String sourceInfo = "";
    private String tagDesc = "";
    private int groupType = 0;
    private int fourthNumber = 0;
    private int label = 0;
    private boolean read = false;
    private boolean restricted = false;

    // profile details the detail screens store as they arrive
    private String pinyin = "";
    private String fullPinyin = "";
    private String verifyInfo = "";
    private String extraInfo = "";
    private String phone = "";
    private int extraFlags = 0;
    private int department = 0;
    private int creator = 0;
    private int memberCount = 0;
    private int notice = 0;
    private int category = 0;
    private int description = 0;
    private int logoId = 0;
    private boolean specialAccount = false;
    private boolean addTypeFlag = false;

    public void setPinyin(String value) {
        pinyin = value;
    }

    public void setFullPinyin(String value) {
        fullPinyin = value;
    }

    public void setVerifyInfo(String value) {
        verifyInfo = value;
    }

    /** A person's picture: the head address, kept as the title (getBigHeadUrl). */
    public void setLogo(String value) {
        // The String overload passes the value to setTitle, while the int overload keeps logoId;
        // neither overload touches the other's value.
        setTitle(value);
    }

    public void setLogo(int iconId) {
        logoId = iconId;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public void setPhone(String value) {
        phone = value;
    }

    public void setExtraFlags(int value) {
        extraFlags = value;
    }

    public void setDepartment(int value) {
        department = value;
    }

    public void setCreator(int value) {
        creator = value;
    }

    public void setMemberCount(int value) {
        memberCount = value;
    }

    public void setNotice(int value) {
        notice = value;
    }

    public void setCategory(int value) {
        category = value;
    }

    public void setDescription(int value) {
        description = value;
    }

    public void setSpecialAccount(boolean flag) {
        specialAccount = flag;
    }

    public void setAddTypeFlag(boolean flag) {
        addTypeFlag = flag;
    }

    /** The name a call's recording is kept under: the person's shown name. */
    public String getRecordName() {
        return getDisplayText();
    }

    public String getDigitIdText() {
        return digitIdText;
    }

    public void setDigitIdText(String text) {
        digitIdText = text;
    }

    public void setSourceInfo(String info) {
        sourceInfo = info;
    }

    public void setTagDesc(String desc) {
        tagDesc = desc;
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    public void setFourthNumber(int value) {
        fourthNumber = value;
    }

    public void setLabel(int value) {
        label = value;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean flag) {
        read = flag;
    }

    /** A contact that may not be chatted with (locked). */
    public boolean isRestricted() {
        return restricted;
    }

    public boolean isEnabled() {
        // isEnabled and setEnabled are the negation of restricted, so setEnabled(false) makes
        // isRestricted return true.
        return !restricted;
    }

    public void setEnabled(boolean enabled) {
        restricted = !enabled;
    }

    /** The contact's id: the detail screens' reports and checks read it under this name. */
    @Override
    public int getType() {
        return getHeight();
    }

    /** The type part of the key (0 user, 1 group), which a report names first. */
    public int getReportType() {
        return getWidth();
    }

    /** Id 5 is the system's own entry. */
    public boolean isSystem() {
        return getType() == 5;
    }

    public boolean isGroupItem() {
        // Reads the same width that getReportType returns; only a width of 1 counts as a group.
        return getWidth() == 1;
    }

    public void setTitle2(String subtitle) {
        title2 = subtitle;
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
    }

    public void setSpanCount(int count) {
        spanCount = count;
    }

    public void setOffset(int i) {
        offset = i;
    }

    public int getOffset() {
        return offset;
    }

    public void setWeight(int sortIndex) {
        weight = sortIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean checked) {
        this.selected = checked;
    }
}
