package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.taltevan.activity.ChatActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's Chats tab: the recent conversations, opening, pinning and removing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecentChatsTest {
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
    public void g55_recentChatsShowLastMessages() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Are we still on for Saturday?", "Weekend hikers", "The trail map is in the group files");
    }

    @Test
    public void g58_tapOpensChat() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.awaitTexts("The trail map is in the group files");
    }

    @Test
    public void g59_longPressRemoves() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.longClickText("Bob");
        host.clickDialog("Remove");
        host.await("Bob removed", () -> !host.texts().contains("Bob"));
        assertFalse(host.texts().contains("Loading…"));
        // The server keeps the removal: started again, the app lists the other chats only.
        host.current().finish();
        host.launch();
        host.awaitTexts("Weekend hikers", "The trail map is in the group files");
        assertFalse(host.texts().contains("Bob"));
    }

    @Test
    public void g59_pinMovesToTop() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Weekend hikers");
        host.longClickText("Bob");
        host.clickDialog("Pin to top");
        host.await("Bob first", () -> host.texts().indexOf("Bob") < host.texts().indexOf("Weekend hikers"));
        host.longClickText("Bob");
        assertTrue(host.dialogTexts().contains("Unpin chat"));
    }

    @Test
    public void g61_notificationsOffPrompt() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        host.logIn("8000001", "alice123");
        host.await("prompt", () -> host.dialogTexts().contains("Turn on notifications"));
        host.clickDialog("Later");
        assertFalse(host.dialogTexts().contains("Turn on notifications"));
    }
}
