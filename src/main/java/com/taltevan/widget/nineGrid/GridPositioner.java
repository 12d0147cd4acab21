package com.taltevan.widget.nineGrid;

import java.util.List;

abstract class GridPositioner {
    /**
     * Called with the grid width and the gap between cells. It must be called before computeRects
     * so that the cell sizes can be derived.
     */
    public abstract void configure(int width, int padding);

    /**
     * 根据 item 个数计算每个 item View 的子视图的安放位置
     *
     * @param idCounts item 个数
     * @return 每个子视图的区域信息, int[]{L,T,R,B}
     */
    public abstract List<int[]> computeRects(int idCounts);
}
