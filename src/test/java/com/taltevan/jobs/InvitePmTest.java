/*
 * Drives the invite permission screens as Alice: openCtrl signs her in and walks from security
 * management to the controller, and each test then checks what the test server stored for her.
 * Turning the switch off stores "0" and swaps the never-allow entry for an always-allow one. The
 * member picker adds friends to the list, and the dialog on a row takes them off again. Both lists
 * start empty on each new host.
 */
package com.taltevan.jobs;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.InvitePmCtrlActivity;
import com.taltevan.activity.InvitePmMemberActivity;
import com.taltevan.activity.SecurityManagementActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Who may invite me into groups: the switch and its exception list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvitePmTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Leaves InvitePmCtrlActivity on top, which both tests expect before they click a list entry.
     */
    private void openCtrl() {
        host.logIn("8000001", "alice123");
        ActivitySwitcher.openSecurityManagement((BaseActivity) host.current());
        host.await(SecurityManagementActivity.class);
        host.clickText("Invite permission controller");
        host.await(InvitePmCtrlActivity.class);
    }

    /** Switched off, the screen offers the "always allow" list instead of the "never allow" one. */
    @Test
    public void g31_g32_switchShowsOtherList() {
        openCtrl();
        host.awaitTexts("Can invited me", "Never allow");
        host.clickText("Can invited me");
        host.awaitTexts("Always allow");
        // The server keeps the switch as a string, "0" once it is turned off.
        host.await("stored", () -> "0".equals(host.server.peek("alice", "pmInvite.switch")));
        host.clickText("Always allow");
        host.await(InvitePmMemberActivity.class);
        host.awaitTexts("Nobody is on this list");
    }

    /** Friends picked in the member picker join the list; a member can be taken off it again. */
    @Test
    public void g33_g35_g34_addThenRemoveMember() {
        openCtrl();
        host.clickText("Never allow");
        host.await(InvitePmMemberActivity.class);
        host.awaitTexts("Nobody is on this list");
        host.menu(R.id.item_first);
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        // The second menu item confirms the picks and returns to the list screen.
        host.menu(R.id.item_second);
        host.await(InvitePmMemberActivity.class);
        // The stored list is one string of ids; with only Bob picked it is exactly "10002".
        host.await("added", () -> "10002".equals(host.server.peek("alice", "pmInvite.list")));
        host.awaitTexts("Never allow", "Bob");
        host.clickText("Bob");
        host.clickDialog("Remove from the list");
        // Removing the only member leaves the stored list as an empty string, which must not be
        // null for this wait to pass.
        host.await("removed", () -> "".equals(host.server.peek("alice", "pmInvite.list")));
        host.awaitTexts("Nobody is on this list");
    }
}
