package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.MainActivity;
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
}
