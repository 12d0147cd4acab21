/*
 * Robolectric tests for a group's member list as Alice, the owner of Weekend hikers: role
 * sections, search, profiles, remarks, admin rights, removal, muting, ownership transfer and
 * invites. openInfo logs in and reaches the group's info page through its chat; openMembers goes
 * on to the member list. Each action is confirmed by waiting on room 20001 values on the stub
 * server, then on the updated list. banMarks counts the muted marks among the rows currently laid
 * out.
 */
package com.taltevan.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ChannelGroupActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.GroupMemberActivity;
import com.taltevan.activity.MyInformationActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.NormalGroupManagerActivity;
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

/** A group's member list: roles, search, profiles and what the owner does to members (G06-G14, G121). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupMemberTest {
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

    /** Alice opens the group from her group list, its info page, then its members. */
    private void openInfo(String group) {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts(group);
        host.clickText(group);
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        // Group link appearing on screen is used as the sign that the info page has loaded.
        host.awaitTexts("Group link");
    }

    private void openMembers(String group) {
        openInfo(group);
        host.click(R.id.rl_group_member_info);
        host.await(GroupMemberActivity.class);
    }

    /**
     * Reads the members value of room 20001 from the stub server. The server updates it when a
     * member is removed.
     */
    private String members() {
        return host.server.peekRoom(20001, "members");
    }

    /** The member rows that show the muted mark. */
    private int banMarks() {
        // Only the rows laid out as children of the list are counted. A child with no memberBanIv,
        // such as a section header, adds 0, so with Bob muted the count is 1.
        ViewGroup list = (ViewGroup) host.view(R.id.elv_cogroup_member);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.memberBanIv);
            n += mark != null && mark.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void g06_membersByRole() {
        openMembers("Weekend hikers");
        // Each role section shows its head count, for example Owner with 1 people and Members with
        // 2 people.
        host.awaitTexts("Group members", "Owner", "1 people", "Alice", "Members", "2 people", "Bob");
    }

    @Test
    public void g07_searchMembers() {
        openMembers("Weekend hikers");
        host.awaitTexts("Carol");
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "Car");
        RecyclerView results = (RecyclerView) host.view(R.id.search_result_list);
        // Waits for both the adapter count and the laid-out child count to be 1, so getChildAt(0)
        // exists before it is tapped.
        host.await("one result", () -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        host.tap(results.getChildAt(0));
        host.await("menu", () -> host.dialogTexts().contains("Edit their remark"));
    }

    @Test
    public void g08_profiles() {
        // Alice, a plain member of Book club, gets no member row: she taps a head of the member grid
        openInfo("Book club");
        android.widget.GridView grid = (android.widget.GridView) host.view(R.id.gv_normal_group_member);
        host.await("member heads", () -> grid.getChildCount() > 0);
        // Taps the first head in the grid and runs the host for 20 ms before waiting for the
        // member list.
        host.clickRow(grid.getChildAt(0));
        host.runFor(20);
        host.await(GroupMemberActivity.class);
        host.awaitTexts("Alice", "Bob");
        host.clickRow("Bob");
        host.await(FriendDetailActivity.class);
        // Finishes the profile activity directly instead of using back, then waits for the member
        // list to return.
        host.current().finish();
        host.await(GroupMemberActivity.class);
        host.clickRow("Alice");
        // Alice's own row opens her own information screen, not a FriendDetailActivity.
        host.await(MyInformationActivity.class);
    }

    @Test
    public void g09_editRemark() {
        openMembers("Weekend hikers");
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.clickDialog("Edit their remark");
        host.typeDialog("Bobby");
        host.clickDialog("OK");
        host.await("remark", () -> "Bobby".equals(host.server.peekRoom(20001, "remark10002")));
        host.awaitTexts("Bobby");
    }

    @Test
    public void g10_setAndCancelManager() {
        openMembers("Weekend hikers");
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.clickDialog("Make admin");
        // admins must be exactly 10002. The list then shows an Admin section with 1 people, and
        // the Members count drops to 2 people.
        host.await("admin", () -> "10002".equals(host.server.peekRoom(20001, "admins")));
        host.awaitTexts("2 people", "Admin", "1 people");
        host.clickRow("Bob");
        host.clickDialog("Remove as admin");
        host.await("not admin", () -> host.server.peekRoom(20001, "admins").isEmpty());
        // Unlike the server check above, this waits for the Admin section to disappear from the
        // list.
        host.await("member again", () -> !host.texts().contains("Admin"));
    }

    @Test
    public void g11_removeMember() {
        openMembers("Weekend hikers");
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.clickDialog("Remove from the group");
        host.clickDialog("Remove");
        host.await("removed", () -> !members().contains("10003"));
        host.await("gone", () -> !host.texts().contains("Carol"));
    }

    @Test
    public void g12_banAndRelease() {
        openMembers("Weekend hikers");
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.clickDialog("Mute the group");
        host.await("banned", () -> "10002".equals(host.server.peekRoom(20001, "banned")));
        // Waits for the list to redraw with exactly one muted mark; unmuting must bring the count
        // back to 0.
        host.await("marked", () -> banMarks() == 1);
        host.clickRow("Bob");
        host.clickDialog("Unmute");
        host.await("released", () -> host.server.peekRoom(20001, "banned").isEmpty());
        host.await("unmarked", () -> banMarks() == 0);
    }

    @Test
    public void g13_transferHost() {
        openInfo("Weekend hikers");
        host.click(R.id.cvGroupManager);
        host.await(NormalGroupManagerActivity.class);
        host.click(R.id.cvTransferHost);
        host.await(GroupMemberActivity.class);
        host.awaitTexts("Transfer ownership", "Bob");
        host.clickRow("Bob");
        host.clickDialog("Transfer");
        // Waits for room 20001's owner to become 10002; afterwards the app returns to the info
        // page.
        host.await("owner", () -> "10002".equals(host.server.peekRoom(20001, "owner")));
        host.await(NorGroupInfoActivity.class);
    }

    /** G121: with a channel linked, the transfer row first unlinks it, then transfers from the member list. */
    @Test
    public void g121_unlinkThenTransfer() {
        openInfo("Weekend hikers");
        host.click(R.id.cvGroupManager);
        host.await(NormalGroupManagerActivity.class);
        host.click(R.id.cvGroupChannel);
        host.await(ChannelGroupActivity.class);
        host.awaitTexts("Company news");
        host.clickText("Company news");
        host.clickDialog(host.app.getString(R.string.relate_channel));
        // The channel is linked first, so related must hold 30001 before the transfer row is
        // tried.
        host.await("linked", () -> "30001".equals(host.server.peekRoom(20001, "related")));
        host.await(NormalGroupManagerActivity.class);
        host.click(R.id.cvTransferHost);
        // With a channel linked, the transfer row first asks to unlink it instead of opening the
        // member list.
        host.await("asked", () -> host.dialogTexts().contains("Unlink Company news?"));
        host.clickDialog(host.app.getString(R.string.remove_relevance));
        host.await("unlinked", () -> host.server.peekRoom(20001, "related").isEmpty());
        host.await(GroupMemberActivity.class);
        host.awaitTexts("Transfer ownership", "Bob");
        host.clickRow("Bob");
        // The confirmation dialog names the new owner and warns that Alice becomes a normal
        // member.
        host.await("confirm", () -> host.dialogTexts().contains("Transfer the group to Bob You will become a normal member"));
        host.clickDialog("Transfer");
        host.await("owner", () -> "10002".equals(host.server.peekRoom(20001, "owner")));
        host.await(NorGroupInfoActivity.class);
        // After the transfer, the info page shows a head count of 3 people.
        host.awaitTexts("3 people");
    }

    @Test
    public void g14_inviteFromList() {
        openMembers("Weekend hikers");
        host.awaitTexts("Bob");
        host.menu(R.id.item_second);
        // The second menu item on the member list opens the member picker for inviting people.
        host.await(SelectMemberActivity.class);
    }
}
