/*
 * Tests linking channel 30001 with the group "Weekend hikers" (ID 20001) on ChannelGroupActivity.
 * The screen is reached through Alice's detail and manager screens (openFromManager), or opened
 * straight for a group with a GroupSelectChannelItem, which makes it list her channels.
 * relateHikers taps the group, confirms and waits until room 30001's related field on the fake
 * server holds "20001". Later tests build on that state to check the success toast, the group's
 * row on the manager screen, and the removal that empties the field. The last test uses channel
 * 30003 instead, where a message from Dave's other device makes Carol an admin before she reaches
 * the related group's join page.
 */
package com.taltevan.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AddNorGroupVerifyActivity;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ChannelGroupActivity;
import com.taltevan.activity.ChannelManagerActivity;
import com.taltevan.activity.CreateChannelActivity;
import com.taltevan.activity.GroupJoinDetailActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;
import com.taltevan.serialization.channelGroup.GroupSelectChannelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

import static org.junit.Assert.assertEquals;

/** Linking a channel and a group (ChannelGroupActivity), from the channel's manager screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelGroupTest {
    /**
     * Built in setUp for each test and stopped in tearDown, so server links made by one test do
     * not carry into the next.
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

    /** Alice: the detail of "Company news", its manager screen, then its related-group row. */
    private void openFromManager() {
        ActivitySwitcher.openChannelDetail(host.logIn("8000001", "alice123"), "8/30001");
        host.await(ChannelDetailActivity.class);
        // Only the owner gets the manager row, and it is the way into the manager screen, so the
        // test waits for it before tapping.
        host.await("manager row", () -> host.view(R.id.cvChannelManager).getVisibility() == View.VISIBLE);
        host.click(R.id.cvChannelManager);
        host.await(ChannelManagerActivity.class);
        // The manager screen's related-group row opens the screen under test.
        host.click(R.id.cvChannelGroup);
        host.await(ChannelGroupActivity.class);
    }

    private void relateHikers() {
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.clickDialog(host.app.getString(R.string.relate_group));
        // Success is read from the server rather than the screen, so a link that was only drawn
        // but never stored fails the test.
        host.await("related", () -> "20001".equals(host.server.peekRoom(30001, "related")));
    }

    @Test
    public void a41_q90_myGroupsListed() {
        openFromManager();
        host.awaitTexts(host.app.getString(R.string.my_group), "Weekend hikers");
        host.show("ChannelGroup");
    }

    @Test
    public void a41_q90_myChannelsListedForGroup() {
        // Opened for group 20001 instead of a channel, the screen lists Alice's channels under the
        // my-channel heading; the item's other fields are zero or empty.
        ActivitySwitcher.openChannelGroup(host.logIn("8000001", "alice123"), new GroupSelectChannelItem(20001, 0, "", 0));
        host.await(ChannelGroupActivity.class);
        host.awaitTexts(host.app.getString(R.string.my_channel), "Company news");
    }

    @Test
    public void a42_q90_relateGroup() {
        openFromManager();
        relateHikers();
        String linked = host.app.getString(R.string.relate_group_success);
        // The toast may come after the server change relateHikers waited for, so the comparison
        // sits inside the awaited condition.
        host.await(linked, () -> linked.equals(host.toast()));
    }

    @Test
    public void a43_q92_createNewGroupOrChannel() {
        openFromManager();
        host.clickText(host.app.getString(R.string.create_new_group));
        host.await(SelectMemberActivity.class);
        host.back();
        // The channel-group screen that is back on top opens the screen again for group 20001, so
        // its create row now offers a new channel instead of a new group.
        ActivitySwitcher.openChannelGroup(host.await(ChannelGroupActivity.class), new GroupSelectChannelItem(20001, 0, "", 0));
        // Gives the new screen time to lay out before its row is found by text.
        host.runFor(200);
        host.clickText(host.app.getString(R.string.create_new_channel));
        host.await(CreateChannelActivity.class);
    }

    @Test
    public void a44_q91_removeRelation() {
        openFromManager();
        relateHikers();
        // on success the app brings the manager screen back
        host.await(ChannelManagerActivity.class);
        // The manager screen must now show the related group by name.
        host.awaitTexts("Weekend hikers");
        host.click(R.id.cvChannelGroup);
        host.await(ChannelGroupActivity.class);
        host.clickText(host.app.getString(R.string.remove_group));
        host.clickDialog(host.app.getString(R.string.remove_relevance));
        // Removal is complete when room 30001's related field is empty.
        host.await("unrelated", () -> host.server.peekRoom(30001, "related").isEmpty());
    }

    @Test
    public void a45_q92_searchMyGroups() {
        openFromManager();
        host.awaitTexts("Weekend hikers");
        // The first menu item opens the search box; "hik" must match only Weekend hikers among
        // Alice's groups.
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "hik");
        RecyclerView results = (RecyclerView) host.view(R.id.search_result_list);
        host.await("one result", () -> results.getAdapter().getItemCount() == 1);
    }

    /** A51: an admin who is not in the channel's related group taps its row and gets the group's join page. */
    @Test
    public void a51_adminOpensRelatedGroupJoinPage() throws Exception {
        // Dave, the owner of "Chess news", makes Carol an admin from his PC (ChannelMember: Carol's uid, role 2).
        new stubserver.OtherDevice(host.server, "dave", "dave-pc", "Dave's PC").send(2725, 0, 30003, 0x13, 0x27, 0, 0, 2);
        // Carol is 10003 on the server. She logs in only after the admin change is stored there,
        // so her detail already shows the manager row.
        host.await("Carol is admin", () -> "10003".equals(host.server.peekRoom(30003, "admins")));
        ActivitySwitcher.openChannelDetail(host.logIn("8000003", "carol123"), "8/30003");
        host.await(ChannelDetailActivity.class);
        host.await("manager row", () -> host.view(R.id.cvChannelManager).getVisibility() == View.VISIBLE);
        host.click(R.id.cvChannelManager);
        host.await(ChannelManagerActivity.class);
        // The related-group row is awaited before the rename so the rename's answer comes after
        // the row is already shown.
        host.await("group row", () -> host.view(R.id.cvChannelGroup).getVisibility() == View.VISIBLE);
        // Renaming answers after the member list came in; the related group's row stays
        host.click(R.id.cvModifyName);
        host.typeDialog("Chess weekly");
        host.clickDialog(host.app.getString(R.string.confirm));
        host.awaitTexts("Chess weekly");
        // Checked right after the new name appears, so the rename's answer must not have hidden
        // the row.
        assertEquals(View.VISIBLE, host.view(R.id.cvChannelGroup).getVisibility());
        host.click(R.id.cvChannelGroup);
        host.await(GroupJoinDetailActivity.class);
        // The join page names the related group and shows its ID.
        host.awaitTexts("Chess night", "20003");
        // One join page: one back press returns to Manage channel
        host.back();
        host.await(ChannelManagerActivity.class);
        // Chess night takes members after approval: Join opens the application, whose words reach Dave
        host.click(R.id.cvChannelGroup);
        host.await(GroupJoinDetailActivity.class);
        host.click(R.id.joinBtn);
        // The application screen opening proves Join went through the approval path.
        host.await(AddNorGroupVerifyActivity.class);
        host.type(R.id.et_vertify_info, "I play on Fridays");
        // The second menu item sends the application.
        host.menu(R.id.item_second);
        // The application text must reach Dave's side on the server inside a line that names Carol
        // and the group.
        host.await("Dave has it", () -> host.server.peekChat("dave", 0, 8).contains("Carol asks to join Chess night: I play on Fridays"));
    }
}
