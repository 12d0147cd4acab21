/*
 * Robolectric tests that open a contact's profile and follow each control on it to the screen or
 * server change it should cause. The static openFriend helper logs in as 8000001, expands both
 * contact groups and opens the named friend; FriendDetailMoreTest also uses it. Another helper
 * reaches a member's profile through a group's member list instead. In both cases the tests wait
 * for stub-server values, the chat manager's key or intents sent outside the app before they check
 * what is shown.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ExpandableListView;

import com.taltevan.activity.ChangeFriendSpActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.FriendSignatureActivity;
import com.taltevan.activity.GroupMemberActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The profile of a contact and what it leads to (jobs A137-A143, A145-A149, A154, A22). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class FriendDetailTest {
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
     * Passes this test's host to the static helper.
     */
    private FriendDetailActivity openFriend(String name) {
        return openFriend(host, name);
    }

    /** Logs in as Alice and opens a friend's profile from the contact list (the friend groups carry their names). */
    static FriendDetailActivity openFriend(AppHost host, String name) {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        ExpandableListView friends = (ExpandableListView) host.view(R.id.friend_pull_rec);
        // Both group headers must be loaded before expandGroup is called on indexes 0 and 1.
        // Expanding both groups lets the helper find a friend in either one, for example Bob under
        // Friends or Dave under Colleagues.
        host.awaitTexts("Friends", "Colleagues");
        friends.expandGroup(0);
        friends.expandGroup(1);
        host.awaitTexts(name);
        host.clickRow(name);
        FriendDetailActivity detail = host.await(FriendDetailActivity.class);
        // Waiting for Set remark makes sure the profile content has loaded, not just the activity.
        host.awaitTexts(name, "Set remark");
        return detail;
    }

    @Test
    public void a137_profileShown() {
        openFriend("Bob");
        host.awaitTexts("Bob", "ID: 8000002", "Reading, always reading", "Friends", "Call");
    }

    @Test
    public void a138_sendMessageOpensChat() {
        openFriend("Bob");
        host.clickText("Send message");
        host.await(ChatActivity.class);
        host.awaitTexts("Bob", "Send");
        // The app-wide chat manager must now hold the key 0/10002, which shows the opened chat is
        // that conversation and not just any ChatActivity.
        assertEquals("0/10002", com.taltevan.core.MainApp.getInstance().getChatMsgManager().getHashKey());
    }

    @Test
    public void a139_callOffersVoiceAndVideo() {
        openFriend("Bob");
        host.clickText("Call");
        assertTrue(host.dialogTexts().containsAll(java.util.Arrays.asList("Voice call", "Video call")));
    }

    /** Bob asks Dave (no friend yet): the sending dialog closes on "Request sent"; when Dave accepts, Dave is in Bob's contacts. */
    @Test
    public void a140_addStrangerAsFriend() throws Exception {
        // Logs in as Bob instead of Alice, so openFriend is not used here.
        host.logIn("8000002", "bob123");
        AddContactsTest.find(host, "Dave", "Dave (8000004)");
        host.clickRow("Dave (8000004)");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Dave", "Add to contacts");
        host.clickText("Add to contacts");
        host.await("request sent", () -> "Request sent, please wait for approval".equals(host.toast()));
        host.runFor(5500);
        // The toast is first awaited, then the host runs 5500 ms, and the same message must still
        // be the current toast, so nothing shown later replaced it.
        assertEquals("Request sent, please wait for approval", host.toast());
        // A second device for dave on the stub server accepts bob's request, doing the other
        // side's part of the exchange.
        new stubserver.OtherDevice(host.server, "dave", "dave-pc", "Dave's PC").acceptFriend("bob");
        host.await("friends", () -> host.server.peek("bob", "friendGroup1").contains("10004"));
        host.back();
        host.back();
        // Three backs return from the search screens to MainActivity. Only group 0 is expanded
        // afterwards, because that is where Dave should now be listed.
        host.back();
        host.await(MainActivity.class);
        host.clickText("Contacts");
        ((ExpandableListView) host.view(R.id.friend_pull_rec)).expandGroup(0);
        host.awaitTexts("Dave");
    }

    /** Alice, owner of Weekend hikers, opens a member's profile from the group's member list. */
    private void openMemberOfHikers(String name) {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        host.click(R.id.rl_group_member_info);
        host.await(GroupMemberActivity.class);
        host.awaitTexts(name);
        host.clickRow(name);
        // Clicking a member row opens a dialog. Choosing More information leads to a profile that
        // adds the group controls, Group remark and Remove from group.
        host.clickDialog("More information");
        host.await(FriendDetailActivity.class);
        host.awaitTexts(name, "Group remark", "Remove from group");
    }

    @Test
    public void a142_groupRemarkFromProfile() {
        openMemberOfHikers("Bob");
        host.clickText("Group remark");
        host.typeDialog("Bobby");
        host.clickDialog("OK");
        // The remark is stored in room 20001 under a key made of "remark" followed by 10002.
        host.await("remark", () -> "Bobby".equals(host.server.peekRoom(20001, "remark10002")));
    }

    @Test
    public void a143_removeFromGroupFromProfile() {
        openMemberOfHikers("Carol");
        host.clickText("Remove from group");
        host.clickDialog("Remove");
        host.await("removed", () -> !host.server.peekRoom(20001, "members").contains("10003"));
    }

    @Test
    public void a145_a154_signatureOpensFullText() {
        openFriend("Bob");
        host.clickText("Signature");
        host.await(FriendSignatureActivity.class);
        host.awaitTexts("Reading, always reading");
    }

    @Test
    public void a146_openPrivateChat() {
        openFriend("Bob");
        host.clickText("Private chat");
        host.await(SafeChatActivity.class);
    }

    @Test
    public void a147_avatarPreview() {
        openFriend("Bob");
        host.tap(host.view(R.id.iv_head));
        host.await(HeadPhotoPreviewActivity.class);
    }

    @Test
    public void a148_a22_contactGroupRowMovesFriend() {
        // Dave starts under Colleagues, which is why that header is awaited before the group row
        // is clicked.
        openFriend("Dave");
        host.awaitTexts("Colleagues");
        host.clickText("Contact group");
        host.await(ChangeFriendSpActivity.class);
        host.clickRow("Friends");
        host.await("moved", () -> host.server.peek("alice", "friendGroup1").contains("10004"));
        // friendGroup2 must be empty after the move, so the contact is moved out of the old group
        // and not copied into the new one.
        assertEquals("", host.server.peek("alice", "friendGroup2"));
    }


    /** Alice and Dave are staff of Northwind Works: his profile shows his work phone, whose menu calls, copies and saves it. */
    @Test
    public void a144_workPhoneMenu() {
        // Grants CALL_PHONE to the app before the flow starts, so the permission is already in
        // place for the final call step.
        shadowOf(host.app).grantPermissions("android.permission.CALL_PHONE");
        openFriend("Dave");
        host.awaitTexts("Work phone", "010-62000004");
        host.clickText("Work phone");
        assertTrue(host.dialogTexts().containsAll(java.util.Arrays.asList("Call the work phone", "Copy", "Save to contacts")));
        host.clickDialog("Copy");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip from the app's clipboard service.
        assertEquals("010-62000004", clip.getPrimaryClip().getItemAt(0).getText().toString());
        host.clickText("Work phone");
        host.clickDialog("Save to contacts");
        host.await("saved", () -> !host.outside.isEmpty());
        // host.outside holds the intents sent outside the app, in order. Saving adds the first
        // one, with a phone extra; calling later adds the second, whose data is a tel: URI.
        assertEquals("010-62000004", host.outside.get(0).getStringExtra("phone"));
        host.clickText("Work phone");
        host.clickDialog("Call the work phone");
        host.await("called", () -> host.outside.size() == 2);
        assertEquals("tel:010-62000004", host.outside.get(1).getDataString());
    }
}
