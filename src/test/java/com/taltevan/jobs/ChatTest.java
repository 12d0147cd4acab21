package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.MainActivity;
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

/** The chat screen: entering, sending, receiving, the long-press menu, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice opens her chat with Bob from the Chats tab; Bob's waiting message is shown. */
    private void openBob() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Bob", "Are we still on for Saturday?");
    }

    /** Types text and taps the input bar's send button (a sent row holds another msg_send). */
    private void send(String text) {
        host.type(R.id.edit_msg, text);
        host.view(R.id.input_bar).findViewById(R.id.msg_send).performClick();
        host.runFor(20);
    }

    @Test
    public void a61_sendText() {
        openBob();
        send("Yes, nine o'clock");
        host.awaitTexts("Yes, nine o'clock");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Yes, nine o'clock\n"));
        assertEquals("", ((TextView) host.view(R.id.edit_msg)).getText().toString());
    }

    @Test
    public void a60_messageArrivesInOpenChatAndRecentList() {
        openBob();
        host.server.say("bob", 0, 10001, "Bring the map");
        host.awaitTexts("Bring the map");
        host.show("received");
        host.current().onBackPressed();
        host.await(MainActivity.class);
        host.awaitTexts("Bob", "Bring the map");
        host.server.say("bob", 0, 10001, "And water");
        host.awaitTexts("Bob", "And water");
    }

    @Test
    public void a72_copyFromLongPressMenu() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        System.out.println("DBG dialog=" + host.dialogTexts() + " popup=" + org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow());
        host.clickDialog("Copy");
        android.content.ClipboardManager cb = (android.content.ClipboardManager) host.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Are we still on for Saturday?", cb.getPrimaryClip().getItemAt(0).getText().toString());
        System.out.println("DBG toast=" + host.toast());
    }

    @Test
    public void a74_recallOwnMessage() {
        openBob();
        send("Wrong chat, sorry");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Wrong chat, sorry\n"));
        host.longClickText("Wrong chat, sorry");
        host.clickDialog("Recall");
        host.await("recalled", () -> !host.server.peekChat("bob", 0, 10001).contains("Wrong chat, sorry"));
        host.await("gone", () -> !host.texts().contains("Wrong chat, sorry"));
        host.await("first recall hint", () -> host.dialogTexts().contains("Messages can be recalled within 2 minutes"));
    }

    @Test
    public void a75_deleteMessage() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Delete");
        System.out.println("DBG dialog=" + host.dialogTexts());
        host.clickDialog("Delete");
        host.await("deleted", () -> !host.texts().contains("Are we still on for Saturday?"));
    }

    @Test
    public void a73_forwardToAnotherChat() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Forward");
        host.await(SelectMemberActivity.class);
        host.clickRow("Friends");
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.clickText("OK(1)");
        host.clickDialog("OK");
        host.runFor(300);
        System.out.println("DBG screen=" + host.current() + " " + host.texts() + " dlg=" + host.dialogTexts());
        host.await("Carol has it", () -> host.server.peekChat("carol", 0, 10001).contains("Are we still on for Saturday?\n"));
    }

    @Test
    public void a77_whoHasRead() {
        openBob();
        send("Did you read this?");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Did you read this?\n"));
        host.longClickText("Did you read this?");
        host.clickDialog("Who has read it");
        host.runFor(500);
        System.out.println("DBG screen=" + host.current() + " " + host.texts() + " toast=" + host.toast());
    }

    @Test
    public void a80_multiSelect() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("More");
        host.runFor(200);
        System.out.println("DBG texts=" + host.texts());
        host.clickText("Copy");
        System.out.println("DBG texts=" + host.texts() + " toast=" + host.toast());
    }
}
