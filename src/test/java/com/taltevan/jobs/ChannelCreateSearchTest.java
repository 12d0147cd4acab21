/*
 * Tests channel creation and channel search through AppHost, logging in as Carol in each test.
 * Creation tests open CreateChannelActivity through ActivitySwitcher, type the name and submit
 * with the first menu item. They then read the new room id from the detail screen's hash_key extra
 * and check the server's room record. Search tests share a private helper that opens
 * SearchChannelActivity, types an id and taps search. They then wait for either the no-result text
 * or the channel card.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelDetailActivity;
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

/** Creating a channel (CreateChannelActivity) and finding and joining one by id (SearchChannelActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelCreateSearchTest {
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
    public void a119_createChannel() {
        ActivitySwitcher.openCreateChannel(host.logIn("8000003", "carol123"), 0);
        host.await(CreateChannelActivity.class);
        host.click(R.id.openPropertyTv);
        // Choosing this option in the dialog is what makes the server later record publicType "2"
        // for the room.
        host.clickDialog(host.app.getString(R.string.channel_not_open));
        host.type(R.id.et_create_channel_name, "Garden club");
        host.menu(R.id.item_first);
        host.await(ChannelDetailActivity.class);
        host.awaitTexts("Garden club");
        // The extra's first two characters are dropped and the rest is parsed as the int room id
        // for peekRoom. The owner "10003" is the member id these tests use for Carol's account
        // 8000003.
        String id = ((ChannelDetailActivity) host.current()).getIntent().getStringExtra("hash_key").substring(2);
        assertEquals("10003", host.server.peekRoom(Integer.parseInt(id), "owner"));
        assertEquals("2", host.server.peekRoom(Integer.parseInt(id), "publicType"));
    }

    /** Back from the new channel's detail goes to the channel's chat, not to the filled form. */
    @Test
    public void a119_backFromNewChannelOpensChat() {
        ActivitySwitcher.openCreateChannel(host.logIn("8000003", "carol123"), 0);
        host.await(CreateChannelActivity.class);
        host.type(R.id.et_create_channel_name, "Garden club");
        host.menu(R.id.item_first);
        host.await(ChannelDetailActivity.class);
        host.awaitTexts("Garden club");
        String key = host.current().getIntent().getStringExtra("hash_key");
        // android.R.id.home is the action bar's up button. The test expects the chat with the same
        // hash key, not a return to CreateChannelActivity.
        host.menu(android.R.id.home);
        ChatActivity chat = host.await(ChatActivity.class);
        assertEquals(key, chat.getMainApp().getChatMsgManager().getHashKey());
    }

    @Test
    public void a119_emptyNameNotSent() {
        ActivitySwitcher.openCreateChannel(host.logIn("8000003", "carol123"), 0);
        host.await(CreateChannelActivity.class);
        host.menu(R.id.item_first);
        assertEquals(host.app.getString(R.string.please_input_channel_name), host.toast());
        // Lets pending work run, so that a delayed screen change would happen before the check
        // that the form is still on top.
        host.runFor(300);
        assertTrue(host.current() instanceof CreateChannelActivity);
    }

    private void search(String id) {
        // Logs in inside the helper, so each search test needs only this one call before waiting
        // for its result.
        ActivitySwitcher.openSearchChannel(host.logIn("8000003", "carol123"), "");
        host.await(SearchChannelActivity.class);
        host.type(R.id.et_text, id);
        host.click(R.id.tv_search);
    }

    @Test
    public void q44_unknownIdNotFound() {
        search("39999");
        host.awaitTexts(host.app.getString(R.string.search_no_result));
    }

    /** Q44: an id too long for a number is not found either; the search does not hang. */
    @Test
    public void q44_overlongIdNotFound() {
        // Eleven digits exceed Integer.MAX_VALUE (2147483647), so this id cannot be held as an
        // int.
        search("99999999999");
        host.awaitTexts(host.app.getString(R.string.search_no_result));
    }

    /** Q45: subscribing opens the channel's chat under its name, and a new post comes in. */
    @Test
    public void q44_q45_joinChannel() {
        search("30002");
        host.awaitTexts("Book reviews", "  (30002)", host.app.getString(R.string.sub_for_channel));
        host.clickText(host.app.getString(R.string.sub_for_channel));
        host.await(ChatActivity.class);
        assertTrue(host.server.peekRoom(30002, "members").contains("10003"));
        host.awaitTexts("Book reviews");
        // The post is sent on the server after joining; seeing it shows that the new membership
        // receives live messages.
        host.server.say("bob", 8, 30002, "Next up: Dune");
        host.awaitTexts("Next up: Dune");
    }
}
