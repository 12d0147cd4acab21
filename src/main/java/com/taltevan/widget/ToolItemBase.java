package com.taltevan.widget;

/**
 * An entry of a foot bar's tool panel (the ToolItem buttons, or any other kind of entry). The
 * panel shows its entries through an ItemListAdapter, one ToolItemHolder per row.
 */
public abstract class ToolItemBase {
}
