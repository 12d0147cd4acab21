/*
 * Collects an object's title, avatar, flags, admin user id and kind through setters only. Title
 * and avatar start empty rather than null.
 */
package com.taltevan.objects;

public class ObjectDetail {
    private String title = "";
    private String avatar = "";
    private int flags = 0;
    private int adminUid = 0;
    private byte kind = 0;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }
}
