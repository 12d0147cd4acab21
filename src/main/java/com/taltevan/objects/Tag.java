/*
 * Plain data holder for a tag, with an id, a name, a description, a level, an enabled flag and an
 * array of picture urls. id and level start at -1 and the array starts as null.
 */
package com.taltevan.objects;

public class Tag {
    private int id = -1;
    private String[] names = null;
    private String name = "";
    private String description = "";
    private int level = -1;
    private boolean enabled = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The picture urls. */
    public void setNames(String[] names) {
        // Stores the caller's array itself, so later changes to that array show through getNames.
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
