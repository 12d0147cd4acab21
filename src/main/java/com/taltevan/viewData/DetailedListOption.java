/*
 * Extends ListOption with more display values for one list entry: a sort position, a repeat count,
 * a color slot, a tag, a byte of flags, a value range, a badge count and several extra texts. Each
 * value sits in its own field behind a plain getter or setter, with no checks between them. The
 * int fields start at -1 and most strings at an empty string until a setter replaces them.
 */
package com.taltevan.viewData;

public class DetailedListOption extends ListOption {
    /**
     * -1 is the starting value of every int field here; a getter returns -1 until its setter has
     * run.
     */
    private int sortIndex = -1;
    private int repeatCount = -1;
    private int colorIndex = -1;
    private String tag = "";
    /**
     * A single byte of flags: setFlags replaces all eight bits at once and does not combine them
     * with the old value.
     */
    private byte flags = 0;
    /**
     * Nothing ties maxValue to minValue, so either one can be set above the other.
     */
    private int maxValue = -1;
    private int minValue = -1;
    private String summary = "";
    private String subtitle2 = "";
    private String description2 = "";
    private String hint2 = "";
    private String[] items2;
    private String remark2 = "";
    private int badgeCount = -1;

    public DetailedListOption(int itemCount) {
        super(itemCount);
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int index2) {
        sortIndex = index2;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int num) {
        repeatCount = num;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int index) {
        colorIndex = index;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        tag = value;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags0) {
        flags = flags0;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int n) {
        maxValue = n;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int val) {
        minValue = val;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String s) {
        summary = s;
    }

    /**
     * The remark from ListOption is kept in subtitle2 here, not in remark2; remark2 has its own
     * accessors further down.
     */
    @Override
    public String getRemark() {
        return subtitle2;
    }

    @Override
    public void setRemark(String value) {
        subtitle2 = value;
    }

    public String getDescription() {
        return description2;
    }

    public void setDescription(String sv) {
        description2 = sv;
    }

    public String getHint2() {
        return hint2;
    }

    public String[] getItems2() {
        return items2;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String value) {
        remark2 = value;
    }

    public void setBadgeCount(int num) {
        badgeCount = num;
    }
}
