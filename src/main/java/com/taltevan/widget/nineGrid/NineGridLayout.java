/*
 * Shows one cell per adapter item in a grid whose positions come from a GridPositioner. Each cell
 * is a FrameLayout wrapper holding the view the adapter returns. The first onLayout configures the
 * positioner from the layout width and calls updateChildren. updateChildren grows or shrinks the
 * wrappers to the adapter count, reusing removed wrappers from a pool, places them, and then binds
 * adapter views into them. After a change in count or width, placement also sets this view's
 * height to the grid's bottom and runs again after a short delay through a main-thread handler.
 * layoutState 0, set by init, keeps updateChildren waiting until the first layout.
 */
package com.taltevan.widget.nineGrid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

public class NineGridLayout extends RelativeLayout {
    private int gridWidth = -1;

    /**
     * -1: 未初始化
     * 0: 已初始化, 等待首次布局
     * 1: 可以更新显示
     */
    private int layoutState = -1;

    private GridPositioner gridPositioner = null;
    private OnClickListener itemClickListener = null;
    private List<View> recycledViews = null;
    private Handler handler = null;
    private NineGridItemClickListener onItemClickListener = null;

    private NineGridAdapter adapter = null;

    public NineGridLayout(Context context) {
        super(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setOnItemClickListener (NineGridItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setGridPosHelper (GridPositioner  gridPositioner) {
        this.gridPositioner = gridPositioner;
    }

    /**
     * Returns the adapter's view inside the wrapper at position, or null when no wrapper exists
     * there.
     */
    public View getItemView(int position) {
        View group = getChildAt(position);
        if(group == null) {
                return null;
        }

        return ((ViewGroup)group).getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int tmpWidth = r - l;

        // On the first layout, width 320 gives size 310 with spacing 5, so each cell is 100 wide.
        // A default positioner is made when none was set, and state 1 lets updateChildren place
        // and bind the cells.
        if(gridWidth == -1) {
            gridWidth = tmpWidth - 10;
            if(gridPositioner == null) {
                gridPositioner = (new DefaultGridPositioner());
            }
            gridPositioner.configure(gridWidth, 5);
            layoutState = 1;
            updateChildren();
        } else if(gridWidth != -1 && gridWidth != tmpWidth - 10) {
            gridWidth = tmpWidth - 10;
            gridPositioner.configure(gridWidth, 5);
            layoutChildren(true);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 100);
        }

        // Lays each child out again at the bounds it already has, since layoutChildren sets those
        // bounds directly.
        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
    }

    private void init() {
        // Runs once; moving to state 0 makes updateChildren return until onLayout sets state 1.
        if(layoutState == -1) {
            layoutState = 0;
            handler = new Handler(getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    layoutChildren(false);
                }
            };

            recycledViews = new LinkedList<View>();

            // 接口 itemClickListener
            itemClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = indexOfChild(v);
                    if (position >= 0 && onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            };
        }
    }

    public void setAdapter(NineGridAdapter adapter) {
        this.adapter = adapter;

        if(this.adapter != null) {
            this.adapter.attachView((NineGridView)this);
        }
        updateChildren();
    }

    /**
     * Matches the wrapper children to the adapter count, then binds item views; it returns early
     * while layoutState is 0 or no adapter is set.
     */
    public synchronized void updateChildren() {
        if(layoutState == -1) {
            init();
        }

        //如果在init布局完成前加载adapter会走到这里，返回等待被处理
        if(layoutState == 0 || adapter == null) {
            return;
        }

        int idCount = adapter.getCount();
        int childCount = getChildCount();
        boolean layoutOnce = false;

        // Placement is redone only when the cell count changes, while binding below runs on every
        // call.
        if(idCount != childCount) {
            layoutOnce = true;
        }

        if(idCount > childCount) {
            // Growing from 2 to 5 appends three wrappers, taken from the pool before new ones are
            // created.
            for(int j = childCount; j < idCount; ++j) {
                View v = obtainRecycledView();
                this.addView(v, generateDefaultLayoutParams());
            }
        } else if(idCount < childCount) {
            // Shrinking from 5 to 2 moves wrappers 2 to 4 into the pool before they are removed,
            // so later growth reuses them.
            for(int j = idCount; j < childCount; ++j) {
                View v = getChildAt(j);
                recycledViews.add(v);
            }

            if(idCount == 0) {
                removeAllViews();
            } else {
                removeViews(idCount, childCount - idCount);
            }

        }

        // 更新 children 布局
        if(layoutOnce) {
            // Places the cells now and again 200 ms later; removing any pending message first
            // leaves at most one delayed pass queued.
            layoutChildren(true);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 200);
        }
                //刷新UI
        updateItemViews();
    }

    /**
     * Applies the computed rects to the children. When slave is true, it also sets this view's
     * height to the bottom of the last rect, or 0 when there are no items.
     */
    private void layoutChildren(boolean slave) {
        if(adapter == null) {
            return;
        }
        int idCount = adapter.getCount();
        List<int[]> rects = gridPositioner.computeRects(idCount);

        if(rects == null) {
            return;
        }

        if(slave) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if(rects.size() == 0) {
                lp.height = 0;
            } else {
                // With cells 100 wide and spacing 5, five items end on row 2 with bottom 205,
                // which becomes the height.
                lp.height = rects.get(rects.size() - 1)[3];
            }

            setLayoutParams(lp);

        }

        // Stops at the smallest of the count, the rect list and the child count, so a mismatch
        // never indexes past either list.
        for(int i = 0; i < idCount && i < rects.size() && i < getChildCount(); ++i) {
            int[] rect = rects.get(i);

            View child = getChildAt(i);
            child.setLayoutParams(new RelativeLayout.LayoutParams(rect[2] - rect[0], rect[3] - rect[1]));
            child.layout(rect[0], rect[1], rect[2], rect[3]);

            child.forceLayout();
        }
    }

    private void updateItemViews() {
        if(adapter != null) {
            int idCount = adapter.getCount();
            int childCount = getChildCount();

            FrameLayout cv;
            View oldView = null;
            View newView = null;
            int i = 0;
            while(i < idCount && i < childCount) {
                // Passes the wrapper's current content as convertView, which is null for a fresh
                // wrapper; if the adapter returns that same view, it stays in place.
                cv = (FrameLayout) getChildAt(i);
                oldView = cv.getChildAt(0);
                newView = adapter.getView(i, oldView, cv);

                if(newView != oldView) { //未重用旧视图时替换
                    cv.removeAllViews();
                    cv.addView(newView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                i++;
            }
        }
    }

    private View obtainRecycledView() {
        if(recycledViews != null && recycledViews.size() != 0) {
            // Takes pooled wrappers first-in first-out; new wrappers get the shared click
            // listener.
            return recycledViews.remove(0);
        } else {
            return createItemView();
        }
    }

    private View createItemView() {
        FrameLayout cv = new FrameLayout(getContext(), null);
        cv.setOnClickListener(itemClickListener);
        return cv;
    }
}
