/*
 * Robolectric tests that send contact and group cards to Bob through the Send a contact card tool
 * in a chat. setUp logs in as account 8000001, so each test starts on the main screen, where
 * clicking Bob opens the chat. On the card screen, the first menu item starts a search and the
 * second sends the picked cards. Success is judged by reading bob's chat history on the stub
 * server.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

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

/** Sending contact and group cards from a chat's tool panel (jobs G01, G03; ChatTest#a66_sendContactCard sends one). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GetNameCardTest {
    /**
     * Each test gets its own host, made in setUp and stopped in tearDown.
     */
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
        // The first menu item opens the search field that R.id.search_input is typed into.
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "Car");
        host.awaitTexts("Carol");
        host.clickText("Carol");
        host.menu(R.id.item_second);
        host.await(ChatActivity.class);
        // Waits until bob's chat history with 10001 contains the text Carol.
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Carol"));
    }

    /** G01: a public group's card and two contacts' cards go to Bob in one message; a group not public can't be ticked. */
    @Test
    public void g01_groupAndContactCards() throws Exception {
        // Changes the stub server's data before the chat and card screens are opened, so they load
        // the seeded state.
        host.server.seed("public 20002 2");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.tool);
        host.clickRow("Send a contact card");
        host.await(GetNameCardActivity.class);
        host.clickRow("Friends");
        host.clickRow("Carol");
        host.clickRow("Colleagues");
        host.clickRow("Dave");
        host.clickText("Group card");
        // The group-card list's pager is taken as the second child of the tab view pager.
        ViewPager pager = (ViewPager) ((ViewGroup) host.view(R.id.tabViewPager)).getChildAt(1);
        // the host draws no frames: each step scrolls the pager as a frame would
        host.await("group cards", () -> {
            pager.computeScroll();
            return host.texts().containsAll(java.util.Arrays.asList("Weekend hikers", "Book club"));
        });
        // After both groups appear, the host runs one more second before any group row is ticked.
        host.runFor(1000);
        host.clickRow("Book club");
        assertEquals("The group is not public", host.toast());
        host.clickRow("Weekend hikers");
        host.menu(R.id.item_second);
        host.await(ChatActivity.class);
        // (?s) lets .* match across lines. The [^\n]* parts require Carol, Dave and Weekend
        // hikers, in that order, on one line that starts at a brace and ends in a newline, so all
        // three cards must be in a single record of bob's chat.
        host.await("Bob has them", () -> host.server.peekChat("bob", 0, 10001).matches(
                "(?s).*\\{[^\\n]*Carol[^\\n]*Dave[^\\n]*Weekend hikers[^\\n]*\\n.*"));
    }
}
