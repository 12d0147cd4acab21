package com.taltevan.jobs;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatMsgRecordActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Searching a chat's history (Q46). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchChatTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice searches her group's history for "trail" from the group's info page. */
    private void searchTrail() {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        host.click(R.id.rl_search_chat_msg);
        host.await(SearchChatMsgActivity.class);
        host.type(R.id.et_search_key, "trail");
        host.click(R.id.btn_search);
    }

    /** The hit names its speaker; a tap opens the chat record. */
    @Test
    public void q46_searchThenOpenRecord() {
        searchTrail();
        host.awaitTexts("Carol", "The trail map is in the group files");
        host.clickRow("The trail map is in the group files");
        host.await(ChatMsgRecordActivity.class);
    }
}
