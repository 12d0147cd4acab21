package com.taltevan.widget.stickygridheaders;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * An adapter for StickyGridHeadersGridView: items with the same getHeaderId are grouped under
 * one header, made by getHeaderView (the served stickygridheaders library's simple adapter).
 */
public interface StickyHeaderAdapter extends StickyGridHeadersSimpleAdapter {
}
