/*
 * Group list entry whose items are ListOption values looked up by member id, with loading,
 * selected, hidden and rank state for display. The int constructor passes the fixed kind 100 and
 * the table id to the parent.
 */
package com.taltevan.viewData;

public class GroupViewData2 extends ListViewData<ListOption> {

    private boolean loading = false;
    private boolean selected = false;
    private int memberCount = 0;
    private int maxCount = 0;
    private boolean hidden = false;
    private int rank = 0;

    public GroupViewData2(int tableId) {
        super(100, tableId);
    }

    public GroupViewData2(String k) {
        super(k);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int indexOfMember(int memberId) {
        // Looks the member id up as a key in items, so the result is a position in that map rather
        // than the id itself.
        return items.indexOfKey(memberId);
    }

    public void setHidden(boolean flag) {
        hidden = flag;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setRank(int r) {
        rank = r;
    }

    public int getRank() {
        return rank;
    }
}
