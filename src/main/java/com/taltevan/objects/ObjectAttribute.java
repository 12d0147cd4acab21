/*
 * Tracks whether its values changed since they were stored. Setting the type, count, attention,
 * enabled state, string value or bytes value clears saved, and save() sets it again. So isSaved is
 * true only after save() with none of those setters called since. Setting the gid, visibility or
 * order leaves saved alone.
 */
package com.taltevan.objects;

/**
 * A member of an object-board group: its type, count and attention mark, whether it is enabled,
 * and a text or byte value. save() marks the values as stored.
 */
public class ObjectAttribute {
    private final int id;
    private int type = 0;
    private int count = 0;
    private int attention = 0;
    private boolean enabled = true;
    private String stringValue;
    private byte[] bytesValue;
    /**
     * Starts false, so a new attribute counts as unsaved until save() is called.
     */
    private boolean saved = false;
    private int gid = 0;
    private byte visibility = 0;
    private int order = 0;
    /**
     * Final and made with the attribute, so getIcon always returns this same instance.
     */
    private final AppIcon icon = new AppIcon();

    public ObjectAttribute(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        saved = false;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        saved = false;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
        saved = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The wire form: 1 enabled, anything else disabled. */
    public void setEnabled(byte enabled) {
        // Goes through the boolean setter, so it also clears saved. For example, 1 gives true,
        // while 0 or 2 give false.
        setEnabled(enabled == 1);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        saved = false;
    }

    /**
     * stringValue and bytesValue start null and have no getters in this class.
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
        saved = false;
    }

    public void setBytesValue(byte[] bytesValue) {
        this.bytesValue = bytesValue;
        saved = false;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setVisibility(byte visibility) {
        this.visibility = visibility;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public AppIcon getIcon() {
        return icon;
    }

    public int getOrder() {
        return order;
    }

    public byte getVisibility() {
        return visibility;
    }

    public boolean isSaved() {
        return saved;
    }

    public void save() {
        saved = true;
    }
}
