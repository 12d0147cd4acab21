/*
 * A Parcelable record for one media attachment: a url fixed at construction, a local path, a
 * remark, and the selected, position, ready, visible and modified values. writeToParcel and the
 * private Parcel constructor must write and read the same fields in the same order, and CREATOR
 * connects that constructor to Android's Parcelable machinery.
 */
package com.taltevan.serialization;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaAttachment implements Parcelable {
    private String url, localPath, remark;
    private boolean selected = false;
    /**
     * Stays -1 until a position is set.
     */
    private int position = -1;
    private boolean ready = false;
    private boolean visible = false;
    private boolean modified = false;

    /**
     * Only the url is set here; localPath and remark start as null, which Parcel's writeString and
     * readString carry through as null.
     */
    public MediaAttachment(String getUrl) {
        url = getUrl;
    }

    private MediaAttachment(Parcel source) {
        url = source.readString();
        localPath = source.readString();
        remark = source.readString();
        // Each boolean travels as one byte, and any nonzero byte is read back as true.
        selected = (source.readByte() != 0);
        position = source.readInt();
        ready = (source.readByte() != 0);
        visible = (source.readByte() != 0);
        modified = (source.readByte() != 0);
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Returns true only when the flag actually changes. Example: with modified false, passing true
     * returns true; passing true again returns false.
     */
    public boolean updateModified(boolean newModifyState) {
        boolean isUpdated = false;
        if (this.modified != newModifyState) {
            this.modified = newModifyState;
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Role 1 is the group's owner, shown through the visible flag. Returns true only when that
     * changes.
     */
    public boolean updateRole(int role) {
        boolean owner = role == 1;
        boolean changed = visible != owner;
        visible = owner;
        return changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; a new field has to be
        // added at the same place in both.
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeString(remark);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(position);
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (modified ? 1 : 0));
    }

    public static final Creator<MediaAttachment> CREATOR = new Creator<MediaAttachment>() {
        @Override
        public MediaAttachment createFromParcel(Parcel source) {
            return new MediaAttachment(source);
        }

        @Override
        public MediaAttachment[] newArray(int size) {
            return new MediaAttachment[size];
        }
    };
}
