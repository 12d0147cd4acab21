/*
 * Holds one member row's name and its other sort fields, and orders rows by name alone without
 * regard to case, so a sorted list runs alphabetically. Every field is private and read through a
 * getter; string fields start as empty text, numbers as zero and flags as false.
 */
package com.taltevan.objects.other;

/** A member row of a member list with its sort fields; ordered by name. */
public class DirKeyUtil implements Comparable<DirKeyUtil> {
    @Override
    public int compareTo(DirKeyUtil other) {
        // Compares ignoring case: "Bob" against "alice" compares 'b' with 'a' and is positive, so
        // alice sorts first, while a plain compareTo would put "Bob" first because upper case
        // sorts before lower case; names differing only in case return 0.
        return name.compareToIgnoreCase(other.name);
    }

    private String name = "";
    private String slot2 = "";
    private int slot5;
    private int slot4;
    private int slot3;
    private String slot8 = "";
    private int slot6;
    private int slot7;
    private int slot10;
    private String spName = "";
    private String slot13 = "";
    private String slot9 = "";
    private boolean slot15 = false;
    private String slot11 = "";
    private int slot17;
    private String slot22 = "";
    private boolean slot21 = false;
    private int slot18;

    public String getName() {
        return name;
    }

    public String getSlot2() {
        return slot2;
    }

    public int getSlot5() {
        return slot5;
    }

    public int getSlot4() {
        return slot4;
    }

    public int getSlot3() {
        return slot3;
    }

    public String getSlot8() {
        return slot8;
    }

    public int getSlot6() {
        return slot6;
    }

    public int getSlot7() {
        return slot7;
    }

    public int getSlot10() {
        return slot10;
    }

    public String getSpName() {
        return spName;
    }

    public String getSlot13() {
        return slot13;
    }

    public String getSlot9() {
        return slot9;
    }

    public boolean isSlot15() {
        return slot15;
    }

    public String getSlot11() {
        return slot11;
    }

    public int getSlot17() {
        return slot17;
    }

    public String getSlot22() {
        return slot22;
    }

    public boolean isSlot21() {
        return slot21;
    }

    public int getSlot18() {
        return slot18;
    }
}
