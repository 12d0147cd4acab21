package com.taltevan.jobs;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** A group's info page and what its rows open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NorGroupInfoTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice opens the chat of her group Weekend hikers, then its info page. */
    private void openInfo() {
        host.logIn("8000001", "alice123");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
    }

    @Test
    public void g97_infoShown() {
        openInfo();
        host.awaitTexts("Weekend hikers", "Group ID: 20001", "3 people");
        host.runFor(2000);
        host.show("info");
        System.out.println("TEXTS " + host.texts());
        host.click(R.id.rl_group_member_info);
        host.await(com.taltevan.activity.GroupMemberActivity.class);
        host.runFor(2000);
        host.show("members");
        System.out.println("TEXTS " + host.texts());
    }
}
