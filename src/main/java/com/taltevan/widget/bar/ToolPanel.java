/*
 * Shows a list of ToolItemBase entries in a four-column GridView through an inline adapter. The
 * adapter and the grid's click listener read the same items list. Cells are bound only for
 * ToolItem entries, and a tap on one calls its click, which runs its callback. setToolItems
 * replaces the list, and refresh makes the grid reread it through notifyDataSetChanged. release
 * empties the list and detaches the adapter.
 */
package com.taltevan.widget.bar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.widget.ToolItemBase;

import java.util.ArrayList;

/**
 * The grid of tool buttons under a chat's input bar (photo, file, card, location, ...). Each
 * ToolItem is a cell with its icon, its label and a red dot while it is flagged; a tap runs the
 * item's callback.
 */
public class ToolPanel extends ToolPanelBase {

    /** What a tool button does. */
    public interface ItemCallback {
        void onItemClick(ToolItem toolItem);
    }

    private final BaseActivity activity;
    private final GridView grid;
    /**
     * Shared by the adapter and the click listener: grid position n is items.get(n).
     */
    private final ArrayList<ToolItemBase> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always a cell this adapter built, so the cast and the child order
            // hold: 0 icon, 1 label, 2 dot.
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(activity);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.addView(new ImageView(activity));
                TextView label = new TextView(activity);
                label.setGravity(Gravity.CENTER);
                cell.addView(label);
                TextView dot = new TextView(activity);
                dot.setText("\u25CF");
                dot.setTextColor(Color.RED);
                cell.addView(dot);
            }
            ToolItemBase item = items.get(position);
            if (item instanceof ToolItem) {
                ToolItem tool = (ToolItem) item;
                ImageView icon = (ImageView) cell.getChildAt(0);
                icon.setImageResource(tool.getIconRes());
                // A tint of 0 means none. The filter is cleared explicitly because a recycled cell
                // may still carry the previous item's tint.
                if (tool.getTintColor() != 0) {
                    icon.setColorFilter(activity.getResources().getColor(tool.getTintColor()));
                } else {
                    icon.clearColorFilter();
                }
                ((TextView) cell.getChildAt(1)).setText(tool.getText());
                // INVISIBLE rather than GONE keeps every cell the same height whether or not its
                // dot shows.
                cell.getChildAt(2).setVisibility(tool.isSelected() ? View.VISIBLE : View.INVISIBLE);
            }
            return cell;
        }
    };

    public ToolPanel(BaseActivity activity) {
        this.activity = activity;
        grid = new GridView(activity);
        // Four columns, so 6 items fill one row of 4 and a second row of 2.
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToolItemBase item = items.get(position);
                if (item instanceof ToolItem) {
                    ((ToolItem) item).click();
                }
            }
        });
    }

    /** Shows these items; the list is copied unless it is unchanged and force is false. */
    public void setToolItems(ArrayList<ToolItemBase> toolItems, boolean force) {
        // ArrayList.equals compares element by element, so the same items in the same order skip
        // the copy unless force is set. A null list never equals items, so it always empties the
        // panel. Copying keeps later changes to the caller's list out of the panel.
        if (force || !items.equals(toolItems)) {
            items.clear();
            if (toolItems != null) {
                items.addAll(toolItems);
            }
        }
    }

    /** Redraws the cells, e.g. after an item's red dot changed. */
    public void refresh() {
        // getView rereads each item, so calling ToolItem.hideRedDot and then refresh hides that
        // dot.
        adapter.notifyDataSetChanged();
    }

    public View getPanelView() {
        return grid;
    }

    @Override
    public void release() {
        items.clear();
        // Detaching the adapter stops the grid from asking it for cells after release.
        grid.setAdapter(null);
    }
}
