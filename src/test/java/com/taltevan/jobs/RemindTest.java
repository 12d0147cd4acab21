package com.taltevan.jobs;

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

/** Reminders, opened from the Apps tab. */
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

    /** Q105: a reminder written on the detail screen for tomorrow is saved and listed as upcoming. */
    @Test
    public void q105_newReminderIsSavedAndListed() {
        host.awaitTexts("No reminders");
        newReminder("Water the plants");
        host.back();
        host.clickRow("Reminders");
        host.await(RemindMainActivity.class);
        host.awaitTexts("Upcoming", "Water the plants");
    }

    /** Writes the text, picks tomorrow at the current minute, and saves. */
    private void newReminder(String text) {
        host.menu(R.id.item_first);
        host.await(RemindDetailActivity.class);
        host.type(R.id.et_remind_text, text);
        host.click(R.id.tv_remind_time);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        host.clickDialog("OK");
        host.clickDialog("OK");
        host.menu(R.id.item_first);
        host.await(RemindMainActivity.class);
    }
}
