/*
 * Holds the state of a mention candidate: its name, an everyone flag, and read, admin and selected
 * flags. It also builds the marked-up form a mention takes inside message text and gives the
 * pattern that finds that form again.
 */
package com.taltevan.viewData;

public class AtMentionViewData extends ViewDataGroup {
    /**
     * Matches the text wrapMention builds: '@', a U+202C mark, a name with no U+202C in it, ';'
     * and a U+2007 space. Group 1 holds the name plus ';', and group 2 holds the name alone. The
     * lazy quantifier stops at the first ';' that is followed by U+2007.
     */
    public static String MENTION_PATTERN = "@\u202c(([^\u202c]+?);)\u2007";

    private String mentionName;
    private boolean mentionAll;
    private boolean read = false;

    public AtMentionViewData(String k) {
        super(k);
    }

    private boolean admin = false;
    private boolean selected = false;

    /** The member manages the group or channel. */
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean flag) {
        admin = flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean flag) {
        selected = flag;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getMentionName() {
        return mentionName;
    }

    public void setMentionName(String mentionName) {
        this.mentionName = mentionName;
    }

    public boolean isMentionAll() {
        return mentionAll;
    }

    public void setMentionAll(boolean mentionAll) {
        this.mentionAll = mentionAll;
    }

    /**
     * Builds the form MENTION_PATTERN matches. For example "Ann" becomes '@', U+202C, "Ann;",
     * U+2007. A null name puts the text "null" between the markers.
     */
    public static String wrapMention(String name) {
        return "@\u202c" + name + ";\u2007";
    }

}
