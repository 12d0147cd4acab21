/*
 * Holds per-row values for a conf id given to the constructor: type, joined flag, member uid,
 * start and invite times, state, color and background resource, through plain getters and setters.
 * COLOR_RES_IDS is a public static array of three color resources in the order text gray, conf
 * speaking, conf no-connect.
 */
package com.taltevan.viewData;

import com.taltevan.objects.CounterItem;

import im.taltevan.R;

public class ViewDataStyle {
    public static final int[] COLOR_RES_IDS = {R.color.text_gray, R.color.conf_type_speaking, R.color.conf_type_no_connect};
    private CounterItem[] drawables = null;
    /**
     * Defaults differ by field. Fallback, memberUid, startTime, color and confId start at -1;
     * confType, joinedFlag, background, state and inviteTime start at 0. Getters return these
     * values unchanged.
     */
    private int fallbackRes = -1;
    private int confType = 0;
    private int joinedFlag = 0;
    private int confId = -1;
    private int backgroundRes = 0;
    private int color = -1;
    private int state = 0;
    private int inviteTime = 0;
    private int memberUid = -1;
    private int startTime = -1;

    /** Whether the user joined the conference (the reply's alt value). */
    public int getJoinedFlag() {
        return joinedFlag;
    }

    public ViewDataStyle(int confId) {
        // This is the only constructor, so confId's -1 initializer is always replaced by the
        // argument.
        this.confId = confId;
    }

    public int getConfId() {
        return this.confId;
    }

    public void setBackgroundRes(int backgroundRes2) {
        this.backgroundRes = backgroundRes2;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getMemberUid() {
        return this.memberUid;
    }

    public void setMemberUid(int memberUid) {
        this.memberUid = memberUid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public void setColor(int color2) {
        this.color = color2;
    }

    public int getInviteTime() {
        return this.inviteTime;
    }

    public void setInviteTime(int inviteTime) {
        this.inviteTime = inviteTime;
    }

    public void setJoinedFlag(int joinedFlag) {
        this.joinedFlag = joinedFlag;
    }

    public int getConfType() {
        return this.confType;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }
}
