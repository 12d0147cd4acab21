package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.VerifyFriendDetailActivity;
import com.taltevan.activity.verifyMember.VerifyMemberActivity;
import com.taltevan.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.taltevan.activity.verifyNorgroup.VerifyNorgroupDetailActivity;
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

import stubserver.OtherDevice;

/** Friend requests waiting for an answer (seeded: Dave asked Bob; jobs Q72-Q74), and applications to join a group (Q75). */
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

    /**
     * Q75: Carol has asked to join Dave's Chess night, which takes members after approval, and Bob asks
     * while Dave is in; the notices' row of Dave's chats (named by the system account's profile) opens the
     * applications, Carol's already at his first tap after his login. Dave refuses Carol's in its detail
     * (Carol is told in her notices) and accepts Bob's. After a relaunch, and after signing out and in, the two
     * stay answered beside Alice's new application, the only one offered Accept and Decline.
     */
    @Test
    public void q75_groupApplicationsAnsweredInDetail() throws Exception {
        new OtherDevice(host.server, "carol", "pc-carol", "Carol's PC").applyToGroup(20003, "Checkmate");
        host.await("applied", () -> "10003".equals(host.server.peekRoom(20003, "applicants")));
        host.logIn("8000004", "dave123");
        host.awaitTexts("Notices", "Carol asks to join Chess night: Checkmate");
        host.clickText("Carol asks to join Chess night: Checkmate");
        host.await(VerifyNorgroupActivity.class);
        host.awaitTexts("Carol asks to join Chess night: Checkmate");
        host.back();
        new OtherDevice(host.server, "bob", "pc-bob", "Bob's PC").applyToGroup(20003, "I play chess");
        host.awaitTexts("Bob asks to join Chess night: I play chess");
        host.clickText("Bob asks to join Chess night: I play chess");
        host.await(VerifyNorgroupActivity.class);
        host.awaitTexts("Bob asks to join Chess night: I play chess", "Carol asks to join Chess night: Checkmate");
        host.clickRow("Carol asks to join Chess night: Checkmate");
        host.await(VerifyNorgroupDetailActivity.class);
        host.clickText("Decline");
        host.await("refused", () -> "10002".equals(host.server.peekRoom(20003, "applicants")));
        host.back();
        host.clickRow("Bob asks to join Chess night: I play chess");
        host.await(VerifyNorgroupDetailActivity.class);
        host.clickText("Accept");
        host.await("joined", () -> host.server.peekRoom(20003, "applicants").isEmpty());
        assertEquals("10004,10002", host.server.peekRoom(20003, "members"));
        assertTrue(host.server.peekChat("carol", 0, 8).contains("Your application to join Chess night was refused"));
        host.back();
        host.back();
        new OtherDevice(host.server, "alice", "pc-alice", "Alice's PC").applyToGroup(20003, "Hello");
        awaitNotices(1);
        host = host.relaunch();
        awaitNotices(1);
        host.logOut();
        host.typeLogIn("8000004", "dave123");
        awaitNotices(1);
        answersKept();
        awaitNotices(0);
        host = host.restart();
        host.launch();
        host.await(com.taltevan.activity.MainActivity.class);
        awaitNotices(0);
        answersKept();
    }

    /** The notices row on Chats shows this count of unread notices (0: none) before its time. */
    private void awaitNotices(int count) {
        host.await("notices counted " + count, () -> String.join("|", host.texts())
                .matches(".*\\|Notices\\|" + (count == 0 ? "" : count + "\\|") + "[0-9]+:[0-9]+\\|.*"));
    }

    /**
     * Dave's notices row lists Bob's application added, Carol's declined, and Alice's waiting for his answer. The row
     * is opened by its name: after a start its line is the newest stored notice's, and Bob's and Alice's notices, stamped
     * in whole seconds, may share one, when the row may name either.
     */
    private void answersKept() {
        host.clickText("Notices");
        host.await(VerifyNorgroupActivity.class);
        host.awaitTexts("Alice asks to join Chess night: Hello", "Bob asks to join Chess night: I play chess",
                "Carol asks to join Chess night: Checkmate");
        assertEquals(Arrays.asList("Accept true true", "Already added false false", "Declined false false"), Arrays.asList(
                answer("Alice asks to join Chess night: Hello"), answer("Bob asks to join Chess night: I play chess"),
                answer("Carol asks to join Chess night: Checkmate")));
        host.back();
    }

    /** The row's answer button: its text, whether it can be tapped, and whether Decline shows beside it. */
    private String answer(String row) {
        View v = host.textView(row);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        TextView button = v.findViewById(R.id.btn_operation);
        return button.getText() + " " + button.isEnabled() + " " + v.findViewById(R.id.btn_operation_negative).isShown();
    }
}
