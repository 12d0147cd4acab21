package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.remind.RemindMainActivity;
import com.taltevan.activity.remind.RemindDetailActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Reminders, opened from the Apps tab (Q104-Q106). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemindTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        host.clickText("Apps");
        host.awaitTexts("Reminders");
        host.clickRow("Reminders");
        host.await(RemindMainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Q104, Q105: both empty lists show their hints (once the service's list came); the menu opens a new reminder. */
    @Test
    public void q104_q105_emptyListsThenNewReminder() {
        host.awaitTexts("Upcoming", "No reminders", "Reminders you set show here");
        host.clickText("Finished");
        host.awaitTexts("No finished reminders");
        host.clickText("Upcoming");
        host.menu(R.id.item_first);
        host.await(RemindDetailActivity.class);
    }

    /**
     * Q105: a reminder written for tomorrow shows in the open list; opened from there, its changed
     * text is saved under its id and listed.
     */
    @Test
    public void q105_newReminderListedThenChanged() {
        host.awaitTexts("No reminders");
        newReminder("Water the plants", 1, null);
        host.awaitTexts("Upcoming", "Water the plants");
        host.clickRow("Water the plants");
        host.await(RemindDetailActivity.class);
        host.awaitTexts("Water the plants");
        host.type(R.id.et_remind_text, "Water the roses");
        host.menu(R.id.item_first);
        host.await(RemindMainActivity.class);
        host.awaitTexts("Water the roses");
        host.await("kept by the server", () -> "Water the roses".equals(host.server.peek("alice", "reminderTitles")));
    }

    /** Q106: a reminder set for yesterday fires at once and is finished; clearing the finished ones deletes it on the server. */
    @Test
    public void q106_clearAllFinished() {
        host.awaitTexts("No reminders");
        newReminder("Call the bank", -1, null);
        host.clickText("Finished");
        // the pager's scroll moves on as frames are drawn, which the host does not do
        host.runFor(600);
        host.view(R.id.vpager).computeScroll();
        host.view(R.id.vpager).computeScroll();
        host.awaitTexts("Call the bank");
        host.menu(R.id.item_first);
        host.clickPopup(host.app.getString(R.string.remind_menu_remove_all));
        host.awaitTexts("No finished reminders");
        assertEquals(host.app.getString(R.string.remind_opt_clear_finish), host.toast());
        assertEquals("0", host.server.peek("alice", "reminders"));
    }

    /** Q65: the people picked to be reminded are saved with the reminder and shown by name, also after logging in again. */
    @Test
    public void q65_recipientsKeptWithReminder() {
        host.awaitTexts("No reminders");
        newReminder("Return the atlas", 1, "Bob", "Carol");
        host.awaitTexts("Return the atlas");
        host.back();
        host.await(com.taltevan.activity.MainActivity.class);
        host.logOut();
        host.typeLogIn("8000001", "alice123");
        host.clickText("Apps");
        host.clickRow("Reminders");
        host.awaitTexts("Return the atlas");
        host.clickRow("Return the atlas");
        host.await(RemindDetailActivity.class);
        host.awaitTexts("Return the atlas");
        host.await("Bob and Carol named", () -> shows("Bob", "Carol"));
    }

    /** The recipients' row names these people, in any order. */
    private boolean shows(String... names) {
        java.util.List<String> shown = java.util.Arrays.asList(((android.widget.TextView) host.view(R.id.tv_remind_members)).getText().toString().split(", "));
        return shown.size() == names.length && shown.containsAll(java.util.Arrays.asList(names));
    }

    /**
     * Writes the text, picks the day this many days from today at the current minute and the
     * recipients (if any), and saves.
     */
    private void newReminder(String text, int days, String... recipients) {
        host.menu(R.id.item_first);
        host.await(RemindDetailActivity.class);
        host.type(R.id.et_remind_text, text);
        host.click(R.id.tv_remind_time);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        host.clickDialog("OK");
        host.clickDialog("OK");
        if (recipients != null) {
            host.click(R.id.tv_remind_members);
            host.await(SelectMemberActivity.class);
            host.awaitTexts("Friends");
            host.clickText("Friends");
            host.clickRow("Friends");
            host.awaitTexts(recipients);
            for (String recipient : recipients) {
                host.clickRow(recipient);
            }
            host.clickText("OK(" + recipients.length + ")");
            host.await(RemindDetailActivity.class);
            host.await("recipients named", () -> shows(recipients));
        }
        host.menu(R.id.item_first);
        host.await(RemindMainActivity.class);
    }
}
