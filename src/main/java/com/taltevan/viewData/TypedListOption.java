/*
 * A ListOption created from its text that also carries a one-byte kind, which is 0 until setKind
 * changes it.
 */
package com.taltevan.viewData;

public class TypedListOption extends ListOption {
    private byte kind = 0;

    public TypedListOption(String text) {
        super(text);
    }

    public byte getKind() {
        return kind;
    }

    public void setKind(byte value) {
        kind = value;
    }
}
