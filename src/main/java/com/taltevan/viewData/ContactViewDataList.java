/*
 * An int-keyed list of group members whose key has the fixed first part 102.
 */
package com.taltevan.viewData;

public class ContactViewDataList extends ListViewData<GroupMemberViewData> {
    public ContactViewDataList(int seqNo) {
        super(102, seqNo);
    }
}
