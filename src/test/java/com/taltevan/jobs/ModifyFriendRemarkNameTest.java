package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.ModifyFriendRemarkNameActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The remark of a friend: name and description, saved on the server and shown on the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModifyFriendRemarkNameTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openRemark() {
        FriendDetailTest.openFriend(host, "Bob");
        host.clickText("Set remark");
        host.await(ModifyFriendRemarkNameActivity.class);
        host.type(R.id.modifyRemarkNameEt, "Bobby");
        host.type(R.id.modifyRemarkInfoEt, "From the book club");
    }

    @Test
    public void g78_saveRemark() {
        openRemark();
        host.menu(R.id.item_first);
        host.await(FriendDetailActivity.class);
        host.await("saved", () -> "Bobby".equals(host.server.peek("alice", "remark10002")));
        assertEquals("From the book club", host.server.peek("alice", "remarkDesc.10002"));
        host.awaitTexts("Bobby", "Nickname: Bob");
        host.clickText("Remark name");
        host.await(ModifyFriendRemarkNameActivity.class);
        host.awaitTexts("Bobby", "From the book club");
    }

    /** Leaving with changes asks first; "Discard" leaves without saving. */
    @Test
    public void g78_backWithChangesAsksToSave() {
        openRemark();
        host.back();
        host.clickDialog("Discard");
        host.await(FriendDetailActivity.class);
        host.runFor(500);
        assertNull(host.server.peek("alice", "remark10002"));
    }
}
