package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutManager;

import com.taltevan.activity.AdvertGuideActivity;
import com.taltevan.activity.LoginActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowShortcutManager;

import im.taltevan.R;

/** The start screen: the saved login signs in by itself, the first-start guide, the home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InitializeTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Closes the top screen and starts the app from the launcher. */
    private void startAgain() {
        host.current().finish();
        host.launch();
    }

    /**
     * G25, A19: after a restart the saved account signs in by itself, the guide first, as the user typed it (Carol's e-mail); Me
     * names her. Restarted with the server stopped, the app shows her chats as she left them, opens Bob's at once with
     * its history, and Me names her.
     */
    @Test
    public void g25_savedLoginAfterRestart() throws Exception {
        host.logIn("carol@mail.example", "carol123");
        // the phone is restarted (a new process): a new service signs the saved account in by itself (the guide, not yet confirmed, first)
        host = host.restart();
        host.launch();
        host.await(AdvertGuideActivity.class);
        // The start screen answers the server's sign-in, after the local one, with a second guide over the first, which
        // closes: the host keeps it open while it builds the main screen it started before the guide (Android builds
        // only the top screen). Once signed in, the guide left stays until confirmed.
        host.await("signed in", () -> MainApp.getInstance().getNetworkStatus().getStatus() == 3);
        assertEquals("carol@mail.example", host.server.peek("carol", "loginAsked"));
        host.runFor(20);
        AdvertGuideActivity guide = host.await(AdvertGuideActivity.class);
        host.back();
        assertFalse(guide.isFinishing());
        host.click(R.id.btn_known);
        host.await(MainActivity.class);
        host.awaitTexts("Chats", "Weekend hikers");
        host.clickText("Me");
        host.awaitTexts("Carol", "8000003");
        // Bob writes first: his chat takes the top row; then the phone restarts with the server stopped (the local
        // sign-in): the Chats list is the one she left, each row with its time, in its order
        host.server.say("bob", 0, 10003, "Lunch at noon?");
        host.clickText("Chats");
        host.awaitTexts("Bob", "Lunch at noon?");
        host.server.stop();
        AppHost offline = host.restart();
        host = offline;
        host.launch();
        host.await(MainActivity.class);
        String time = "(\\d+\\|)?\\d\\d:\\d\\d\\|";
        host.await("the rows with their times", () -> String.join("|", offline.texts()).matches(".*\\|Bob\\|" + time
                + "Lunch at noon\\?\\|Chess news\\|" + time + ".*\\|Company news\\|" + time + ".*\\|Weekend hikers\\|" + time + ".*"));
        // the local sign-in alone names her on Me
        host.clickText("Me");
        host.awaitTexts("Carol", "8000003");
        host.clickText("Chats");
        host.clickText("Bob");
        host.await(com.taltevan.activity.ChatActivity.class);
        host.awaitTexts("Lunch at noon?");
        host.back();
        host.await(MainActivity.class);
        host.clickText("Me");
        host.awaitTexts("Carol", "8000003");
    }

    @Test
    public void g27_shortcutPinnedOnce() {
        host.launch();
        host.await(LoginActivity.class);
        ShortcutManager shortcuts = host.app.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        // the user takes it off the home screen: the next start leaves it off
        ShadowShortcutManager.reset();
        startAgain();
        host.await(LoginActivity.class);
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
    }
}
