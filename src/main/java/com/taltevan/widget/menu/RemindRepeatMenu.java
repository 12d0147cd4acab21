/*
 * Lets the user pick how a reminder repeats from a popup list and writes the choice back into the
 * reminder. bind attaches the detail view and reminder data, preselects the row for the current
 * loop type and shows the popup. A row tap turns the list position into a loop type with
 * toRepeatType. That type is either stored directly or, for the periodic type, stored only after
 * the user picks days in a RepeatDaysDialog. toIndex and toRepeatType must stay in step with the
 * row order of loopTypeNames.
 */
package com.taltevan.widget.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.RepeatTypeAdapter;
import com.taltevan.view.remind.RemindDetailView;
import com.taltevan.viewData.ReminderData;
import com.taltevan.widget.RepeatDaysDialog;
import com.taltevan.widget.StringCallback;

import im.taltevan.R;

public class RemindRepeatMenu extends BasePopupMenu
{
	private static int layoutRes = R.layout.remind_detail_repeat;

	/**
	 * Row titles are built once, from the first activity that needs them, and shared by every
	 * instance.
	 */
	private static String[] loopTypeNames = null;

	private RemindDetailView detailView = null;
	private ReminderData remindData = null;

	private ListView repeatList = null;
	private RepeatTypeAdapter adapter = null;

	private RepeatDaysDialog repeatDialog = null;


	private static void initLoopTypeNames(BaseActivity activity)
	{
		if (loopTypeNames == null)
		{
			loopTypeNames = new String[]{
					activity.getString(R.string.remind_looptype_never), // 0
					activity.getString(R.string.remind_looptype_per_day), // 1
					activity.getString(R.string.remind_looptype_per_week), // 2
					activity.getString(R.string.remind_looptype_per_month), // 3
					activity.getString(R.string.remind_looptype_last_day_per_month), // 4
					activity.getString(R.string.remind_looptype_per_year) // 5
			};
		}
	}

	public RemindRepeatMenu(BaseActivity activity)
	{
		super(activity, layoutRes);

		repeatList = (ListView) contentView.findViewById(R.id.remind_repeat_list);

		initLoopTypeNames(this.activity);

		adapter = new RepeatTypeAdapter(this.activity, loopTypeNames);
		repeatList.setAdapter(adapter);
		repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final int loopType = toRepeatType(position);
				// A tap before bind, or on a position outside 0 to 5, closes the popup without
				// changing anything.
				if (detailView == null || remindData == null || loopType == -1)
				{
					dismiss();
					return;
				}

				// periodic repeat types ask for the days in a dialog first
				if (loopType == 3 || loopType == 10)
				{
					repeatDialog = new RepeatDaysDialog(RemindRepeatMenu.this.activity, remindData.getDays(), new StringCallback()
					{

						@Override
						public void onResult(String message)
						{
							// Whatever the earlier type was, a confirmed days choice stores type
							// 10 together with the returned days string.
							remindData.setLoopType(10);
							remindData.setDays(message);
							detailView.refreshRepeatInfo();
							dismiss();
						}
					});
					if (repeatDialog != null && !RemindRepeatMenu.this.activity.isFinishing())
					{
						repeatDialog.show();
					}
					return;
				}

				remindData.setLoopType(loopType);
				detailView.refreshRepeatInfo();
				dismiss();
			}
		});
	}

	private int getSelectedIndex()
	{
		// Passes the row count, six, to computeHeight; bind gives the result to showAt.
		return computeHeight(loopTypeNames.length);
	}


	public void bind(RemindDetailView view, ReminderData remindData)
	{
		detailView = view;
		this.remindData = remindData;
		if (this.remindData != null)
		{
			// Preselects the row that matches the stored type; for example, type 10 selects row 2.
			// Without reminder data no row is preselected here.
			adapter.setSelectedIndex(toIndex(this.remindData.getLoopType()));
		}

		showAt(activity.getBaseView().getView(), getSelectedIndex());
	}

	private int toIndex(int loopType)
	{
        // Loop types without a row, such as 1, fall back to row 0. Types 3 and 10 both map to row
        // 2.
        int index = 0;
        switch (loopType)
        {
        case 2:
            index = 1;
            break;
        case 3:
        case 10:
            index = 2;
            break;
        case 5:
            index = 3;
            break;
        case 6:
            index = 5;
            break;
        case 11:
            index = 4;
            break;
        default:
            break;
        }
        return index;
	}

	private int toRepeatType(int index)
	{
		// Reverses toIndex for rows 0 to 5; for example, row 2 gives 10 and row 4 gives 11. Any
		// other position gives -1.
		int repeatType = -1;
		switch (index)
		{
		case 0:
			repeatType = 1;
			break;
		case 1:
			repeatType = 2;
			break;
		case 2:
			repeatType = 10;
			break;
		case 3:
			repeatType = 5;
			break;
		case 4:
			repeatType = 11;
			break;
		case 5:
			repeatType = 6;
			break;
		default:
			break;
		}
		return repeatType;
	}
}
