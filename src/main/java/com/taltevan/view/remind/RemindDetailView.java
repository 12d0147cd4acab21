/*
 * Edits a working copy of one reminder and writes it back through the item manager only on save.
 * create uses an empty reminder for mode 0 or for an id the manager lacks, and a copy of the
 * stored one otherwise. The time is chosen with a date dialog followed by a time dialog and is
 * kept in seconds. Recipients make a round trip through the manager's item of the same id: they
 * are written there before the picker opens and read back in onShow. Recipient names come from the
 * view-data manager; missing ones are requested and filled in when command-2 replies arrive.
 */
package com.taltevan.view.remind;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objmgr.channel.ItemManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.serialization.selectMember.RemindSelectItem;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ReminderData;
import com.taltevan.widget.menu.RemindRepeatMenu;

import im.taltevan.R;

import java.util.Calendar;

/**
 * One reminder, new (mode 0) or an existing one by id (mode 1): its text, when it rings, how it
 * repeats (RemindRepeatMenu, which calls refreshRepeatInfo) and whom it reminds (RemindSelectItem).
 * Saving hands a copy to the remind manager (RemindPM sub 1 to add, sub 3 to update); the edits
 * stay on the copy until then.
 */
@ViewLayoutId(R.layout.remind_detail_view)
public class RemindDetailView extends BaseView {

    private ItemManager remindManager = null;
    private ReminderData remind = null;
    /**
     * 0 adds the reminder on save; any other value updates it.
     */
    private int mode = 0;
    private EditText textInput = null;
    private TextView timeText = null;
    private TextView repeatText = null;
    private TextView membersText = null;
    /** The recipients' picker is open; its choice is on the manager's item of this id. */
    private boolean picking = false;

    /**
     * setActivity runs first because the manager comes from the activity's app. Mode 1 with an id
     * the manager does not hold still gets an empty reminder and keeps mode 1.
     */
    public static RemindDetailView create(BaseActivity activity, int mode, int remindId) {
        RemindDetailView view = new RemindDetailView();
        view.setActivity(activity);
        view.mode = mode;
        view.remindManager = activity.getMainApp().getItemManager();
        view.remind = mode == 0 || !view.remindManager.containsItem(remindId) ? ReminderData.createEmpty()
                : view.remindManager.getOrCreateItem(remindId).copy();
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        textInput = (EditText) rootView.findViewById(R.id.et_remind_text);
        timeText = (TextView) rootView.findViewById(R.id.tv_remind_time);
        repeatText = (TextView) rootView.findViewById(R.id.tv_remind_repeat);
        membersText = (TextView) rootView.findViewById(R.id.tv_remind_members);
        textInput.setText(remind.getText());
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu gets the working copy, not the stored item, so a repeat change lasts
                // only if the reminder is saved.
                new RemindRepeatMenu(baseActivity).bind(RemindDetailView.this, remind);
            }
        });
        membersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker works on the manager's item, so the current recipients are copied
                // there first; onShow reads the result back.
                remindManager.getOrCreateItem(remind.getId()).setHotkeys(remind.getHotkeys());
                picking = true;
                ActivitySwitcher.openSelectMember(baseActivity, new RemindSelectItem(remind.getId(), remind.getHotkeys().toList()));
            }
        });
        // Fills the time, repeat and recipient rows from the copy once the views exist.
        refreshTimeInfo();
        refreshRepeatInfo();
        refreshMembersInfo();
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only the first show after the picker opened copies the recipients back; other shows
        // leave the copy as it is.
        if (picking) {
            picking = false;
            remind.setHotkeys(remindManager.getOrCreateItem(remind.getId()).getHotkeys());
            refreshMembersInfo();
        }
    }

    @Override
    protected void registerHandlers() {
        // A recipient's info (sub 3) names it, and the row is redrawn, as the member lists do.
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess info = GroupInfoProcess.fromBundle(msg.getData());
                boolean named = false;
                // The loop runs only for sub-3 replies and only once membersText exists; entries
                // whose keys are not among the recipients are skipped.
                for (int i = 0; info.getSubCMD() == 3 && membersText != null && i < info.getOption(); i++) {
                    String key = info.getEntryText(i);
                    BaseViewData member = remind.getHotkeys().contains(key) ? baseActivity.getMainApp().getViewDataMgr().getObject(key) : null;
                    // Only a changed name counts, so a reply that repeats a known name does not
                    // redraw the row.
                    if (member != null && !TextUtils.equals(member.getText(), info.getThirdText(i))) {
                        member.setText(info.getThirdText(i));
                        named = true;
                    }
                }
                if (named) {
                    refreshMembersInfo();
                }
            }
        });
    }

    /** The recipients' names, comma separated; the info of one not named yet is asked for. */
    private void refreshMembersInfo() {
        // For example, keys a and b, where a has view data named Ann and b has none, give "Ann,
        // b".
        StringBuilder names = new StringBuilder();
        for (String key : remind.getHotkeys().toList()) {
            BaseViewData member = baseActivity.getMainApp().getViewDataMgr().getObject(key);
            names.append(names.length() > 0 ? ", " : "").append(member == null ? key : member.getText());
            // A known member with an empty name causes a request, and the reply reaches the
            // command-2 handler, which redraws the row. A key with no view data is shown as the
            // raw key and is not requested.
            if (member != null && TextUtils.isEmpty(member.getText())) {
                baseActivity.registerProcessMessage(GroupInfoProcess.createWithText(0, key));
            }
        }
        membersText.setText(names);
    }

    private Calendar remindCalendar() {
        Calendar calendar = Calendar.getInstance();
        // The time is stored in seconds, and 0 or less means unset; in that case the pickers start
        // at the current moment.
        if (remind.getTime() > 0) {
            calendar.setTimeInMillis(remind.getTime() * 1000L);
        }
        return calendar;
    }

    private void pickDate() {
        final Calendar calendar = remindCalendar();
        new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the date changes here; the hour and minute carry over from the stored time,
                // or from now, until the time dialog sets them.
                calendar.set(year, month, day);
                pickTime(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar calendar) {
        new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Milliseconds go back to seconds by integer division; for example, 1700000040500
                // ms is stored as 1700000040.
                remind.setTime((int) (calendar.getTimeInMillis() / 1000L));
                refreshTimeInfo();
                // The repeat row reads the reminder, so it is redrawn along with the new time.
                refreshRepeatInfo();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void refreshTimeInfo() {
        // An unset time shows an empty row instead of the current date that remindCalendar would
        // return.
        timeText.setText(remind.getTime() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", remindCalendar()) : "");
    }

    /** The repeat choice changed. */
    public void refreshRepeatInfo() {
        // The null check covers a call that comes before onCreateView has set repeatText.
        if (repeatText != null) {
            repeatText.setText(remind.getRepeatLabel(baseActivity));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                baseActivity.backWithRelease();
                break;
            case R.id.item_first:
                save();
                break;
            default:
                break;
        }
        return true;
    }

    private void save() {
        String text = textInput.getText().toString().trim();
        // Both the trimmed text and a time are required; if either is missing, a toast appears and
        // the view neither saves nor closes.
        if (TextUtils.isEmpty(text) || remind.getTime() <= 0) {
            baseActivity.showToast(baseActivity.getString2(R.string.remind_detail_incomplete));
            return;
        }
        remind.setText(text);
        if (mode == 0) {
            // The view closes right after the request is handed over and does not wait for a
            // reply.
            remindManager.requestAddItem(baseActivity, remind);
        } else {
            remindManager.requestUpdateItem(baseActivity, remind);
        }
        baseActivity.backWithRelease();
    }
}
