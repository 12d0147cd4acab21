/*
 * A ListViewData of IndexedViewData items, created with 104 as the first argument to its base
 * class.
 */
package com.taltevan.viewData;

public class TopLevelViewData extends ListViewData<IndexedViewData> {

    public TopLevelViewData(int itemCount) {
        super(104, itemCount);
    }

}
