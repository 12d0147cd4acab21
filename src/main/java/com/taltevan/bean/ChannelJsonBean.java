package com.taltevan.bean;

public class ChannelJsonBean {
    private int bcst_id = 0;
    private String name = "";
    private int lock_status = 0;
    private String iconfile = "";
    private String link_No = "";
    private int msg_mod = 0;
    private int mem_type = 0;
    private String top_msg_switch = "";

    public int getBcst_id() {
        return bcst_id;
    }

    public String getName() {
        return name;
    }

    public int getLock_status() {
        return lock_status;
    }

    public String getIconfile() {
        return iconfile;
    }

    public String getLink_No() {
        return link_No;
    }

    public int getMsg_mod() {
        return msg_mod;
    }

    public int getMem_type() {
        return mem_type;
    }

    public String getTop_msg_switch() {
        return top_msg_switch;
    }
}
