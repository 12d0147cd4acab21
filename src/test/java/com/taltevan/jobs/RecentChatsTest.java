package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.QRCodeLoginActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.host.AppHost;
import com.taltevan.misc.RsaUtil;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import im.taltevan.R;

/** The main screen's Chats tab: the recent conversations, refreshing, opening, pinning and removing one, the PC bar. */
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

    /**
     * G55: what reached only Alice's PC, which confirmed none of it, reaches her phone when it logs in. Her PC reads
     * Bob's chat: his row drops its count, then counts his next message only.
     */
    @Test
    public void g55_messagesToPcReachPhone() throws Exception {
        stubserver.OtherDevice pc = new stubserver.OtherDevice(host.server, "8000001", "pc-1", "Office PC");
        host.await("PC online", pc::isLoggedIn);
        host.runFor(1000);
        host.server.say("bob", 0, 10001, "Still there?");
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Still there?", "Weekend hikers", "The trail map is in the group files");
        // his line, a second newer than the seeded ones, puts his row first
        host.await("Bob's count", () -> String.join("|", host.texts()).matches(".*\\|Bob\\|2\\|.*\\|Company news\\|.*"));
        pc.readChat("8000002");
        host.await("no count", () -> !counted("Bob"));
        host.server.say("bob", 0, 10001, "Hello?");
        host.await("Bob's new count", () -> String.join("|", host.texts()).contains("Bob|1|") && host.texts().contains("Hello?"));
    }

    /**
     * A60: a chat opens with its back badge counting the other chats' unread messages (Bob's, not his private one,
     * after a new login), and the badge follows a new one.
     */
    @Test
    public void a60_backBadge() throws Exception {
        host.logIn("8000001", "alice123");
        stubserver.OtherDevice bob = new stubserver.OtherDevice(host.server, "8000002", "bob-pc", "Bob's PC");
        bob.sayPrivately("8000001", "Call me", RsaUtil::encryptWithPublicKey);
        host.await("Bob's private line on the phone", () -> bob.got(2177, 1) != 0 && host.server.peek("8000001", "private").isEmpty());
        host.logOut();
        host.typeLogIn("8000001", "alice123");
        host.clickText("Weekend hikers");
        host.await("badge 1", () -> String.join("|", host.texts()).startsWith("1|Weekend hikers|"));
        host.server.say("dave", 0, 10001, "Build is green");
        host.await("badge 2", () -> String.join("|", host.texts()).startsWith("2|Weekend hikers|"));
    }

    /**
     * G55: Dave writing for the first time (a second after the seeded lines) gets his row at once, with his message and its
     * count. Alice reads his chat, where he writes again and she answers; after a relaunch (the server going on), a new login
     * (her line to Dave from another device coming in while she was signed out) and a relaunch offline, the rows stand newest
     * first (Dave, then the seeded chats of equal time by id) and Bob and Weekend hikers count their message each, Dave none,
     * Company news none with Alice's seeded line. Dave's chat shows her answer once and her other device's line on her side.
     */
    @Test
    public void g55_newConversationAppears() throws Exception {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.runFor(1000);
        host.server.say("dave", 0, 10001, "Build is green");
        host.awaitTexts("Dave", "Build is green", "Bob");
        host.await("Dave's count", () -> String.join("|", host.texts()).contains("Dave|1|"));
        host.clickText("Dave");
        host.await(ChatActivity.class);
        host.server.say("dave", 0, 10001, "Merged it");
        host.awaitTexts("Merged it");
        host.type(R.id.edit_msg, "On it");
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
        host.back();
        host.await(MainActivity.class);
        host = host.restart();
        host.launch();
        host.await(com.taltevan.activity.AdvertGuideActivity.class);
        host.click(R.id.btn_known);
        host.await(MainActivity.class);
        awaitCounts();
        host.logOut();
        host.server.say("alice", 0, 10004, "Thanks Dave");
        host.typeLogIn("8000001", "alice123");
        awaitCounts();
        host.clickText("Dave");
        host.await("her lines, once each, on her side", () -> java.util.Collections.frequency(host.texts(), "On it") == 1
                && host.texts().contains("Thanks Dave") && host.textView("Thanks Dave").getId() == R.id.msg_item_text_send);
        host.back();
        host.await(MainActivity.class);
        host.server.stop();
        host = host.restart();
        host.launch();
        host.await(MainActivity.class);
        awaitCounts();
    }

    /** Dave's row, then Company news (Alice's own line), the hikers' and Bob's; Bob and the hikers show one unread message each, Dave none. */
    private void awaitCounts() {
        host.await("order and counts", () -> String.join("|", host.texts()).matches(
                ".*\\|Dave\\|.*\\|Company news\\|[0-9:]+\\|Quarterly results are out.*\\|Weekend hikers\\|1\\|.*\\|Bob\\|1\\|.*") && !counted("Dave"));
    }

    /** The row of this name shows a count. */
    private boolean counted(String name) {
        return String.join("|", host.texts()).matches(".*" + name + "\\|[0-9+]+\\|.*");
    }

    /**
     * A60/G55: rows follow new messages: Bob's message in his open chat reaches his row when the chat is left by the back
     * key; his next one, after, shows with its count; Erin, a stranger writing first, gets a row with her name. While the
     * hikers' chat is open, Bob writes twice more and Carol for the first time: back on Chats, their rows show their counts and lines;
     * so do Bob's and Erin's after they write while the private chat list (the lock button) is open.
     */
    @Test
    public void a60_g55_rowsFollowNewMessages() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.server.say("bob", 0, 10001, "On my way");
        host.awaitTexts("On my way");
        host.back();
        host.await(MainActivity.class);
        host.awaitTexts("Bob", "On my way");
        // the service hears that the chat closed before Bob writes
        host.runFor(500);
        host.server.say("bob", 0, 10001, "See you at eight");
        host.await("Bob's row", () -> String.join("|", host.texts()).contains("Bob|1|") && host.texts().contains("See you at eight"));
        host.server.say("erin", 0, 10001, "Hello from Erin");
        host.awaitTexts("Erin", "Hello from Erin");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.server.say("bob", 0, 10001, "Running late");
        host.server.say("bob", 0, 10001, "Start without me");
        host.server.say("carol", 0, 10001, "Hi Alice");
        host.server.say("carol", 0, 10001, "Lunch on Friday?");
        host.server.say("carol", 1, 20001, "Boots on");
        host.awaitTexts("Boots on");
        host.back();
        host.await(MainActivity.class);
        host.await("rows", () -> String.join("|", host.texts()).contains("Bob|3|") && String.join("|", host.texts()).contains("Carol|2|")
                && host.texts().contains("Start without me") && host.texts().contains("Lunch on Friday?"));
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.server.say("bob", 0, 10001, "Almost there");
        host.server.say("erin", 0, 10001, "Erin again");
        host.runFor(1000); // the private list shows nothing of them
        host.back();
        host.await(MainActivity.class);
        host.await("rows", () -> String.join("|", host.texts()).contains("Bob|4|") && String.join("|", host.texts()).contains("Erin|2|")
                && host.texts().contains("Almost there") && host.texts().contains("Erin again"));
    }

    @Test
    public void g56_pullDownRefreshes() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        SwipeRefreshLayout pull = pullDown();
        // the list answers long before the 6 s fallback ends the spinner
        host.runFor(1000);
        assertFalse(pull.isRefreshing());
        host.awaitTexts("Bob", "Weekend hikers");
    }

    /** Pulls the Chats list down with a finger, which refreshes it. */
    private SwipeRefreshLayout pullDown() {
        SwipeRefreshLayout pull = (SwipeRefreshLayout) host.view(R.id.rec_refresh_layout);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(pull.isRefreshing());
        // the host runs view animations but never tells a view that its own ended: the spinner is told
        try {
            Method ended = View.class.getDeclaredMethod("onAnimationEnd");
            ended.setAccessible(true);
            ended.invoke(pull.getChildAt(1));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return pull;
    }

    /** G57: of Bob's 28 chats the first 20 show; scrolled to the end, the 8 older ones come with their names and last messages. */
    @Test
    public void g57_scrollToEndLoadsOlderChats() throws Exception {
        StringBuilder clubs = new StringBuilder();
        for (int id = 20101; id <= 20125; id++) {
            clubs.append("group " + id + " 10002 10002,10001 Club " + id + "\nmsg 10002 1 " + id + " Meeting\n");
        }
        host.server.seed(clubs.toString());
        host.logIn("8000002", "bob123");
        host.awaitTexts("Club 20125");
        RecyclerView list = (RecyclerView) host.view(R.id.rec_pull_list);
        list.smoothScrollToPosition(19);
        host.await("older chats", () -> list.getAdapter().getItemCount() == 28);
        list.smoothScrollToPosition(27);
        host.awaitTexts("Weekend hikers", "Alice", "Are we still on for Saturday?", "Club 20101", "Meeting");
        assertFalse(host.texts().contains("Loading…"));
    }

    @Test
    public void g58_tapOpensChat() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.awaitTexts("The trail map is in the group files");
    }

    /** G58: a tap on a row as the pulled-down list changes (its rows not laid out again yet) is dropped; the next one opens the chat. */
    @Test
    public void g58_tapDuringRefresh() throws InterruptedException {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        RecyclerView list = (RecyclerView) host.view(R.id.rec_pull_list);
        pullDown();
        // the app's work runs a step at a time until the answer changes the list, and the finger lands then
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!list.hasPendingAdapterUpdates() && System.currentTimeMillis() < end) {
            if (main.isIdle()) {
                Thread.sleep(1);
            } else {
                main.runOneTask();
            }
        }
        assertTrue("the list changed", list.hasPendingAdapterUpdates());
        host.clickText("Bob");
        assertTrue(host.current() instanceof MainActivity);
        host.clickText("Bob");
        host.await(ChatActivity.class);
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
        host.await(com.taltevan.activity.AdvertGuideActivity.class);
        host.click(R.id.btn_known);
        host.awaitTexts("Weekend hikers", "The trail map is in the group files");
        assertFalse(host.texts().contains("Bob"));
    }

    /** A pin moves the chat to the top; the server keeps it, so logged in again the app lists it first, pinned. */
    @Test
    public void g59_pinMovesToTop() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Weekend hikers");
        host.longClickText("Bob");
        host.clickDialog("Pin to top");
        host.await("Bob first", () -> host.texts().indexOf("Bob") < host.texts().indexOf("Weekend hikers"));
        host.logOut();
        host.typeLogIn("8000001", "alice123");
        host.awaitTexts("Bob", "Weekend hikers");
        host.await("Bob first again", () -> host.texts().indexOf("Bob") < host.texts().indexOf("Weekend hikers"));
        host.longClickText("Bob");
        assertTrue(host.dialogTexts().contains("Unpin chat"));
    }

    @Test
    public void g60_pcOnlineBarLogsPcOut() throws Exception {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        stubserver.OtherDevice pc = new stubserver.OtherDevice(host.server, "8000001", "pc-9", "Office PC");
        host.awaitTexts("Logged in on a computer");
        host.clickText("Logged in on a computer");
        host.await(QRCodeLoginActivity.class);
        host.clickText("Log out the computer");
        host.clickDialog("Exit");
        host.await("PC logged out", () -> !pc.isLoggedIn());
        host.await(MainActivity.class);
        host.await("bar gone", () -> !host.texts().contains("Logged in on a computer"));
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
