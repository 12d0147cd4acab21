package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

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

import java.util.Arrays;

import im.taltevan.R;

/** Searching a chat's history (Q46) and the chat record a hit opens (A97, A98). */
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

    /** Alice searches her group's history for key from the group's info page. */
    private void search(String key) {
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
        host.type(R.id.et_search_key, key);
        host.click(R.id.btn_search);
    }

    /** The hit names its speaker; a tap opens the chat record. */
    @Test
    public void q46_searchThenOpenRecord() {
        search("trail");
        host.awaitTexts("Carol", "The trail map is in the group files");
        host.clickRow("The trail map is in the group files");
        host.await(ChatMsgRecordActivity.class);
    }

    /**
     * The record asks the server for the messages up to the hit and after it (the hit is in
     * neither the ten newest nor the ten oldest) and opens standing on the hit.
     */
    @Test
    public void a97_recordAroundHit() {
        for (int i = 1; i <= 30; i++) {
            if (i == 15 || i == 16) {
                // rows of one second keep no order among themselves: the hit has a second of its own
                host.runFor(1100);
            }
            host.server.say("carol", 1, 20001, i == 15 ? "Meet at the north gate" : "Hike note " + i);
        }
        search("north gate");
        host.awaitTexts("Meet at the north gate");
        host.clickRow("Meet at the north gate");
        host.await(ChatMsgRecordActivity.class);
        host.awaitTexts("Meet at the north gate", "Hike note 16");
    }

    /** A long press on a record row offers its actions: copy, quote, then multi-selection that home leaves. */
    @Test
    public void a98_recordRowMenu() {
        search("trail");
        host.awaitTexts("The trail map is in the group files");
        host.clickRow("The trail map is in the group files");
        host.await(ChatMsgRecordActivity.class);
        host.awaitTexts("The trail map is in the group files");
        host.longClickRow("The trail map is in the group files");
        assertTrue(host.dialogTexts().containsAll(Arrays.asList("Quote", "Copy", "Forward", "More")));
        host.clickDialog("Copy");
        assertEquals("Message text copied", host.toast());
        ClipboardManager cb = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("The trail map is in the group files", cb.getPrimaryClip().getItemAt(0).getText().toString());
        host.longClickRow("The trail map is in the group files");
        host.clickDialog("Quote");
        assertEquals("Quoted message copied", host.toast());
        host.longClickRow("The trail map is in the group files");
        host.clickDialog("More");
        ChatMsgRecordActivity record = (ChatMsgRecordActivity) host.current();
        assertTrue(record.getRecordView().isSelectionMode());
        host.menu(android.R.id.home);
        assertFalse(record.getRecordView().isSelectionMode());
        host.longClickRow("The trail map is in the group files");
        host.clickDialog("Delete");
        host.clickDialog("Delete");
        host.await("deleted", () -> !host.texts().contains("The trail map is in the group files"));
        host.menu(android.R.id.home);
        host.await(SearchChatMsgActivity.class);
    }
}
