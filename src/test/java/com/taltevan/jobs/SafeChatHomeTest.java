package com.taltevan.jobs;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The list of private chats: opening, starting a chat, the row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SafeChatHomeTest {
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
    public void q19_privateChatsListed() {
        MainActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openSafeChatHome(main);
        host.await(SafeChatHomeActivity.class);
        host.runFor(500);
        host.show("safehome");
    }
}
