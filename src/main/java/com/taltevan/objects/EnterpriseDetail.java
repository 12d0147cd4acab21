package com.taltevan.objects;

/** The state of one enterprise for the user: whether something in it is unread, and since when. */
public class EnterpriseDetail {
    private final int id;
    private boolean unread = false;
    private int lastTime = 0;

    public EnterpriseDetail(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean hasUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }
}
