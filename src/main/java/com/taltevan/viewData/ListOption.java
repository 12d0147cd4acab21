package com.taltevan.viewData;

/**
 * Only offset and selected can be read back here; the other fields are write-only in this class.
 */
public class ListOption extends ViewDataGroup {
    private String title2 = "";   // second title
    private boolean selectable = false;
    private int spanCount = 2;
    private int offset   = -2;
    private int weight       = 1;
    private int index = -1;
    private boolean selected = false;

    /**
     * Builds the option from a position; the String constructor builds it from a title instead.
     */
    public ListOption(int position) {
        super(0, position);
    }

    public ListOption(String title) {
        super(title);
    }

    public void setTitle2(String subtitle) {
        title2 = subtitle;
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
    }

    public void setSpanCount(int count) {
        spanCount = count;
    }

    public void setOffset(int i) {
        offset = i;
    }

    public int getOffset() {
        return offset;
    }

    public void setWeight(int sortIndex) {
        weight = sortIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean checked) {
        this.selected = checked;
    }
}
