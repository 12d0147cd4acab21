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
}
