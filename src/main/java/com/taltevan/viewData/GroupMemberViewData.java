package com.taltevan.viewData;

public class GroupMemberViewData extends ViewDataGroup {
    /**
     * Starts at 1 until setRole is called.
     */
    private int role = 1;

    public GroupMemberViewData(int level, int seqNo) {
        super(level, seqNo);
    }

    private String jobTitle = "";
    private String department = "";
    private String roleName = "";

    public void setJobTitle(String value) {
        this.jobTitle = value;
    }

    public void setDepartment(String value) {
        this.department = value;
    }

    public void setRole(int value) {
        this.role = value;
    }

    /** The member's role as the group info reply names it; the numeric role stays. */
    public void setRole(String value) {
        this.roleName = value;
    }

    public int getRole() {
        return this.role;
    }
}
