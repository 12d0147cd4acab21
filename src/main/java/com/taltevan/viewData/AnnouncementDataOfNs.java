package com.taltevan.viewData;

/**
 * An announcement shown once in its own dialog: a title and its text.
 */
public class AnnouncementDataOfNs {
    private final String title;
    private final String content;

    public AnnouncementDataOfNs(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
