/*
 * Tests the member list of channel 30001, which openMembers reaches from the channel detail for
 * the account it is given. The owner Alice sees every member grouped by role and can search, open
 * profiles, set and cancel admins, remove members and transfer ownership; each change is checked
 * in room 30001 on the fake server. Bob, a plain member, sees only the managers. The last test
 * logs three accounts in turn on one host to check that Bob's new admin role and Dave's subscriber
 * role show in the channel's chat.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ChannelManagerActivity;
import com.taltevan.activity.ChannelMemberActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The members of a channel (ChannelMemberActivity): roles, search, profiles, admins, removal, transfer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelMemberTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs in, opens the detail of "Company news" and from it the member list. */
    private void openMembers(String account, String password) {
        ActivitySwitcher.openChannelDetail(host.logIn(account, password), "8/30001");
        host.await(ChannelDetailActivity.class);
        // The head count must show before the member row is tapped, so the detail has loaded the
        // channel first.
        host.awaitTexts("Company news", "4 people");
        host.click(R.id.rl_channel_member_info);
        host.await(ChannelMemberActivity.class);
    }

    /** A53: the owner Alice under the managers, the three others under the subscribers. */
    @Test
    public void a53_membersListedWithRoles() {
        openMembers("8000001", "alice123");
        host.awaitTexts("Alice", "Bob", "Carol", "Dave");
        String shown = String.join("|", host.texts());
        // The screen's texts, joined with "|" in order, must read as a managers section of one
        // with Alice as owner, then a subscribers section of three; the joined text is the failure
        // message.
        assertTrue(shown, shown.contains("Channel management|1 people|Alice|Owner|Subscribers|3 people|"));
    }

    @Test
    public void a53_memberSeesOnlyManagers() {
        openMembers("8000002", "bob123");
        host.awaitTexts("Alice");
        // Running a while before the check lets a late list update show up; Carol is a subscriber
        // and must stay hidden from Bob.
        host.runFor(300);
        assertFalse(host.texts().contains("Carol"));
    }

    @Test
    public void a54_searchMembers() {
        openMembers("8000001", "alice123");
        host.awaitTexts("Carol");
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "Car");
        RecyclerView results = (RecyclerView) host.view(R.id.search_result_list);
        host.await("one result", () -> results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void a55_memberOpensProfile() {
        openMembers("8000001", "alice123");
        host.clickText("Bob");
        // Tapping a member opens an option dialog, and its more-information button leads to the
        // profile.
        host.clickDialog(host.app.getString(R.string.more_information));
        host.await(FriendDetailActivity.class);
    }

    @Test
    public void a56_ownerSetsAndCancelsManager() {
        openMembers("8000001", "alice123");
        host.clickText("Bob");
        host.clickDialog(host.app.getString(R.string.set_to_manager));
        // After the change the admins field holds Bob's 10002 and nothing else.
        host.await("Bob is admin", () -> host.server.peekRoom(30001, "admins").equals("10002"));
        // The screen must also show the admin label beside Bob.
        host.awaitTexts(host.app.getString(R.string.channel_admin));
        host.clickText("Bob");
        host.clickDialog(host.app.getString(R.string.cancel_manager));
        // Cancelling leaves the admins field empty.
        host.await("Bob is member", () -> host.server.peekRoom(30001, "admins").isEmpty());
    }

    @Test
    public void a57_removeMember() {
        openMembers("8000001", "alice123");
        host.clickText("Carol");
        host.clickDialog(host.app.getString(R.string.remove_from_channel));
        // Two dialogs in a row: first the option, then the confirmation.
        host.clickDialog(host.app.getString(R.string.remove));
        // Carol is 10003 in the room's member list.
        host.await("Carol removed", () -> !host.server.peekRoom(30001, "members").contains("10003"));
    }

    /** A50, A59, A39: the manager's transfer row lists the members to pick from; Bob, picked and confirmed, owns the channel; Alice, now a subscriber, leaves it from the detail's menu. */
    @Test
    public void a50_a59_a39_transferOwnerThenLeave() {
        openMembers("8000001", "alice123");
        host.back();
        host.await(ChannelDetailActivity.class);
        host.click(R.id.cvChannelManager);
        host.await(ChannelManagerActivity.class);
        // The transfer row opens the member list again, this time as a picker.
        host.click(R.id.cvOwnerChange);
        host.await(ChannelMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickText("Bob");
        // Before the confirm is tapped, its text must name Bob and warn that Alice becomes a
        // normal member.
        assertTrue(host.dialogTexts().contains("Transfer the channel to Bob You will become a normal member"));
        host.clickDialog(host.app.getString(R.string.transfer));
        // After the transfer the app returns to the detail, and the server's owner field must hold
        // Bob's 10002.
        host.await(ChannelDetailActivity.class);
        assertEquals("10002", host.server.peekRoom(30001, "owner"));
        host.menu(R.id.item_first);
        host.clickDialog(host.app.getString(R.string.exit_channel));
        // Alice is 10001, and her leaving is read from the room's member list.
        host.await("Alice left", () -> !host.server.peekRoom(30001, "members").contains("10001"));
    }

    /** A39's ranks on one phone: Alice, the owner, makes Bob an admin; each has the input bar in Company news at once, and Dave, a subscriber logging in after them, only "Receive and alert". */
    @Test
    public void a39_ranksAfterAnotherAccount() {
        openMembers("8000001", "alice123");
        host.clickText("Bob");
        host.clickDialog(host.app.getString(R.string.set_to_manager));
        host.await("Bob is admin", () -> host.server.peekRoom(30001, "admins").equals("10002"));
        // Two back presses leave the member list and the detail for a screen where "Company news"
        // can be tapped.
        host.back();
        host.back();
        // Each pass checks the input bar for the account logged in, then logs out and logs in the
        // next one, so Alice is checked first, Bob second, and Dave after the loop.
        for (String[] next : new String[][] {{"8000002", "bob123"}, {"8000004", "dave123"}}) {
            host.clickText("Company news");
            host.await("input bar", () -> host.view(R.id.input_bar).getVisibility() == View.VISIBLE);
            host.back();
            host.logOut();
            host.logIn(next[0], next[1]);
        }
        host.clickText("Company news");
        host.awaitTexts("Quarterly results are out");
        // Runs a while after the first message shows, so a late role update would have reached the
        // screen before the check.
        host.runFor(1000);
        // Dave, a subscriber, gets the channel layout and no input bar.
        assertEquals(View.VISIBLE, host.view(R.id.ll_channel_layout).getVisibility());
        assertFalse(host.view(R.id.input_bar).getVisibility() == View.VISIBLE);
    }
}
