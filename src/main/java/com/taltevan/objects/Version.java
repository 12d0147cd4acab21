/*
 * Pairs two ints with their key text through HashKeys, and also serves as a recent-list entry by
 * reading the same fields under other names. Type and id are major and minor, last time is
 * revision, and topping index is flags. text is fixed at construction, while getKey rebuilds the
 * key from the current major and minor on each call.
 */
package com.taltevan.objects;

public class Version {
    private int major = -1;
    private int minor = -1;
    private int revision = -1;
    private String text = "";
    private int extra = 0;
    private int flags = 0;

    public Version(int major, int minor) {
        this.minor = minor;
        this.major = major;
        text = HashKeys.makeKey(this.major, this.minor);
    }

    public Version(String text) {
        // Takes the first two parsed parts as major and minor and keeps text exactly as given.
        // revision stays -1 until it is set.
        int[] parts = HashKeys.parse(text);
        this.major = parts[0];
        this.minor = parts[1];
        this.text = text;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getText() {
        return text;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public boolean isFlagged() {
        // True whenever flags, which is also the topping index, is non-zero.
        return flags != 0;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    // A recent-list entry: the chat's type and id are major and minor, its time the revision and its pin the flags.
    private int editTime = 0;

    public int getType() {
        return major;
    }

    public int getId() {
        return minor;
    }

    public String getKey() {
        return HashKeys.makeKey(major, minor);
    }

    public int getLastTime() {
        return revision;
    }

    public void setLastTime(int lastTime) {
        this.revision = lastTime;
    }

    public int getToppingIndex() {
        return flags;
    }

    public void setToppingIndex(int toppingIndex) {
        this.flags = toppingIndex;
    }

    public void setEditTime(int editTime) {
        this.editTime = editTime;
    }
}
