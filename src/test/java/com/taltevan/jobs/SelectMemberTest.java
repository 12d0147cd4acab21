package com.taltevan.jobs;

import static org.junit.Assert.assertTrue;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ChannelMemberActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ConfRecordActivity;
import com.taltevan.activity.GroupMemberActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.realtimevoice.RTVConferenceCallingActivity;
import com.taltevan.core.CoService;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The member picker and what each caller does with the people picked (jobs Q58-Q62). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectMemberTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice's "create a group" picker, from the group list's menu. */
    private void openCreateGroupPicker() {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers");
        host.menu(R.id.item_second);
        host.clickPopup("Create a group");
        host.await(SelectMemberActivity.class);
    }

    /** A second tap unticks a friend; the confirm button counts what is ticked. */
    @Test
    public void q58_tapTogglesPick() {
        openCreateGroupPicker();
        host.awaitTexts("Bob", "Carol");
        host.clickRow("Bob");
        host.awaitTexts("OK(1)");
        host.clickRow("Carol");
        host.awaitTexts("OK(2)");
        host.clickRow("Bob");
        host.awaitTexts("OK(1)");
    }

    /** Q58: the picker's rows show the heads set on the server. */
    @Test
    public void q58_rowsShowHeads() throws Exception {
        host.server.setHead(10002, host.server.putFile("bob.png", ImagePreviewTest.png(android.graphics.Color.GREEN)));
        openCreateGroupPicker();
        host.awaitTexts("Bob");
        host.await("Bob's head", () -> HeadPhotoTest.headShows(host, "Bob", android.graphics.Color.GREEN));
    }

    /** Q60, G98: the owner adds Dave to Weekend hikers through the "+" cell of its info page; its member list shows him. */
    @Test
    public void q60_addMemberToGroup() {
        host.logIn("8000001", "alice123");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        android.widget.GridView grid = (android.widget.GridView) host.view(R.id.gv_normal_group_member);
        host.await("member heads", () -> grid.getCount() == 4);
        host.clickRow(grid.getChildAt(3));
        host.runFor(20);
        host.await(SelectMemberActivity.class);
        host.clickRow("Colleagues");
        host.awaitTexts("Dave");
        host.clickRow("Dave");
        host.clickText("OK(1)");
        host.await("Dave joined", () -> host.server.peekRoom(20001, "members").contains("10004"));
        host.await(NorGroupInfoActivity.class);
        host.click(R.id.rl_group_member_info);
        host.await(GroupMemberActivity.class);
        host.awaitTexts("Members", "3 people", "Dave");
    }

    /** Bob, owner of Book reviews, adds Alice to the channel from its member list. */
    @Test
    public void q61_addMemberToChannel() {
        ActivitySwitcher.openChannelDetail(host.logIn("8000002", "bob123"), "8/30002");
        host.await(ChannelDetailActivity.class);
        host.awaitTexts("Book reviews");
        host.click(R.id.rl_channel_member_info);
        host.await(ChannelMemberActivity.class);
        host.menu(R.id.item_second);
        host.await(SelectMemberActivity.class);
        host.clickRow("Friends");
        host.awaitTexts("Alice");
        host.clickRow("Alice");
        host.clickText("OK(1)");
        host.await("Alice joined", () -> host.server.peekRoom(30002, "members").contains("10001"));
    }

    /** Q62: Alice starts a voice conference with Bob and Carol from the meeting records; the screen stays. */
    @Test
    public void q62_pickedFriendsStartConference() throws Exception {
        host.logIn("8000001", "alice123");
        host.clickText("Apps");
        host.clickRow("Meeting records");
        host.await(ConfRecordActivity.class);
        host.click(R.id.btn_conf_create);
        host.await(SelectMemberActivity.class);
        host.clickRow("Friends");
        host.awaitTexts("Bob", "Carol");
        host.clickRow("Bob");
        host.clickRow("Carol");
        host.speak();
        host.clickText("OK(2)");
        host.await(RTVConferenceCallingActivity.class);
        host.await("room made", () -> CoService.getInstance().getRealTimeVoiceManager().getChannelId() != 0);
        host.awaitTexts("Waiting for others to join");
        assertTrue(host.current() instanceof RTVConferenceCallingActivity);
    }
}
