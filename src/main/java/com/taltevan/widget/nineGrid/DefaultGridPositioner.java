/*
 * Computes square cells for a three-column grid from the size and spacing given to configure,
 * which must run first, and returns one {left, top, right, bottom} array per item in row order.
 */
package com.taltevan.widget.nineGrid;

import java.util.LinkedList;
import java.util.List;

public class DefaultGridPositioner extends GridPositioner {
    private int size = -1;
    private int spacing = 0;

    @Override
    public void configure(int size, int spacing) {
        this.size = size;
        this.spacing = spacing;
    }

    @Override
    public List<int[]> computeRects(int idCount) {
        List<int[]> rects = new LinkedList<int[]>();

        if(idCount == 0) {
            return rects;
        }

        /*插图模式*/
        int gridWidth = (size - 2 * spacing) / 3; //视图宽度

        for(int i = 0; i < idCount; ++ i) {
            int row = i / 3 + 1; //行
            int col = (i % 3 + 1 - 1); //列

            // Item 4 lands in row 2, column 1, so left = top = 1 * 105 = 105 and right = bottom =
            // 205.
            int left = col * (gridWidth + spacing);
            int top = (row - 1) * (gridWidth + spacing);
            int right = left + gridWidth;
            int bottom = top + gridWidth;

            int[] rect = {left, top, right, bottom};
            rects.add(rect);
        }

        return rects;
    }
}
