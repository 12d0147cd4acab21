package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AddMyWayActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ContactBlackListActivity;
import com.taltevan.activity.PrivacySettingActivity;
import com.taltevan.activity.SecurityDetailActivity;
import com.taltevan.host.AppHost;
import com.taltevan.widget.CommonViewRL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Privacy: who may add me (the verify mode), the blacklist and the ways others may find me. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrivacySettingTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openPrivacy() {
        host.logIn("8000001", "alice123");
        ActivitySwitcher.openPrivacySetting((BaseActivity) host.current());
        host.await(PrivacySettingActivity.class);
    }

    /**
     * The chosen mode shows in the row and reaches the server when the screen is left; nobody can then add Alice.
     * Opened again, here and in the security details (Q53), the row shows that mode, and leaving it keeps it on the server.
     * After a logout keeping her data, "Accept all" reaches the server too, and the row shows it after logging in again.
     */
    @Test
    public void g130_q53_verifyModeSentOnLeave() {
        openPrivacy();
        host.clickText("Privacy mode");
        host.clickDialog("Nobody can add me");
        host.awaitTexts("Nobody can add me");
        host.back();
        host.await("sent", () -> "2".equals(host.server.peek("alice", "verifyMode")));
        ActivitySwitcher.openSecurityDetail((BaseActivity) host.current());
        host.await(SecurityDetailActivity.class);
        host.awaitTexts("Nobody can add me");
        host.back();
        ActivitySwitcher.openPrivacySetting((BaseActivity) host.current());
        host.await(PrivacySettingActivity.class);
        host.awaitTexts("Nobody can add me");
        host.back();
        host.runFor(500);
        assertEquals("2", host.server.peek("alice", "verifyMode"));
        host.logOut();
        openPrivacy();
        host.clickText("Privacy mode");
        host.clickDialog("Accept all");
        host.back();
        host.await("sent", () -> "0".equals(host.server.peek("alice", "verifyMode")));
        host.logOut();
        openPrivacy();
        host.awaitTexts("Accept all");
    }

    @Test
    public void g131_blacklistAndWaysRows() {
        openPrivacy();
        host.clickText("Black list");
        host.await(ContactBlackListActivity.class);
        host.back();
        host.await(PrivacySettingActivity.class);
        host.clickText("Add my way");
        host.await(AddMyWayActivity.class);
    }

    /** A toggle flips at once and is kept on the server; opened again, the screen shows the stored state. */
    @Test
    public void a11_a12_toggleWayToFindMe() {
        openPrivacy();
        host.clickText("Add my way");
        host.await(AddMyWayActivity.class);
        CommonViewRL phone = (CommonViewRL) host.view(R.id.cvCanSearchMeFromPhone);
        host.runFor(500);
        assertTrue(phone.isChecked());
        host.clickText("Can search me from phone");
        assertFalse(phone.isChecked());
        host.await("stored", () -> "0".equals(host.server.peek("alice", "switch1")));
        host.current().finish();
        host.await(PrivacySettingActivity.class);
        host.clickText("Add my way");
        host.await(AddMyWayActivity.class);
        CommonViewRL again = (CommonViewRL) host.view(R.id.cvCanSearchMeFromPhone);
        host.await("loaded", () -> !again.isChecked());
        assertTrue(((CommonViewRL) host.view(R.id.cvCanSearchMeFromTalteVanID)).isChecked());
    }
}
