package com.taltevan.jobs;

import com.taltevan.activity.SafeChatActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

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
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("No private chats yet");
        host.show("safehome");
    }

    @Test
    public void q20_startPrivateChat() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.await(SafeChatActivity.class);
        host.runFor(1000);
        host.show("safechat");
        host.type(R.id.edit_msg, "Only for you");
        host.click(R.id.msg_send);
        host.runFor(3000);
        host.show("sent");
    }

    static void dump(android.view.View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
            }
        }
    }
}
