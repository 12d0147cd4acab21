/*
 * Keeps a name and a note, each starting as an empty string and stored as given.
 */
package com.taltevan.objects;

public class AbstractInfo {
    private String name = "";
    private String note = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
