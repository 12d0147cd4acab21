/*
 * Captures an Editable's text as a string, together with a label and a selection range. update
 * refreshes the text and label but keeps the selection, and setSelection collapses the range to
 * one position.
 */
package com.taltevan.chatMsg;

import android.text.Editable;

public class EditState {
    private String content = null;
    private String label = null;
    private int selectionStart = 0;
    private int selectionEnd = 0;

    /**
     * A single position gives an empty selection at that point.
     */
    public EditState(Editable editable, String label, int selectionStart) {
        content = editable.toString();
        this.label = label;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionStart;
    }

    public EditState(Editable editable, String label, int selectionStart, int selectionEnd) {
        content = editable.toString();
        this.label = label;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    public void update(Editable editable, String label) {
        content = editable.toString();
        this.label = label;
    }

    public void setSelection(int position) {
        this.selectionStart = position;
        this.selectionEnd = position;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        // Returns an empty string rather than null.
        return content == null ? "" : content;
    }
}
