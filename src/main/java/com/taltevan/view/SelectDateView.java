/*
 * Keeps the values given before creation, starts the DatePicker at the parsed date when the view
 * is made, and on the confirm menu item writes the picker's date back into dateData in the same
 * text form before closing. setDateData must run before onCreateView for the start date to apply;
 * later calls only change the stored text.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;

import im.taltevan.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for a date value ("yyyy-MM-dd") of an object (hash key) in an enterprise. The
 * picker starts at the given date, or today when it is missing or unreadable; confirm takes the
 * chosen date and closes the screen (no screen opens this one yet).
 */
@ViewLayoutId(R.layout.select_date_view)
public class SelectDateView extends BaseView {

    private String hashKey = null;
    private int enterpriseId = -1;
    /**
     * Read once in onCreateView and overwritten on confirm.
     */
    private String dateData = null;
    private DatePicker datePicker = null;

    public static SelectDateView create(BaseActivity activity) {
        SelectDateView view = new SelectDateView();
        view.setActivity(activity);
        return view;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setDateData(String dateData) {
        this.dateData = dateData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        datePicker = (DatePicker) rootView.findViewById(R.id.dp_select_date);
        // Starts at the current date and time; year, month and day are overwritten only when the
        // text parses.
        Calendar calendar = Calendar.getInstance();
        int[] date = parseDate(dateData);
        if (date != null) {
            // Calendar months count from 0, so text month 3 becomes 2. Calendar is lenient by
            // default, so a month of 13 rolls into January of the next year instead of failing.
            calendar.set(date[0], date[1] - 1, date[2]);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return rootView;
    }

    /** "yyyy-MM-dd" as {year, month, day}, or null. */
    private static int[] parseDate(String text) {
        if (text == null) {
            return null;
        }
        // Text with any other number of dashes gives null, as does a negative number, whose sign
        // adds an extra part.
        String[] parts = text.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            // Any part that is not a plain integer, such as one with inner spaces, gives null;
            // ranges are not checked here.
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                baseActivity.onHomeSelected();
                break;
            case R.id.item_first:
                // Picker months count from 0, hence the + 1. Locale.US keeps the digits ASCII and
                // %02d pads them, so month 3, day 5 ends in -03-05.
                dateData = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                baseActivity.onHomeSelected();
                break;
            default:
                break;
        }
        return true;
    }
}
