/*
 * Shows phone area codes read from an asset file and saves the tapped code. loadAreaCodes splits
 * the file into sections, each starting at a header line and holding the lines that follow it. A
 * click on a non-header entry stores the text after its comma in ChatSettingPrefs, under the
 * history user's name or a fixed first-login name when there is none, and then closes the screen.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.PhoneAreaActivity;
import com.taltevan.adapter.PhoneAreaAdapter;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.viewData.PhoneAreaSpViewData;

import im.taltevan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@ViewLayoutId(R.layout.activity_phone_area)
public class PhoneAreaView extends BaseView
{
	private PhoneAreaActivity activity;
	private PhoneAreaAdapter adapter;
	/**
	 * Sections keyed 0, 1, 2 and so on in file order; built by loadAreaCodes and read by the click
	 * handler.
	 */
	private IndexedMap<Integer, PhoneAreaSpViewData> sections;

	public static PhoneAreaView create(BaseActivity activity)
	{
		PhoneAreaView view = new PhoneAreaView();
		view.setActivity(activity);

		return view;
	}

	@Override
	public void setActivity(BaseActivity activity)
	{
		// Repeating the same activity does nothing; any activity other than a PhoneAreaActivity
		// fails the cast.
		if (this.activity != activity) {
			super.setActivity(activity);
			this.activity = (PhoneAreaActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		RecyclerView list = (RecyclerView) rootView.findViewById(R.id.phone_area_list);

		list.setLayoutManager(new LinearLayoutManager(activity));
		// No item animator, so list changes are not animated.
		list.setItemAnimator(null);
		// Reads the file synchronously; it must run before setItemClickListener because it creates
		// the adapter and fills sections.
		adapter = loadAreaCodes();
		list.setAdapter(adapter);
		setItemClickListener();

		return rootView;
	}

	private void setItemClickListener()
	{
		adapter.setItemListener(new BaseExpandableAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int sectionPosition, int itemPosition, Object item)
			{
				PhoneAreaSpViewData section = sections.get(Integer.valueOf(sectionPosition));

				String areaAndCode = section.get(itemPosition);

				// Section headers ("热门" or a capital letter) are not selectable
				if (!areaAndCode.equals("热门") && (areaAndCode.charAt(0) < 'A' || areaAndCode.charAt(0) > 'Z')) {
					AccountObject loginAccountObj = activity.getMainApp().getHistoryUser();

					if (loginAccountObj != null) {
						String userName = loginAccountObj.getUserName();
						// Each entry must contain a comma; the second field is stored, so an entry
						// "Area,123" saves "123".
						ChatSettingPrefs
								.getInstance(activity.getMainApp(), userName, false)
								.setPhoneAreaCode(areaAndCode.split(",")[1]);
					} else {
						ChatSettingPrefs
								.getInstance(activity.getMainApp(), "user_is_first_login", false)
								.setPhoneAreaCode(areaAndCode.split(",")[1]);
					}

					// Closes the screen as soon as the code is saved.
					activity.backWithRelease();
				}
			}

			@Override
			public boolean onItemLongClick(View view, int sectionPosition, int itemPosition, Object item)
			{
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				activity.backWithRelease();
				break;

			default:
				break;
		}

		// Returns true for every menu item, including ones it ignores.
		return true;
	}

	private PhoneAreaAdapter loadAreaCodes()
	{
		int sectionCount = 0;
		PhoneAreaSpViewData phoneAreaSp = null;

		sections = new IndexedMap<Integer, PhoneAreaSpViewData>();

		InputStream inputStream = null;
		try {
			inputStream = activity.getAssets().open("telephone_new_code.txt");
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line;

			while ((line = bufReader.readLine()) != null) {
				// A line is a header when it equals the literal or starts with 'A' to 'Z'; entry
				// lines that appear before the first header are dropped because no section exists
				// yet.
				if (!line.equals("热门") && (line.charAt(0) < 'A' || line.charAt(0) > 'Z')) {
					if (phoneAreaSp != null) {
						phoneAreaSp.add(line);
					}
				} else {
					// For lines "A", "x,1", "y,2" and "B" this yields section 0 "A" holding two
					// entries and an empty section 1 "B".
					phoneAreaSp = new PhoneAreaSpViewData(line);
					sections.put(sectionCount, phoneAreaSp);
					sectionCount++;
				}
			}
		} catch (IOException e) {
			// On a read error the sections read so far are kept and an adapter is still returned,
			// possibly with no sections.
			TaltevanLog.debug(e.getLocalizedMessage());
		} finally {
			if (inputStream != null) {
				try {
					// Only the asset stream is closed; the two readers only wrap it.
					inputStream.close();
				} catch (IOException e) {
					TaltevanLog.debug(e.getLocalizedMessage());
				}
			}
		}

		return new PhoneAreaAdapter(activity, sections);
	}
}
