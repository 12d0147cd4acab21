/*
 * Covers Bob's list of his channels. setUp logs him in, opens the list and waits for it, so every
 * test starts on that screen with a fresh host that tearDown stops. A test then opens a listed
 * channel into its chat, searches by name through the first menu item, or picks from the second
 * menu's popup to reach the join or create screen.
 */
package com.taltevan.jobs;

import android.support.v7.widget.RecyclerView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.CreateChannelActivity;
import com.taltevan.activity.SearchChannelActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The list of my channels (ChannelActivity): open, search, join and create. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelListTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ActivitySwitcher.openChannel(host.logIn("8000002", "bob123"));
        // Waiting for the list screen here lets every test tap its menus at once.
        host.await(ChannelActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void a23_q96_myChannelsListedAndOpened() {
        // The channels load after the screen opens, so the name is awaited before the screenshot
        // and the tap.
        host.awaitTexts("Company news");
        host.show("ChannelList");
        host.clickText("Company news");
        host.await(ChatActivity.class);
    }

    @Test
    public void a24_q97_searchChannelsByName() {
        host.awaitTexts("Company news");
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "company");
        RecyclerView results = (RecyclerView) host.view(R.id.search_result_list);
        host.await("one result", () -> results.getAdapter().getItemCount() == 1);
        // Typing replaces the query, and "zzz" matches no channel, so the same result list must
        // become empty.
        host.type(R.id.search_input, "zzz");
        host.await("no result", () -> results.getAdapter().getItemCount() == 0);
    }

    @Test
    public void a25_q98_menuOpensJoinChannel() {
        // The second menu item opens a popup whose rows are matched by their string resources.
        host.menu(R.id.item_second);
        host.clickPopup(host.app.getString(R.string.select_channel));
        host.await(SearchChannelActivity.class);
    }

    @Test
    public void a26_q98_menuOpensCreateChannel() {
        host.menu(R.id.item_second);
        host.clickPopup(host.app.getString(R.string.create_channel));
        host.await(CreateChannelActivity.class);
    }
}
