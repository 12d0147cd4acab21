package com.taltevan.jobs;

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

/** Sending contact cards from a chat's tool panel (job G03; G01 is ChatTest#a66_sendContactCard). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GetNameCardTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void g03_searchThenSendCard() {
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.tool);
        host.clickRow("Send a contact card");
        host.await(GetNameCardActivity.class);
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "Car");
        host.awaitTexts("Carol");
        host.clickText("Carol");
        host.menu(R.id.item_second);
        host.await(ChatActivity.class);
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Carol"));
    }
}
