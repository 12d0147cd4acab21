package com.taltevan.objects;

public class ContactGroup {
    private String name = "";
    private int id = 0;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
