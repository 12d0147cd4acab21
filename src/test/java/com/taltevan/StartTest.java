/*
 * Drives the app end to end through AppHost: logs in, checks the first screen's texts, then opens
 * Contacts and checks both friend groups once expanded.
 */
package com.taltevan;

import android.widget.ExpandableListView;

import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The app starts, logs in to the stand-in server and shows the main screen's chats and contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * A new host for each test, so each test gets its own server and app.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Null when the AppHost constructor threw, leaving nothing to stop.
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void startsAndLogsIn() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Chats", "Contacts", "Apps", "Me", "Bob", "Are we still on for Saturday?", "Weekend hikers");
        host.clickText("Contacts");
        ExpandableListView friends = (ExpandableListView) host.view(R.id.friend_pull_rec);
        // Waits for both groups before expanding them, as the list fills while the server's
        // replies arrive.
        host.await("friend groups", () -> friends.getExpandableListAdapter().getGroupCount() == 2);
        friends.expandGroup(0);
        friends.expandGroup(1);
        host.awaitTexts("Friends", "Bob", "Carol", "Colleagues", "Dave");
        // Prints texts and saves a screenshot only when run with -Dhost.screens=true.
        host.show("MainActivity-Contacts");
    }
}
