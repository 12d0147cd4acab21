package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.VerifyFriendDetailActivity;
import com.taltevan.activity.verifyMember.VerifyMemberActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Friend requests waiting for an answer (seeded: Dave asked Bob; jobs Q72-Q74). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerifyMemberTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openRequests() {
        host.logIn("8000002", "bob123");
        ActivitySwitcher.openVerifyMemberPending((BaseActivity) host.current());
        host.await(VerifyMemberActivity.class);
        host.awaitTexts("Dave", "Dave：Dave from the book club", "Accept");
    }

    @Test
    public void q72_q73_acceptRequestInList() {
        openRequests();
        host.clickText("Accept");
        host.await("friends", () -> host.server.peek("bob", "friendGroup1").contains("10004"));
        host.awaitTexts("Already added");
    }

    @Test
    public void q74_declineInDetail() {
        openRequests();
        host.clickRow("Dave");
        host.await(VerifyFriendDetailActivity.class);
        host.awaitTexts("Dave", "Dave from the book club", "Accept", "Decline");
        host.clickText("Decline");
        host.await("answered", () -> host.server.peek("bob", "request10004") == null);
        assertFalse(host.server.peek("bob", "friendGroup1").contains("10004"));
        host.await("buttons gone", () -> !host.texts().contains("Accept"));
    }
}
