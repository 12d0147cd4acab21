/*
 * Keeps a title, content text and footer for one block of text, each starting as an empty string;
 * only the content can be read back, through getContent.
 */
package com.taltevan.viewData;

public class TextHolder {

    private String title = "";
    private String content = "";
    private String footer = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String text) {
        this.content = text;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
