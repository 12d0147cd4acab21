/*
 * Drives the main screen's Apps tab through the AppHost test harness under Robolectric. setUp logs
 * in as Alice, opens the tab and waits for all six app rows, so each test starts from the board.
 * Each test taps one row and checks which activity opens. For the two rows that open a chat, it
 * compares the chat manager's hash key with HashKeys.makeKey of fixed numbers. The web-disk check
 * first sends files to the server.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ConfRecordActivity;
import com.taltevan.activity.memorandum.MemorandumIndexActivity;
import com.taltevan.activity.remind.RemindMainActivity;
import com.taltevan.activity.webdisk.WebFileListActivity;
import com.taltevan.host.AppHost;
import com.taltevan.objects.HashKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's Apps tab (G67-G70): the apps of the board and what each kind opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppsTabTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        host.clickText("Apps");
        // Waiting for every row keeps a test from tapping the board before it is filled, and a
        // missing app fails here rather than inside a test.
        host.awaitTexts("Memo", "Reminders", "Web disk", "Meeting records", "Help desk", "Address book");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** G68: the built-in apps open; the web disk lists the files of every chat. */
    @Test
    public void g68_builtInAppsOpen() throws Exception {
        // The files are sent before the web disk opens, so its list is built with both. The sizes
        // shown later are byte counts: "Item one: the budget" is 20 bytes and "<gpx/>" is 6.
        host.server.sendFile("bob", 0, 10001, "agenda.txt", "Item one: the budget".getBytes("UTF-8"));
        host.server.sendFile("carol", 1, 20001, "trail-map.gpx", "<gpx/>".getBytes("UTF-8"));
        host.clickRow("Memo");
        host.await(MemorandumIndexActivity.class);
        // back() returns to the board each time, so the next row is tapped from the Apps tab.
        host.back();
        host.clickRow("Web disk");
        host.await(WebFileListActivity.class);
        host.awaitTexts("agenda.txt", "20B  Not downloaded", "trail-map.gpx", "6B  Not downloaded");
        host.back();
        host.clickRow("Reminders");
        host.await(RemindMainActivity.class);
        host.back();
        host.clickRow("Meeting records");
        host.await(ConfRecordActivity.class);
    }

    @Test
    public void g67_g69_serviceAccountOpensChat() {
        host.clickRow("Help desk");
        ChatActivity chat = host.await(ChatActivity.class);
        assertEquals(HashKeys.makeKey(4, 2), chat.getMainApp().getChatMsgManager().getHashKey());
    }

    @Test
    public void g70_addressBookOpensCustomerService() {
        host.clickRow("Address book");
        ChatActivity chat = host.await(ChatActivity.class);
        assertEquals(HashKeys.makeKey(4, 20000), chat.getMainApp().getChatMsgManager().getHashKey());
    }
}
