package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltevan.activity.AddNorGroupActivity;
import com.taltevan.activity.AddNorGroupVerifyActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Finding a group by its number and joining it, at once or with an application (A13-A18). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddNorGroupTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs in, opens "join a group" from the group list's menu and searches for number. */
    private void search(String account, String password, String number) {
        host.logIn(account, password);
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.runFor(500);
        host.menu(R.id.item_second);
        host.clickPopup(host.app.getString(R.string.select_group));
        host.await(AddNorGroupActivity.class);
        host.type(R.id.et_text, number);
        host.click(R.id.tv_search);
    }

    /** A13: the card of a group the user is not in; A15: an open group is joined at once. */
    @Test
    public void a13_a15_findAndJoinOpenGroup() {
        search("8000003", "carol123", "20002");
        host.awaitTexts("Book club", "  (20002)", "Owner:  Bob", host.app.getString(R.string.apply_for_cogroup));
        host.clickText(host.app.getString(R.string.apply_for_cogroup));
        host.await("joined", () -> host.server.peekRoom(20002, "members").contains("10003"));
        host.await(ChatActivity.class);
    }

    @Test
    public void a13_unknownNumberShowsNoResult() {
        search("8000003", "carol123", "29999");
        host.await("no result", () -> host.view(R.id.rl_layout_no_result).isShown());
        assertFalse(host.view(R.id.rl_layout_content).isShown());
    }

    /** A number beyond int range finds nothing; a number with a leading zero finds its group. */
    @Test
    public void a13_longNumberAndLeadingZero() {
        search("8000003", "carol123", "3000000000");
        host.await("no result", () -> host.view(R.id.rl_layout_no_result).isShown());
        host.type(R.id.et_text, "020002");
        host.click(R.id.tv_search);
        host.awaitTexts("Book club", "  (20002)");
    }

    /** A14: a group the user is in offers to send it a message. */
    @Test
    public void a14_joinedGroupOpensChat() {
        search("8000001", "alice123", "20001");
        host.awaitTexts("Weekend hikers", host.app.getString(R.string.send_message_to_cogroup));
        host.clickText(host.app.getString(R.string.send_message_to_cogroup));
        host.await(ChatActivity.class);
        host.awaitTexts("The trail map is in the group files");
    }

    /** A16-A18: a group that checks applications: the message is sent, then Done closes both screens. */
    @Test
    public void a16_a17_a18_applyWithMessage() {
        search("8000003", "carol123", "20003");
        host.awaitTexts("Chess night", host.app.getString(R.string.apply_for_cogroup));
        host.clickText(host.app.getString(R.string.apply_for_cogroup));
        host.await(AddNorGroupVerifyActivity.class);
        host.awaitTexts("Chess night", "I am Carol");
        host.type(R.id.et_vertify_info, "I am Carol, I play chess");
        host.menu(R.id.item_second);
        host.await("applied", () -> host.server.peekRoom(20003, "applicants").contains("10003"));
        host.await("sent panel", () -> host.view(R.id.rl_add_cogorup_complete).isShown());
        host.menu(R.id.item_first);
        host.await(NormalGroupActivity.class);
        assertTrue(!host.server.peekRoom(20003, "members").contains("10003"));
    }
}
