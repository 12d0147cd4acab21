/*
 * Robolectric tests for the actions on a friend's "more" screen and for the blacklist screen. The
 * openMore helper reuses FriendDetailTest.openFriend, which logs in as account 8000001, then opens
 * the more screen through the first menu item. After each action, the test waits on
 * host.server.peek values, such as alice's friendGroup1 or shielded entries, to confirm the server
 * saw the change. Only then does it check what the screens show.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ContactBlackListActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.FriendDetailMoreActivity;
import com.taltevan.activity.SecurityManagementActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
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

/** A friend's "more" actions (share, delete, blacklist, report) and the blacklist screen (jobs A150-A153, A116-A118). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendDetailMoreTest {
    /**
     * Each test gets its own host, made in setUp and stopped in tearDown.
     */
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
     * Every caller starts logged in as account 8000001, because the profile is reached through
     * FriendDetailTest.openFriend. The host then runs for 500 ms after the more screen appears,
     * before any row is clicked.
     */
    private void openMore(String name) {
        FriendDetailTest.openFriend(host, name);
        host.menu(R.id.item_first);
        host.await(FriendDetailMoreActivity.class);
        host.runFor(500);
    }

    @Test
    public void a151_deleteFriend() {
        openMore("Bob");
        host.clickText("Delete");
        // Waits until the server's friendGroup1 for alice no longer contains 10002. After two
        // backs, Carol is awaited first so the contact list is known to be drawn; otherwise
        // checking that Bob is absent would pass on an empty screen.
        host.await("deleted", () -> !host.server.peek("alice", "friendGroup1").contains("10002"));
        host.back();
        host.back();
        host.awaitTexts("Carol");
        assertFalse(host.texts().contains("Bob"));
    }

    /** Blocking asks first; the box follows the server's answer, and the blacklist lists the contact until it is removed there. */
    @Test
    public void a152_a116_a118_blockThenUnblockFromBlacklist() {
        openMore("Bob");
        host.clickText("Add to black list");
        host.clickDialog("OK");
        // Compares with equals rather than contains, so the shielded value must hold 10002 and
        // nothing else.
        host.await("blocked", () -> "10002".equals(host.server.peek("alice", "shielded")));
        CommonViewRL box = (CommonViewRL) host.view(R.id.cvAddToBlackList);
        host.await("checked", box::isChecked);
        // Opens security management directly from the current activity, which must be a
        // BaseActivity for the cast to work.
        ActivitySwitcher.openSecurityManagement((BaseActivity) host.current());
        host.await(SecurityManagementActivity.class);
        host.clickText("Black list");
        host.await(ContactBlackListActivity.class);
        host.awaitTexts("Bob", "Remove");
        host.clickText("Remove");
        host.clickDialog("OK");
        // After the contact is removed, the server's shielded value must be the empty string, not
        // just a value without 10002.
        host.await("unblocked", () -> "".equals(host.server.peek("alice", "shielded")));
        host.awaitTexts("Nobody is on your blacklist");
    }

    @Test
    public void a117_blacklistedContactOpensProfile() {
        openMore("Carol");
        host.clickText("Add to black list");
        host.clickDialog("OK");
        host.await("blocked", () -> "10003".equals(host.server.peek("alice", "shielded")));
        // Jumps straight to the blacklist screen. Clicking the blocked contact there must still
        // open the normal profile, which shows Send message.
        ActivitySwitcher.openContactBlackList((BaseActivity) host.current());
        host.await(ContactBlackListActivity.class);
        host.awaitTexts("Carol");
        host.clickText("Carol");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Carol", "Send message");
    }

    @Test
    public void a150_shareNameCard() {
        openMore("Bob");
        host.clickText("Share name card to colleagues");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Friends");
        host.clickText("Friends");
        host.clickRow("Friends");
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.menu(R.id.item_second);
        // The confirm dialog must show the card as [Contact card]Bob. The toast is read right
        // after OK, with no wait in between.
        assertTrue(host.dialogTexts().contains("[Contact card]Bob"));
        host.clickDialog("OK");
        assertEquals("Success", host.toast());
        // Waits until carol's chat history with 10001 holds digitId 8000002, the login ID Bob uses
        // in FriendDetailTest.
        host.await("card", () -> host.server.peekChat("carol", 0, 10001).contains("\"digitId\":\"8000002\""));
    }

    /** Reporting needs the contact's name and ID: the profile asks the server for the ID. */
    @Test
    public void q107_reportOpensReportScreen() {
        openMore("Bob");
        host.clickText("Report violation");
        host.await(ReportViolationActivity.class);
    }

    /** Reporting needs the contact's name and ID: Erin, a stranger found by search, has both. */
    @Test
    public void a153_reportOpensReportScreen() {
        // Erin is not a contact, so openMore cannot be used. She is found through
        // AddContactsTest.find, and her profile shows Add to contacts instead of the friend
        // actions.
        host.logIn("8000001", "alice123");
        AddContactsTest.find(host, "ri", "Erin (8000005)");
        host.clickRow("Erin (8000005)");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Erin", "Add to contacts");
        host.menu(R.id.item_first);
        host.await(FriendDetailMoreActivity.class);
        // Gives the more screen the same 500 ms that openMore allows before Report violation is
        // clicked.
        host.runFor(500);
        host.clickText("Report violation");
        host.await(ReportViolationActivity.class);
    }
}
