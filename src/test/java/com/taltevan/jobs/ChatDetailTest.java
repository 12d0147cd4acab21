package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatDetailActivity;
import com.taltevan.activity.ChatImageActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.activity.webdisk.FileActivity;
import com.taltevan.activity.webdisk.WebFileListActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** A one-to-one chat's details screen (jobs A87-A93). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatDetailTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice opens her chat with Bob, then its details (head item 2). */
    private void openDetails() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Bob", "Are we still on for Saturday?");
        host.menu(R.id.item_second);
        host.await(ChatDetailActivity.class);
    }

    @Test
    public void a87_headOpensProfile() {
        openDetails();
        host.clickText("Bob");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Bob", "ID: 8000002");
    }

    @Test
    public void a88_chatPhotos() {
        openDetails();
        host.clickText("Chat photos");
        host.await(ChatImageActivity.class);
    }

    /** A89: the chat's web disk lists its files (not the group's) with name, size and state; a tap opens one's page, where it downloads. */
    @Test
    public void a89_webDisk() throws Exception {
        host.server.sendFile("bob", 0, 10001, "agenda.txt", "Item one: the budget".getBytes("UTF-8"));
        host.server.sendFile("carol", 1, 20001, "trail-map.gpx", "<gpx/>".getBytes("UTF-8"));
        openDetails();
        host.clickText("Web disk");
        host.await(WebFileListActivity.class);
        host.awaitTexts("agenda.txt", "20B  Not downloaded");
        assertFalse(host.texts().contains("trail-map.gpx"));
        host.clickRow("agenda.txt");
        host.await(FileActivity.class);
        host.clickText("Download");
        host.awaitTexts("agenda.txt", "20B", "Downloaded");
    }

    /**
     * A89, G68 with the connection down: Alice (her apps shown once) downloads Bob's agenda.txt in their chat and his
     * board-memo.txt from Apps -> Web disk; each reads "Downloaded", with no Download button, from the other place too.
     * The file she sends Bob reads "Sent" on her web disk, with no Download button (the server lists it with his state),
     * and still after she logs out and in, listed once beside the other two, which read "Downloaded".
     * Offline, the chat's web disk and Apps -> Web disk list the files the phone keeps, each once, with name, size and state.
     */
    @Test
    public void a89_g68_webDiskOffline() throws Exception {
        host.server.sendFile("bob", 0, 10001, "agenda.txt", "Item one: the budget".getBytes("UTF-8"));
        host.server.sendFile("bob", 0, 10001, "board-memo.txt", "Board at ten".getBytes("UTF-8"));
        host.server.sendFile("carol", 1, 20001, "trail-map.gpx", "<gpx/>".getBytes("UTF-8"));
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "kit-list.txt").toPath(), "Tent, stove".getBytes("UTF-8"));
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "route.txt").toPath(), "Ridge path".getBytes("UTF-8"));
        host.logIn("8000001", "alice123");
        host.clickText("Apps");
        host.clickRow("Web disk");
        host.await(WebFileListActivity.class);
        host.clickRow("board-memo.txt");
        host.await(FileActivity.class);
        host.clickText("Download");
        host.awaitTexts("Downloaded");
        host.back();
        host.await(WebFileListActivity.class);
        host.back();
        host.await(MainActivity.class);
        host.clickText("Chats");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("board-memo.txt", "12B", "Downloaded");
        host.clickText("board-memo.txt");
        host.await(FileActivity.class);
        host.awaitTexts("board-memo.txt", "Downloaded");
        assertFalse(host.texts().contains("Download"));
        host.back();
        host.await(ChatActivity.class);
        host.clickText("agenda.txt");
        host.await(FileActivity.class);
        host.clickText("Download");
        host.awaitTexts("Downloaded");
        host.back();
        host.await(ChatActivity.class);
        for (String file : new String[] {"kit-list.txt", "route.txt"}) {
            // the server may give a sent file its id before it answers the message (route.txt)
            host.server.fileIdFirst = file.equals("route.txt");
            host.click(R.id.tool);
            host.clickRow("Send a file");
            host.await(com.taltevan.activity.webdisk.LocalFileActivity.class);
            host.clickRow(file);
            host.clickText("Send(1)");
            host.await(ChatActivity.class);
            host.awaitTexts(file, file.equals("route.txt") ? "10B" : "11B", "Sent");
            host.await("Bob has it", () -> host.server.peek("bob", "files").contains(file));
        }
        host.back();
        host.await(MainActivity.class);
        host.clickText("Apps");
        host.clickRow("Web disk");
        host.await(WebFileListActivity.class);
        host.awaitTexts("kit-list.txt", "11B  Sent", "route.txt", "10B  Sent", "agenda.txt", "20B  Downloaded");
        assertEquals(1, java.util.Collections.frequency(host.texts(), "kit-list.txt"));
        assertEquals(1, java.util.Collections.frequency(host.texts(), "route.txt"));
        // the phone stores a file's state within half a second; Alice logs out and in
        host.runFor(600);
        host.back();
        host.await(MainActivity.class);
        host.logOut();
        host.typeLogIn("8000001", "alice123");
        host.clickText("Apps");
        host.clickRow("Web disk");
        host.await(WebFileListActivity.class);
        host.awaitTexts("kit-list.txt", "11B  Sent", "route.txt", "10B  Sent", "agenda.txt", "20B  Downloaded", "board-memo.txt", "12B  Downloaded");
        assertEquals(1, java.util.Collections.frequency(host.texts(), "kit-list.txt"));
        assertEquals(1, java.util.Collections.frequency(host.texts(), "route.txt"));
        host.clickRow("kit-list.txt");
        host.await(FileActivity.class);
        host.awaitTexts("kit-list.txt", "11B", "Forward");
        assertFalse(host.texts().contains("Download"));
        host.server.stop();
        host.await("offline", () -> com.taltevan.core.CoService.getInstance().getProcessStateManager().getState() != 3);
        host.back();
        host.await(WebFileListActivity.class);
        host.back();
        host.await(MainActivity.class);
        host.clickText("Chats");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(ChatDetailActivity.class);
        host.clickText("Web disk");
        host.await(WebFileListActivity.class);
        host.awaitTexts("agenda.txt", "20B  Downloaded", "board-memo.txt", "12B  Downloaded", "kit-list.txt", "11B  Sent");
        assertFalse(host.texts().contains("trail-map.gpx"));
        host.back();
        host.back();
        host.back();
        host.await(MainActivity.class);
        host.clickText("Apps");
        host.clickRow("Web disk");
        host.await(WebFileListActivity.class);
        host.awaitTexts("agenda.txt", "20B  Downloaded", "board-memo.txt", "12B  Downloaded", "trail-map.gpx", "6B  Not downloaded",
                "kit-list.txt", "11B  Sent", "route.txt", "10B  Sent");
        assertEquals(1, java.util.Collections.frequency(host.texts(), "agenda.txt"));
        assertEquals(1, java.util.Collections.frequency(host.texts(), "board-memo.txt"));
        assertEquals(1, java.util.Collections.frequency(host.texts(), "kit-list.txt"));
        assertEquals(1, java.util.Collections.frequency(host.texts(), "route.txt"));
        host.clickRow("agenda.txt");
        host.await(FileActivity.class);
        host.awaitTexts("agenda.txt", "Downloaded");
        assertFalse(host.texts().contains("Download"));
    }

    @Test
    public void a90_searchOneToOneChat() {
        openDetails();
        host.clickText("Search the chat");
        host.await(SearchChatMsgActivity.class);
        host.type(R.id.et_search_key, "Saturday");
        host.click(R.id.btn_search);
        host.awaitTexts("Bob", "Are we still on for Saturday?");
    }

    @Test
    public void a91_pinChat() {
        openDetails();
        host.clickText("Pin to top");
        host.await("pinned", () -> "0/10002".equals(host.server.peek("alice", "pinned")));
    }

    /** The confirm names Bob; the history is gone from the open chat and stays gone when the chat is opened again. */
    @Test
    public void a92_deleteAllMessages() {
        openDetails();
        host.awaitTexts("Bob");
        host.clickText("Delete all");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains("Delete all messages with Bob?"));
        host.clickDialog("Delete all");
        host.back();
        host.await(ChatActivity.class);
        host.await("cleared", () -> !host.texts().contains("Are we still on for Saturday?"));
        host.back();
        host.await(MainActivity.class);
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.runFor(2000);
        assertFalse(host.texts().contains("Are we still on for Saturday?"));
    }

    /** A93: Report asks the server first; the report screen names Bob with his id, and the report sent names him. */
    @Test
    public void a93_report() throws Exception {
        openDetails();
        host.menu(R.id.item_first);
        host.await(ReportViolationActivity.class);
        host.awaitTexts("Bob(8000002)");
        ReportViolationTest.sendWithAlbumPicture(host);
        assertTrue(host.server.peek("alice", "reports").contains("\"report_id\":10002"));
    }
}
