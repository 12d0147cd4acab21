package com.taltevan.jobs;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.GetNameCardActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Sending contact cards into a chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GetNameCardTest {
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
    public void g01_sendContactCardInChat() {
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        ChatActivity chat = host.await(ChatActivity.class);
        ActivitySwitcher.openGetNameCard(chat, "0/10002", 0);
        host.await(GetNameCardActivity.class);
        host.runFor(2000);
        host.show("namecard");
        host.awaitTexts("Carol");
        host.clickText("Carol");
        host.menu(R.id.item_second);
        host.await(ChatActivity.class);
        host.runFor(2000);
        host.show("sent");
    }
}
