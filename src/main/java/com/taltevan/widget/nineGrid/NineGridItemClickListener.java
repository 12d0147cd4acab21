/*
 * Callback receiving the grid position of a tapped cell.
 */
package com.taltevan.widget.nineGrid;

public interface NineGridItemClickListener {
    void onItemClick(int position);
}
