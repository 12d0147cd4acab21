/*
 * Drives the main screen's Contacts tab under Robolectric through an AppHost and checks both the
 * screen and what the host's server stores. setUp builds a new host for each test and tearDown
 * stops it. Most tests log in as Alice and call contacts() to reach the tab with every friend
 * group expanded. Then they tap or long-press rows, pick dialog entries and wait for texts,
 * activities or server values to appear.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;

import android.widget.ExpandableListView;

import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.SpManagerActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The main screen's Contacts tab: friends by group, their rows and menus, the group headers (jobs G62-G66). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsTabTest {
    /**
     * A new instance is made before each test, so nothing carries from one test to the next
     * through this field.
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

    /** Opens the Contacts tab with the friend groups expanded. */
    private ExpandableListView contacts() {
        // Assumes someone is already logged in and the main screen is showing, so the "Contacts"
        // text can be clicked.
        host.clickText("Contacts");
        ExpandableListView friends = (ExpandableListView) host.view(R.id.friend_pull_rec);
        // Waits for both group headers before reading the group count, so the loop below expands
        // both groups rather than a partly loaded list.
        host.awaitTexts("Friends", "Colleagues");
        for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) {
            friends.expandGroup(i);
        }
        // Gives the list time to settle after the groups expand, before callers look for friend
        // rows.
        host.runFor(100);
        return friends;
    }

    /** G62: a contact list that begins with the reserved account 694038984 still names the friends after it. */
    @Test
    public void g62_reservedAccountFirst() throws Exception {
        // Each seed line is one record. Frank's single "Friends" group lists the reserved account
        // first, followed by 10001 and 10002.
        host.server.seed("user 694038984 helper - 6940389 Helper\nuser 10006 frank frank123 8000006 Frank\n"
                + "friends 10006 1 694038984,10001,10002 Friends\n");
        host.logIn("8000006", "frank123");
        // contacts() is not used here because it also waits for "Colleagues", which Frank's seed
        // does not contain.
        host.clickText("Contacts");
        ExpandableListView friends = (ExpandableListView) host.view(R.id.friend_pull_rec);
        host.awaitTexts("Friends");
        friends.expandGroup(0);
        host.awaitTexts("Alice", "Bob");
    }

    @Test
    public void g63_tapFriendOpensDetail() {
        host.logIn("8000001", "alice123");
        contacts();
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Carol");
    }

    @Test
    public void g64_longPressDeletesFriend() {
        host.logIn("8000001", "alice123");
        contacts();
        host.awaitTexts("Dave");
        host.longClickRow("Dave");
        host.clickDialog("Delete friend");
        // Waits for the row to disappear, because the deletion is not on screen the moment the
        // dialog closes.
        host.await("Dave gone", () -> !host.texts().contains("Dave"));
        // Started again, the friend list comes from the server without Dave.
        host.current().finish();
        host.launch();
        // A fresh launch passes through the advert guide, and its btn_known button leads back to
        // MainActivity.
        host.await(com.taltevan.activity.AdvertGuideActivity.class);
        host.click(R.id.btn_known);
        host.await(MainActivity.class);
        contacts();
        host.awaitTexts("Bob", "Carol");
        // Checked only after Bob and Carol are shown, so the list has loaded and Dave's absence is
        // meaningful.
        assertFalse(host.texts().contains("Dave"));
    }

    @Test
    public void g65_longPressGroupManages() {
        host.logIn("8000001", "alice123");
        contacts();
        host.awaitTexts("Colleagues");
        host.longClickRow("Colleagues");
        host.clickDialog("Manage groups");
        host.await(SpManagerActivity.class);
        host.awaitTexts("Friends", "Colleagues");
        host.menu(R.id.item_first);
        host.typeDialog("Family");
        host.clickDialog("OK");
        host.awaitTexts("Friends", "Colleagues", "Family");
        host.clickRow("Family");
        host.clickDialog("Rename the group");
        host.typeDialog("Climbers");
        host.clickDialog("OK");
        host.awaitTexts("Climbers");
        host.clickRow("Climbers");
        host.clickDialog("Move up");
        // After "Move up", Climbers goes from third to second place in the comma-joined order the
        // server stores for Alice.
        host.await("ordered", () -> "Friends,Climbers,Colleagues".equals(host.server.peek("alice", "friendGroups")));
        host.clickRow("Colleagues");
        host.clickDialog("Delete");
        host.await("deleted", () -> "Friends,Climbers".equals(host.server.peek("alice", "friendGroups")));
        // the first group is only renamed
        host.clickRow("Friends");
        // The first group's dialog offers neither Delete nor Move up, so it can only be renamed.
        assertFalse(host.dialogTexts().contains("Delete") || host.dialogTexts().contains("Move up"));
        host.clickDialog("Rename the group");
        host.clickDialog(host.app.getString(R.string.cancel));
        host.back();
        host.await(MainActivity.class);
        host.awaitTexts("Friends", "Climbers", "Dave");
        // The tab reflects the rename and the deletion made on the manager screen.
        assertFalse(host.texts().contains("Colleagues"));
    }

    @Test
    public void g66_myGroupsOpens() {
        host.logIn("8000001", "alice123");
        contacts();
        host.clickText("My groups");
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers", "Book club");
    }
}
