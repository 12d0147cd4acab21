package com.taltevan.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid whose items are grouped under full-width headers, the top one staying while its group
 * scrolls: the served stickygridheaders library's view, given a StickyHeaderAdapter.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
