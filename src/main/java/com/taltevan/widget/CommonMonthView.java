/*
 * Shows a seven-column grid of month cells, highlights the selected days and forwards clicks on
 * real days to an outer listener. setDays stores the day count, cell count and selection, then
 * refreshes the adapter. The adapter creates itemCount cells. Cells with index below daysInMonth
 * show day numbers starting at 1, and the rest render blank as padding. Each cell row is one
 * seventh of the screen width tall. The constructors require a BaseActivity context.
 */
package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ObjectList;

import im.taltevan.R;

public class CommonMonthView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private BaseActivity activity = null;
    private RepeatMonthAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    private int daysInMonth = 0;
    /**
     * Starts at 0, so the grid creates no cells and reads no selection until setDays is called.
     */
    private int itemCount = 0;
    /**
     * Holds zero-based day indices; bind calls contains on it for every day cell, so it must be
     * non-null whenever daysInMonth is above 0.
     */
    private ObjectList<Integer> selectedDays = null;

    public CommonMonthView(Context context) {
        super(context);
        init((BaseActivity) context);
    }

    public CommonMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((BaseActivity) context);
    }

    private void init(BaseActivity context) {
        this.activity = context;
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.common_month_view, this);

        GridViewForSv repeatMonthGV = (GridViewForSv) findViewById(R.id.gv_select_repeat_month);
        adapter = new RepeatMonthAdapter();
        repeatMonthGV.setAdapter(adapter);
        // One column for each day of the week.
        repeatMonthGV.setNumColumns(7);
        repeatMonthGV.setFocusable(false);
        repeatMonthGV.setOnItemClickListener(this);
    }

    /**
     * Shows daysInMonth days in itemCount cells and marks the days whose zero-based indices are in
     * selectedDays.
     */
    public void setDays(int daysInMonth, int itemCount, ObjectList<Integer> selectedDays) {
        this.daysInMonth = daysInMonth;
        this.itemCount = itemCount;
        this.selectedDays = selectedDays;
        // Makes the grid rebind its cells with the new counts and selection.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // Clicks on padding cells are dropped. With 30 days in 35 cells, positions 30 to 34 are
        // ignored. A forwarded position is the zero-based day index.
        if (position < daysInMonth) {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(parent, view, position, itemId);
            }
        }
    }

    private class RepeatMonthAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        RepeatMonthAdapter() {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are kept; the position alone identifies the day.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthItemHolder itemHolder;

            // Cells are recycled, and the holder kept in the view's tag avoids repeated
            // findViewById calls.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.select_repeat_month_item, null);
                itemHolder = new MonthItemHolder(convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (MonthItemHolder) convertView.getTag();
            }
            itemHolder.bind(position);
            return convertView;
        }

        private class MonthItemHolder {
            private LinearLayout container = null;
            private RelativeLayout itemLayout = null;
            private TextView dayText = null;

            MonthItemHolder(View convertView) {
                container = (LinearLayout) convertView.findViewById(R.id.ll_select_repeat);
                itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_select_repeat);
                dayText = (TextView) convertView.findViewById(R.id.tv_select_repeat);


                WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                int width = manager.getDefaultDisplay().getWidth();

                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Example: a 1080px-wide screen gives 154px-tall cells, so seven columns are close
                // to square.
                params.height = width / 7;
                container.setLayoutParams(params);
            }

            void bind(int index) {
                if (index < daysInMonth) {
                    dayText.setVisibility(VISIBLE);

                    dayText.setText(String.valueOf(index + 1));

                    // Checks the zero-based index, so a selection containing 0 highlights the cell
                    // labelled 1; the int is autoboxed for the lookup.
                    if (selectedDays.contains(index)) {
                        itemLayout.setBackgroundResource(R.drawable.cc_bg_calendar_current);
                        dayText.setTextColor(activity.getColorCompat(R.color.white));
                    } else {
                        itemLayout.setBackgroundColor(activity.getColorCompat(R.color.transpant));
                        dayText.setTextColor(activity.getColorCompat(R.color.work_report_color));
                    }
                } else {
                    // The background is reset as well, so a recycled cell does not keep a
                    // highlight from a previous day.
                    dayText.setVisibility(GONE);
                    itemLayout.setBackgroundColor(activity.getColorCompat(R.color.transpant));
                }
            }
        }
    }
}
