package com.taltevan.jobs;

import com.taltevan.activity.ChatActivity;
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

    @Test
    public void a61_sendText() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Are we still on for Saturday?");
        host.show("chat");
        host.type(R.id.edit_msg, "Yes, nine o'clock");
        host.click(R.id.msg_send);
        host.awaitTexts("Yes, nine o'clock");
        host.show("sent");
    }
}
